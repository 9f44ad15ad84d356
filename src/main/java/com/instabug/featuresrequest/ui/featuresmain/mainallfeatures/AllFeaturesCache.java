/*
 * Keeps one process-wide list of all feature requests behind the base cache's abstract accessors.
 * getInstance uses double-checked locking on a volatile field, so concurrent first calls still
 * produce one instance. Entries are appended with addFeatures and removed only by clearFeatures.
 */
package com.instabug.featuresrequest.ui.featuresmain.mainallfeatures;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.ui.base.BaseFeaturesCache;

import java.util.ArrayList;
import java.util.List;

public class AllFeaturesCache extends BaseFeaturesCache {

    private static volatile AllFeaturesCache instance = null;
    private List features;

    /**
     * Throws if an instance already exists, so only the first creation made by getInstance
     * succeeds.
     */
    private AllFeaturesCache() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class");
        } else {
            this.features = new ArrayList();
        }
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check, inside the
     * lock, stops two threads that both saw null from each building a cache.
     */
    public static AllFeaturesCache getInstance() {
        if (instance == null) {
            synchronized (AllFeaturesCache.class) {
                if (instance == null) {
                    instance = new AllFeaturesCache();
                }
            }
        }

        return instance;
    }

    /**
     * Casts the raw list entry to FeatureRequest. A position outside 0 to count minus one throws
     * IndexOutOfBoundsException.
     */
    @Override
    protected FeatureRequest getFeature(int position) {
        return (FeatureRequest) this.features.get(position);
    }

    /**
     * Returns the backing list itself, so callers see later additions and clears.
     */
    @Override
    public List getFeatures() {
        return this.features;
    }

    @Override
    protected int getFeatureCount() {
        return this.features.size();
    }

    @Override
    protected void clearFeatures() {
        this.features.clear();
    }

    @Override
    protected void addFeatures(List features) {
        this.features.addAll(features);
    }
}
