/*
 * Gives the my-features page a presenter type of its own; the my_posts flag, read from the page
 * rather than from this class, narrows the fetch.
 */
package com.instabug.featuresrequest.ui.featuresmain.mainmyfeatures;

import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListFragment;
import com.instabug.featuresrequest.ui.base.featureslist.FeaturesListPresenter;

public class MyFeaturesPresenter extends FeaturesListPresenter {
    public MyFeaturesPresenter(FeaturesListFragment view, FeaturesDataSource dataSource) {
        super(view, dataSource);
    }
}
