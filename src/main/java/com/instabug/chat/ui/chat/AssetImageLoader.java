/*
 * Background job that asks BitmapUtils to load an image asset for a path and passes the result
 * through ImageLoadCallback and then BitmapDisplayTask, both of which read this object's fields to
 * reach the target view and the adapter.
 */
package com.instabug.chat.ui.chat;

import android.widget.ImageView;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.BitmapUtils;

class AssetImageLoader implements Runnable {

    final ChatMessageAdapter adapter;
    final String path;
    final ImageView imageView;
    /**
     * True only for attachment images, so avatars never cause the adapter's one-time scroll to the
     * last row.
     */
    final boolean scrollToBottom;


    AssetImageLoader(ChatMessageAdapter adapter, String path,
                     ImageView imageView, boolean scrollToBottom) {
        this.adapter = adapter;
        this.path = path;
        this.imageView = imageView;
        this.scrollToBottom = scrollToBottom;
    }

    @Override
    public void run() {
        BitmapUtils.loadBitmapForAsset(adapter.context, path,
                AssetEntity.AssetType.IMAGE,
                new ImageLoadCallback(this));
    }

}
