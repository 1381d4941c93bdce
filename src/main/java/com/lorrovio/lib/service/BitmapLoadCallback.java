package com.lorrovio.lib.service;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.lorrovio.lib.AppResources;
import com.lorrovio.sdk.image.ImageCallbackHolder;

/**
 * Loads a star picture into the notification's image view.
 */
final class BitmapLoadCallback implements ImageCallbackHolder.ImageLoadListener {
    final FavStarNotifier notifier;
    private final RemoteViews views;

    BitmapLoadCallback(FavStarNotifier starNotifier, RemoteViews remoteViews) {
        this.notifier = starNotifier;
        this.views = remoteViews;
    }

    @Override // com.lorrovio.sdk.image.ImageCallbackHolder.ImageLoadListener
    public final void onImageLoaded(String str, Bitmap bitmap) {
        // Only changes the views object; it does not post the notification again.
        this.views.setImageViewBitmap(AppResources.id.notification_image, bitmap);
    }
}
