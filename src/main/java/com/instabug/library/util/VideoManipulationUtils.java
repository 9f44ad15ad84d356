/*
 * Grabs a video's first frame on the IO pool and hands it back on the main thread. When reading
 * fails, the callback still fires, with null.
 */
package com.instabug.library.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.instabug.library.util.threading.PoolProvider;

public class VideoManipulationUtils {
    /**
     * Reads the video's first frame off the main thread; the callback gets it (or null) on the
     * main thread.
     */
    public static void extractFirstVideoFrame(String path, OnVideoFrameReady callback) {
        PoolProvider.postIOTask(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                InstabugSDKLogger.e("IBG-Core", "Couldn't read the first frame of " + path + ": " + e.getMessage());
            } finally {
                try {
                    // Frees the retriever's native resources even after a failure; an error on
                    // release is dropped so that the callback still runs.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // This final copy is needed because the lambda can't capture frame, which is
            // reassigned above.
            Bitmap result = frame;
            PoolProvider.postMainThreadTask(() -> callback.onReady(result));
        });
    }
}
