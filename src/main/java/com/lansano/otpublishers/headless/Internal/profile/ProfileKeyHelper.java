/*
 * Hashes the profile id into a 64-character lower-case hex string, two digits per SHA-256 byte.
 * Both public methods return the same value, so callers using either one reach the same file.
 */
package com.lansano.otpublishers.headless.Internal.profile;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Turns a profile id into the suffix of its preference file: the SHA-256 of the lower-cased id, so
 * ids that differ only in case share one file and any id gives a valid file name.
 */
public final class ProfileKeyHelper {
    public ProfileKeyHelper(Context context) {
    }

    public String getProfileKey(String profileId) {
        try {
            // Locale.US keeps lower-casing the same on every device locale, so "User" and "USER"
            // hash the same; a null id throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(profileId.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so 10 becomes "0a" and -1
                // becomes "ff".
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same file as {@link #getProfileKey}: backups and profile reads must meet. */
    public String getPreferenceSuffix(String profileId) {
        return getProfileKey(profileId);
    }
}
