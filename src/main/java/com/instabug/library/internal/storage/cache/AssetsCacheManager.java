/*
 * Caches downloaded assets in the app's cache directory. createEmptyEntity derives the cache file
 * from the URL. getAssetEntity reports an existing file, or downloads into a ".part" file that is
 * then renamed into place, and reports success or failure to the callback.
 */
package com.instabug.library.internal.storage.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.instabug.library.model.AssetEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps downloaded assets (chat images, videos) in the app's cache, one file per URL.
 */
public class AssetsCacheManager {

    public interface OnDownloadFinished {
        void onSuccess(@NonNull AssetEntity assetEntity);

        void onFailed(Throwable throwable);
    }

    public static AssetEntity createEmptyEntity(Context context, String url, AssetEntity.AssetType type) {
        // The same URL always gives the same key and file name: the decimal text of its hashCode,
        // which can be negative.
        String key = String.valueOf(url.hashCode());
        File dir = new File(context.getCacheDir(), "instabug_assets");
        return new AssetEntity(key, type, url, new File(dir, key));
    }

    /**
     * Hands on the cached file, downloading it first when it is not cached; runs on the caller's
     * thread.
     */
    public static void getAssetEntity(AssetEntity entity, OnDownloadFinished callback) {
        File file = entity.getFile();
        // Existence alone counts as cached; size and age are not checked.
        if (file.exists()) {
            callback.onSuccess(entity);
            return;
        }
        // Downloading under another name means the final file appears only when complete, so an
        // interrupted download is never taken for a cached one.
        File partial = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(entity.getUrl()).openStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(file)) throw new java.io.IOException("Couldn't store " + file);
            callback.onSuccess(entity);
        } catch (Exception e) {
            // Drops any partial file, including after a failed rename.
            partial.delete();
            callback.onFailed(e);
        }
    }
}
