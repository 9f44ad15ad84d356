/*
 * Main-thread step that puts a loaded bitmap into the loader's ImageView and, for attachment
 * images, performs the adapter's pending jump to the last list row.
 */
package com.instabug.chat.ui.chat;

import android.graphics.Bitmap;

class BitmapDisplayTask implements Runnable {


    final ImageLoadCallback callback;
    final Bitmap bitmap;

    BitmapDisplayTask(ImageLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.loader.imageView.setImageBitmap(bitmap);

        if (callback.loader.scrollToBottom && callback.loader.adapter.autoScrollPending) {
            callback.loader.adapter.listView.setSelection(
                    callback.loader.adapter.getCount() - 1);

            // Clearing the shared flag means only the first attachment image to arrive scrolls the
            // list.
            callback.loader.adapter.autoScrollPending = false;
        }

    }
}
