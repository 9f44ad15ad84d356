/*
 * Checks how UiDataViewModel chooses its title and description from the UI data live value. The
 * texts in the OTPCUIProperty win when they are non-empty. Otherwise the two plain strings passed
 * alongside it are used.
 */
package com.lansano.otpublishers.headless.UI.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.lansano.otpublishers.headless.UI.DataModels.a;
import com.lansano.otpublishers.headless.UI.UIProperty.OTPCUIProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.b0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiDataViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void themedTextsWinAndEmptyOnesFallBackToThePlainFields() {
        // The factory is given a null second argument, and before any UI data arrives, getTitle
        // returns null.
        UiDataViewModel model = new UiDataViewModel.SdkViewModelFactory(app, null).create(UiDataViewModel.class);
        assertNull(model.getTitle());

        b0 description = new b0();
        description.a = "We use cookies";
        // Casting to MutableLiveData lets the test set the value directly with setValue. The
        // getters read it at once, with no observer.
        MutableLiveData<a> data = (MutableLiveData<a>) model.getUiData();
        // The TextProperty "Privacy" and the b0 text "We use cookies" are both non-empty, so they
        // replace "Plain title" and "Plain text".
        data.setValue(new a(new OTPCUIProperty(new TextProperty("Privacy"), description), "Plain title", "Plain text"));
        assertEquals("Privacy", model.getTitle());
        assertEquals("We use cookies", model.getDescription());

        // An empty TextProperty and a fresh b0 leave nothing themed, so both getters fall back to
        // the plain strings.
        data.setValue(new a(new OTPCUIProperty(new TextProperty(""), new b0()), "Plain title", "Plain text"));
        assertEquals("Plain title", model.getTitle());
        assertEquals("Plain text", model.getDescription());
    }
}
