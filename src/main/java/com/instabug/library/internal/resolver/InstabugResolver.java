/*
 * Singleton for the disk logs' size limits. getConfig always returns null, so every caller must
 * fall back to its own limits.
 */
package com.instabug.library.internal.resolver;

import androidx.annotation.Nullable;

/**
 * The SDK's resolved settings for its disk logs. Nothing in the SDK resolves them yet, so there is no
 * config and its users keep their own defaults.
 */
public final class InstabugResolver {

    /**
     * Created when the class loads; every getInstance call returns this one object.
     */
    private static final InstabugResolver INSTANCE = new InstabugResolver();

    private InstabugResolver() {
    }

    public static InstabugResolver getInstance() {
        return INSTANCE;
    }

    @Nullable
    public Config getConfig() {
        return null;
    }

    /** The size limits of the disk logs, in bytes. */
    public interface Config {
        long getFileSizeLimit();

        long getLogSizeThreshold();
    }
}
