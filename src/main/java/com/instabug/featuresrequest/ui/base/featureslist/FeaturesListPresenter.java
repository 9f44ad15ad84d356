package com.instabug.featuresrequest.ui.base.featureslist;

import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.library.core.ui.BasePresenter;

/**
 * Loads a page's features from its data source into the page.
 */
public class FeaturesListPresenter extends BasePresenter<FeaturesListFragment> {

    private final FeaturesDataSource dataSource;

    public FeaturesListPresenter(FeaturesListFragment view, FeaturesDataSource dataSource) {
        super(view);
        this.dataSource = dataSource;
    }

    void loadFeatures() {
        FeaturesListFragment fragment = view.get();
        if (fragment != null) {
            fragment.showFeatures(dataSource.getFeatures());
        }
    }
}
