/*
 * Static helpers over files: ordering them by modification time and reading their size.
 */
package com.instabug.library.util;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** File helpers of the SDK's disk stores. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Sorts the files from the least to the most recently modified. */
    public static void sortByLastModifiedAsc(List<File> files) {
        // Sorts in place, so the caller's list changes; files with equal times keep their relative
        // order, because this sort is stable.
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    }

    /** The file's size in bytes (0 when it doesn't exist). */
    public static long getSize(File file) {
        return file.length();
    }
}
