/*
 * Shows the page listing the user's own feature requests. newInstance stores the sort flag and a
 * true my_posts flag in the arguments, and the presenter reads from the shared cache for the
 * user's requests through a FeaturesDataSource.
 */
package com.instabug.featuresrequest.ui.featuresmain.mainmyfeatures;

import android.os.Bundle;

import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListFragment;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListPresenter;

public class MyFeaturesFragment extends FeaturesListFragment {

    /**
     * Differs from the all-requests page only in setting my_posts to true; the sort flag comes
     * from the host's current selection.
     */
    public static MyFeaturesFragment newInstance(boolean sortByTopRated) {
        Bundle args = new Bundle();
        args.putBoolean("sort_by_top_voted", sortByTopRated);
        args.putBoolean("my_posts", true);
        MyFeaturesFragment fragment = new MyFeaturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All presenters share the single MyFeaturesCache, so its list survives recreation of this
     * fragment.
     */
    @Override
    public FeaturesListPresenter createPresenter() {
        return new MyFeaturesPresenter(this, new FeaturesDataSource(MyFeaturesCache.getInstance()));
    }
}
