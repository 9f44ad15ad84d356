/*
 * Loads images in two ways. loadBitmapForAsset reports a bitmap or a failure through
 * OnBitmapReady, either decoding a local file directly or asking AssetsCacheManager for the asset
 * first. loadBitmap decodes on an IO thread and sets the result on the view from the main thread.
 */
package com.instabug.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.threading.PoolProvider;

import java.io.File;

public class BitmapUtils {

    public interface OnBitmapReady {
        void onBitmapReady(Bitmap bitmap);

        void onBitmapFailedToLoad();
    }

    /**
     * Decodes an image from a local path, or from a URL through the asset cache; runs on the
     * caller's thread.
     */
    public static void loadBitmapForAsset(Context context, String path, AssetEntity.AssetType type, OnBitmapReady callback) {
        // An existing file skips the cache; any other path goes to AssetsCacheManager as a new
        // empty entity.
        if (new File(path).exists()) {
            deliver(BitmapFactory.decodeFile(path), callback);
            return;
        }
        AssetsCacheManager.getAssetEntity(AssetsCacheManager.createEmptyEntity(context, path, type),
                new AssetsCacheManager.OnDownloadFinished() {
                    @Override
                    public void onSuccess(@NonNull AssetEntity assetEntity) {
                        // Decodes the file that the cache returns, on whatever thread the cache
                        // calls back on.
                        deliver(BitmapFactory.decodeFile(assetEntity.getFile().getPath()), callback);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        callback.onBitmapFailedToLoad();
                    }
                });
    }

    private static void deliver(Bitmap bitmap, OnBitmapReady callback) {
        // decodeFile returns null for a missing or undecodable file, which becomes a failure
        // callback rather than a null bitmap.
        if (bitmap == null) callback.onBitmapFailedToLoad();
        else callback.onBitmapReady(bitmap);
    }

    /**
     * Decodes a local image off the main thread and shows it in the view.
     */
    public static void loadBitmap(String path, ImageView imageView) {
        PoolProvider.postIOTask(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A failed decode leaves the view unchanged and calls nothing; only a bitmap is posted
            // back, because views are changed on the main thread.
            if (bitmap != null) {
                PoolProvider.postMainThreadTask(() -> imageView.setImageBitmap(bitmap));
            }
        });
    }
}
