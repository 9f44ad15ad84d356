// Stand-in for Cash App Pay's light pay button (app.cash.paykit is not served): a plain light button with its name.
package app.cash.paykit.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class CashAppPayLightButton extends Button {
  public CashAppPayLightButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("Cash App Pay");
    setTextColor(Color.BLACK);
    setBackgroundColor(Color.WHITE);
  }
}
