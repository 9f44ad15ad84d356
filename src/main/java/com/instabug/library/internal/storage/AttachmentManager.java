/*
 * Resolves the attachments folder inside the app's files directory, creating it on demand.
 */
package com.instabug.library.internal.storage;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;

/** Where the SDK keeps the files it attaches to reports. */
public final class AttachmentManager {

    private AttachmentManager() {
    }

    /** The app-private attachments directory, created if missing. */
    @Nullable
    public static File getAttachmentInternalDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "instabug");
        // Null only when the folder is missing and mkdirs fails.
        if (!directory.exists() && !directory.mkdirs()) return null;
        return directory;
    }
}
