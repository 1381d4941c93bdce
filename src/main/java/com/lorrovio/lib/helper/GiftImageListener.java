package com.lorrovio.lib.helper;

import android.graphics.Bitmap;

import com.lorrovio.sdk.image.ImageCallbackHolder;

/**
 * Passed to each icon load that GiftListLoader starts. onImageLoaded takes no action with the url or
 * bitmap.
 */
final class GiftImageListener implements ImageCallbackHolder.ImageLoadListener {

    final GiftListLoader loader;

    GiftImageListener(GiftListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onImageLoaded(String url, Bitmap image) {

    }

}
