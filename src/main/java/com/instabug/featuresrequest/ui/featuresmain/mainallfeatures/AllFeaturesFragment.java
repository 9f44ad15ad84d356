/*
 * Shows the page listing every feature request. newInstance stores the sort flag and a false
 * my_posts flag in the arguments, and the presenter reads from the shared all-requests cache
 * through a FeaturesDataSource.
 */
package com.instabug.featuresrequest.ui.featuresmain.mainallfeatures;

import android.os.Bundle;

import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListFragment;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListPresenter;

public class AllFeaturesFragment extends FeaturesListFragment {

    /**
     * The flags go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AllFeaturesFragment newInstance(boolean sortByTopRated) {
        Bundle args = new Bundle();
        args.putBoolean("sort_by_top_voted", sortByTopRated);
        args.putBoolean("my_posts", false);
        AllFeaturesFragment fragment = new AllFeaturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every presenter built here shares the single AllFeaturesCache, so the loaded list outlives
     * any one fragment instance.
     */
    @Override
    public FeaturesListPresenter createPresenter() {
        return new AllFeaturesPresenter(this, new FeaturesDataSource(AllFeaturesCache.getInstance()));
    }


}
