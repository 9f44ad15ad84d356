/*
 * Passes the main screen's sort choice to the pages, which then reload with it.
 */
package com.instabug.featuresrequest.listeners;

/**
 * A feature list that re-sorts when the main screen's sort choice changes.
 */
public interface SortChangeListener {
    void onSortChanged(boolean sortByTopRated);
}
