/*
 * A bare holder type whose only member is a nested callback that receives the edited text.
 */
package com.adyen.checkout.components.ui.view;

import android.text.Editable;

/** The checkout text field: only its change listener, which the messaging SDK's shared callback implements. */
public class AdyenTextInputEditText {
  public interface Listener {
    void onTextChanged(Editable editable);
  }
}
