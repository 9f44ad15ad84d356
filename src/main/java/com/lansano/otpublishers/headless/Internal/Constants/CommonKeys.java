/*
 * Splits preference keys into the two that do not depend on a profile and all the rest. isUserKey
 * returns false for null and for those two keys, and true otherwise: "OT_ACTIVE_PROFILE_ID" gives
 * false and "OT_CONSENT_STATUS" gives true.
 */
package com.lansano.otpublishers.headless.Internal.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keys shared by all profiles; every other key belongs to the active profile's own file.
 */
public final class CommonKeys {
    public static final String ACTIVE_PROFILE_ID = "OT_ACTIVE_PROFILE_ID";
    public static final String MULTI_PROFILE_ENABLED = "OT_MULTI_PROFILE_ENABLED";

    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(ACTIVE_PROFILE_ID, MULTI_PROFILE_ENABLED));

    private CommonKeys() {
    }

    public static boolean isUserKey(String key) {
        return key != null && !COMMON.contains(key);
    }
}
