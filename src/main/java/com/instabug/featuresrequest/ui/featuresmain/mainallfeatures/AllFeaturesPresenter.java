/*
 * Gives the all-features page a presenter type of its own; loading, caching and display all come
 * unchanged from FeaturesListPresenter.
 */
package com.instabug.featuresrequest.ui.featuresmain.mainallfeatures;

import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListFragment;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListPresenter;

public class AllFeaturesPresenter extends FeaturesListPresenter {
    public AllFeaturesPresenter(FeaturesListFragment view, FeaturesDataSource dataSource) {
        super(view, dataSource);
    }
}
