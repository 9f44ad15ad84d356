/*
 * A LinearLayout that has only a context constructor and a static change hook, which takes a view
 * and its edited text and does nothing.
 */
package com.adyen.checkout.card;

import android.content.Context;
import android.text.Editable;
import android.widget.LinearLayout;

/** The card form: only the member that the messaging SDK's shared callback calls. */
public class CardView extends LinearLayout {
  public CardView(Context context) {
    super(context);
  }

  /** A change of the card number; the form keeps no state of its own here. */
  public static void $r8$lambda$bkH35lDd3Qa5ZrwcB2gJlr2onqM(CardView view, Editable editable) {
  }
}
