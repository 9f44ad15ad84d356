/*
 * Connects a page to its data source and to the shared FeatureRequestsService. Each load shows the
 * cache at once, then applies the fetch result on the main thread. The cache is refilled even when
 * the page has gone in the meantime.
 */
package com.instabug.featuresrequest.ui.base.featureslist;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.network.service.FeatureRequestsService;
import com.instabug.featuresrequest.ui.base.FeaturesDataSource;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

import java.util.List;

/**
 * Loads a page's features into the page: what its cache holds, then the backend's list in the
 * page's sort, which refills the cache. A failed fetch leaves the page as it was.
 */
public class FeaturesListPresenter extends BasePresenter<FeaturesListFragment> {

    private final FeaturesDataSource dataSource;

    public FeaturesListPresenter(FeaturesListFragment view, FeaturesDataSource dataSource) {
        super(view);
        this.dataSource = dataSource;
    }

    void loadFeatures() {
        // When view.get() gives null, nothing is shown or fetched.
        FeaturesListFragment fragment = view.get();
        if (fragment != null) {
            fragment.showFeatures(dataSource.getFeatures());
            // The flags are read now, so a sort change while the request runs needs a load of its
            // own.
            FeatureRequestsService.getInstance().fetchFeatures(fragment.sortByTopRated, fragment.myPosts,
                    new Request.Callbacks<List<FeatureRequest>, Throwable>() {
                        @Override
                        public void onSucceeded(List<FeatureRequest> features) {
                            // The cache and the adapter are touched only on the main thread,
                            // whatever thread the callback arrives on.
                            PoolProvider.postMainThreadTask(() -> {
                                dataSource.setFeatures(features);
                                FeaturesListFragment page = view.get();
                                // The page is looked up again because it may have gone while the
                                // request ran; the cache is refilled either way.
                                if (page != null) page.showFeatures(dataSource.getFeatures());
                            });
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            InstabugSDKLogger.e("IBG-FR", "Something went wrong while fetching feature requests", error);
                        }
                    });
        }
    }
}
