package com.instabug.library.featuresflags.model

/** A feature flag the app sets: a key, with an optional value (its variant). */
data class IBGFeatureFlag(val key: String, val value: String? = null)
