/*
 * Receives the bitmap loaded for an AssetImageLoader and posts a BitmapDisplayTask to the main
 * thread; holding the loader lets that task reach the target view and the adapter.
 */
package com.instabug.chat.ui.chat;

import android.graphics.Bitmap;

import com.instabug.library.util.BitmapUtils;
import com.instabug.library.util.threading.PoolProvider;

class ImageLoadCallback implements BitmapUtils.OnBitmapReady {

    final AssetImageLoader loader;

    ImageLoadCallback(AssetImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        /*`imageView.setImageBitmap(bitmap)` must execute on the UI thread.*/
        PoolProvider.postMainThreadTask(new BitmapDisplayTask(this, bitmap));
    }

    @Override
    public void onBitmapFailedToLoad() {
    }

}
