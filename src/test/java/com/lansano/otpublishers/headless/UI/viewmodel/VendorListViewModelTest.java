/*
 * Checks VendorListViewModel's vendor filtering over the OT_VENDORS_UI JSON in the default-user
 * preferences file. That JSON holds two IAB vendors, Zeta Ads (consent 1, purpose "1") and Alpha
 * Metrics (consent 0, purpose "2"), plus one general vendor with consent 1. applyFilter fills the
 * list for the current filter type and sets filterEnabled. Further tests cover item clicks and the
 * button color fallback.
 */
package com.lansano.otpublishers.headless.UI.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lansano.otpublishers.headless.UI.DataModels.i;
import com.lansano.otpublishers.headless.UI.DataModels.k;
import com.lansano.otpublishers.headless.UI.DataModels.l;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorListViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorListViewModel model;

    @Before
    public void vendors() {
        // The JSON is committed before the factory creates the model, so the model can read it
        // when it is built.
        app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).edit()
                .putString("OT_VENDORS_UI", "{\"iab\":{"
                        + "\"1\":{\"name\":\"Zeta Ads\",\"consent\":1,\"purposes\":[\"1\"]},"
                        + "\"2\":{\"name\":\"Alpha Metrics\",\"consent\":0,\"purposes\":[\"2\"]}},"
                        + "\"general\":{\"g1\":{\"name\":\"Chat\",\"consent\":1,\"purposes\":[\"C2\"]}}}")
                .commit();
        model = new VendorListViewModel.VendorViewModelFactory(app).create(VendorListViewModel.class);
    }

    @Test
    public void iabFilterListsVendorsAndDisablesFilteringOnADeny() {
        // No filter type has been set, and the call still fills the IAB list, matching
        // isIabSelected being true.
        model.applyFilter();
        List<i> items = model.getIabVendorList().getValue();
        // Alpha Metrics, listed second in the JSON, comes first and carries k.Deny because its
        // consent is 0.
        assertEquals("Alpha Metrics", items.get(0).getB());
        assertEquals(k.Deny, items.get(0).getC());
        // One denied vendor in the shown list leaves filterEnabled false.
        assertEquals(Boolean.FALSE, model.getFilterEnabled().getValue());
        assertTrue(model.isIabSelected());

        // Filtering by purpose "1" keeps only Zeta Ads. That vendor's consent is 1, so
        // filterEnabled becomes true.
        model.getPurposeVendorMap().setValue(Collections.singletonMap("1", "Store information"));
        model.applyFilter();
        assertEquals(1, model.getIabVendorList().getValue().size());
        assertEquals(Boolean.TRUE, model.getFilterEnabled().getValue());
    }

    @Test
    public void generalAndGoogleFilters() {
        // The single general vendor has consent 1, so the flag is true and the IAB selection is
        // off.
        model.getFilterType().setValue("general");
        model.applyFilter();
        assertEquals(Boolean.TRUE, model.getFilterEnabled().getValue());
        assertFalse(model.isIabSelected());

        model.getFilterType().setValue("google");
        model.applyFilter();
        // The JSON has no google section, so the Google list is empty.
        assertTrue(model.getGoogleVendorList().getValue().isEmpty());
    }

    @Test
    public void itemClicksOnlyTouchTheActiveFilter() {
        VendorListLambda lambda = new VendorListLambda(model);
        // The filter type is still unset and so counts as IAB. A google click leaves filterEnabled
        // null, meaning it was never set.
        lambda.onItemClick("google", false);
        assertEquals(null, model.getFilterEnabled().getValue());
        // An iab click with false sets the flag to false.
        lambda.onItemClick("iab", false);
        assertEquals(Boolean.FALSE, model.getFilterEnabled().getValue());
    }

    @Test
    public void buttonColorFallsBackByTheme() {
        // A non-empty banner color is returned as it is.
        model.getBannerData().setValue(new l("#123456"));
        assertEquals("#123456", model.getButtonColor());
        model.getBannerData().setValue(new l(""));
        // With an empty banner color the result depends on the theme mode: 11 gives "#2F2F2F" and
        // 0 gives "#FFFFFF".
        model.setThemeMode(11);
        assertEquals("#2F2F2F", model.getButtonColor());
        model.setThemeMode(0);
        assertEquals("#FFFFFF", model.getButtonColor());
    }
}
