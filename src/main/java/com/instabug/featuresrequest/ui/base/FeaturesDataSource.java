/*
 * Wraps a page's cache so presenters read copies of it and replace it as a whole.
 */
package com.instabug.featuresrequest.ui.base;

import com.instabug.featuresrequest.models.FeatureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page's features from its cache, and fills it.
 */
public class FeaturesDataSource {

    private final BaseFeaturesCache cache;

    public FeaturesDataSource(BaseFeaturesCache cache) {
        this.cache = cache;
    }

    public List<FeatureRequest> getFeatures() {
        // Builds a new list on each call, so changes to the adapter never alter the cache; the
        // feature objects themselves are shared.
        List<FeatureRequest> features = new ArrayList<>();
        for (int i = 0; i < cache.getFeatureCount(); i++) {
            features.add(cache.getFeature(i));
        }
        return features;
    }

    public void setFeatures(List<FeatureRequest> features) {
        // Clearing first makes a refill replace the old list instead of adding to it.
        cache.clearFeatures();
        cache.addFeatures(features);
    }
}
