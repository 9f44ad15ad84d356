/*
 * Checks two payment views under Robolectric. A view-binding class inflates its layout with the
 * expected header, container and clickable pay button. The online banking list view sets up a
 * vertical linear layout manager.
 */
package com.adyen.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.adyen.checkout.dropin.databinding.FragmentCashAppPayComponentBinding;
import com.adyen.checkout.onlinebankingpl.OnlineBankingPLRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentViewsTest {
  @Test
  public void cashAppPayBindingInflatesItsLayout() {
    FragmentCashAppPayComponentBinding binding =
        FragmentCashAppPayComponentBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), null);
    assertEquals("Cash App Pay", binding.header.getText().toString());
    // The binding's field must be the very same view that findViewById returns from the inflated
    // tree.
    assertTrue(binding.getRoot().findViewById(com.alneto.on_app.R.id.container_component) == binding.containerComponent);
    assertTrue(binding.payButton.isClickable());
  }

  @Test
  public void onlineBankingListIsVertical() {
    OnlineBankingPLRecyclerView view = new OnlineBankingPLRecyclerView(RuntimeEnvironment.getApplication());
    // The cast expects a LinearLayoutManager to be set when the view is constructed.
    assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) view.getLayoutManager()).getOrientation());
  }
}
