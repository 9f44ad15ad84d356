/*
 * Keeps toolbar clicks out of the main fragment's UI code: each click becomes one call on
 * FeaturesMainView.
 */
package com.instabug.featuresrequest.ui.featuresmain;

import com.instabug.library.core.ui.BasePresenter;

/**
 * Routes the main screen's toolbar buttons: add opens the new-feature form, close ends the screen.
 */
public class FeaturesMainPresenter extends BasePresenter<FeaturesMainView> {

    public FeaturesMainPresenter(FeaturesMainView view) {
        super(view);
    }

    void onAddButtonClick() {
        // When view.get() gives null, the click does nothing.
        FeaturesMainView mainView = view.get();
        if (mainView != null) mainView.showSearchFeatures();
    }

    void onBackButtonClick() {
        FeaturesMainView mainView = view.get();
        if (mainView != null) mainView.closeFragment();
    }
}
