/*
 * Lets the pager adapter get its page fragments without knowing which screen builds them.
 */
package com.instabug.featuresrequest.listeners;

import androidx.fragment.app.Fragment;

/**
 * Hands the feature-request pager the fragment for each of its pages.
 */
public interface FeaturesListener {
    Fragment getPageFragment(int position);
}
