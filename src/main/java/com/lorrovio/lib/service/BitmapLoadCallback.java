package com.lorrovio.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.lorrovio.lib.AppResources;
import com.lorrovio.sdk.image.ImageCallbackHolder;

/**
 * Loads a star picture into the notification's image view, and posts the notification again with
 * it.
 */
final class BitmapLoadCallback implements ImageCallbackHolder.ImageLoadListener {
    final FavStarNotifier notifier;
    private final RemoteViews views;
    private final Notification notification;

    BitmapLoadCallback(FavStarNotifier starNotifier, RemoteViews remoteViews, Notification notification) {
        this.notifier = starNotifier;
        this.views = remoteViews;
        this.notification = notification;
    }

    @Override // com.lorrovio.sdk.image.ImageCallbackHolder.ImageLoadListener
    public final void onImageLoaded(String str, Bitmap bitmap) {
        this.views.setImageViewBitmap(AppResources.id.notification_image, bitmap);
        // A posted notification keeps the views it was posted with, so it is posted again.
        ((NotificationManager) this.notifier.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(18, this.notification);
    }
}
