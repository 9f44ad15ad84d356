/*
 * Gives the main screen's pager two pages and leaves their creation to FeaturesListener.
 */
package com.instabug.featuresrequest.ui.featuresmain;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.instabug.featuresrequest.listeners.FeaturesListener;

/**
 * The two pages of the main screen (all features, my features), each made by the listener.
 */
public class FeaturesPagerAdapter extends FragmentPagerAdapter {

    private final FeaturesListener listener;

    public FeaturesPagerAdapter(FragmentManager fm, FeaturesListener listener) {
        // Only the visible page is resumed; the other one stops at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // the listener should return a new one.
        return listener.getPageFragment(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
