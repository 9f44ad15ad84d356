/*
 * What FeaturesMainPresenter calls on the main screen.
 */
package com.instabug.featuresrequest.ui.featuresmain;

public interface FeaturesMainView {
    void closeFragment();

    void showSearchFeatures();
}
