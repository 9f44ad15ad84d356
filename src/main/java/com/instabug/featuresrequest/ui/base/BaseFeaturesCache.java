/*
 * Hides the storage behind FeaturesDataSource, which reads it by count and index and replaces it
 * by clearing and then adding; the lists are untyped.
 */
package com.instabug.featuresrequest.ui.base;

import com.instabug.featuresrequest.models.FeatureRequest;

import java.util.List;

/**
 * A process-wide list of feature requests that a page shows.
 */
public abstract class BaseFeaturesCache {

    protected abstract FeatureRequest getFeature(int position);

    public abstract List getFeatures();

    protected abstract int getFeatureCount();

    protected abstract void clearFeatures();

    protected abstract void addFeatures(List features);
}
