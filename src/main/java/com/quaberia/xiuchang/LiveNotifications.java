/*
 * Posts and cancels one live-room notification under the fixed id 19, built from the current
 * RoomState. Tapping it opens the given activity with the room details as extras. A close button
 * sends a broadcast, and the star's cover image comes from the cache or is filled in after an
 * async load. sShown links that load callback to the cancel path, so a late image cannot bring
 * back a cancelled or replaced notification.
 */
package com.quaberia.xiuchang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.image.ImageCallbackHolder;

public final class LiveNotifications {
	/** The live notification posted last and not cancelled since, or null. */
	private static Notification sShown;

	public static void cancelLiveNotification(Context context){
		// sShown is cleared before the cancel, so an image load that is still pending sees a
		// mismatch and does not post again.
		sShown = null;
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancel(19);
	}
	
	public static void showLiveNotification(Context context, Class<?> intentClass) {
		// With a null class nothing is posted and sShown is left unchanged.
		if (intentClass != null) {
			Intent notifyIntent = new Intent(context,intentClass);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			notifyIntent.putExtra("room_id", RoomState.getRoomId());
			notifyIntent.putExtra("star_id", RoomState.getStarId());
			notifyIntent.putExtra("star_level", RoomState.getStarLevel());
			notifyIntent.putExtra("is_live", true);
			notifyIntent.putExtra("star_nick_name", RoomState.getStarNickName());
			notifyIntent.putExtra("is_from_notification", true);
			notifyIntent.putExtra("room_cover", RoomState.getRoomPicUrl());
			long when = System.currentTimeMillis();			
			// The current time, cast to int, is the request code, so each call usually gets its
			// own PendingIntent with its own extras and does not reuse an earlier one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) when, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String title = context.getString(R.string.notify_live_title, RoomState.getStarNickName());
			String subTitle = context.getString(R.string.notify_live_sub_title);

			// new Notification
			Notification mNotification = new Notification(R.drawable.app_icon, title, when);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			// This sets the standard content first; the custom views assigned to contentView later
			// replace that layout.
			mNotification.setLatestEventInfo(context, title, subTitle, pendingIntent);

			// new RemoteViews
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.live_notification);
			final Bitmap bm = CacheManager.getSdkCache().getBitmap(RoomState.getRoomPicUrl(), null, ApiConfig.getImageWidth(), ApiConfig.getImageHeight());

			// If the cover is not cached, the app icon is shown first and the loaded bitmap is set
			// on the same views and the notification, if still shown, is posted again when the
			// load finishes.
			if (bm == null) {
				views.setImageViewResource(R.id.live_notify_star_head, R.drawable.app_icon);
				CacheManager.getSdkCache().loadBitmap(RoomState.getRoomPicUrl(), ApiConfig.getImageWidth(), ApiConfig.getImageHeight(), new ImageCallbackHolder.ImageLoadListener() {
					@Override
					public void onImageLoaded(String url, Bitmap bitmap) {
						// The notification holds this same RemoteViews object as its contentView,
						// so posting it again shows the new bitmap.
						views.setImageViewBitmap(R.id.live_notify_star_head, bitmap);
						// Posted again only while it is still shown, so a cancelled one stays gone.
						if (sShown == mNotification) {
							NotificationManager loadedNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							loadedNotifyManager.notify(19, mNotification);
						}
					}
				});
			} else {
				views.setImageViewBitmap(R.id.live_notify_star_head, bm);
			}

			views.setTextViewText(R.id.live_notify_title, title);
			views.setTextViewText(R.id.live_notify_content, subTitle);

			Intent closeLiveIntent = new Intent("action_close_live_from_notify");
			// The fixed request code 1 and the identical intent mean every call shares one
			// broadcast PendingIntent.
			PendingIntent closeLiveBroadcastIntent = PendingIntent.getBroadcast(context, 1, closeLiveIntent, 0);
			views.setOnClickPendingIntent(R.id.live_notify_close, closeLiveBroadcastIntent);

			mNotification.contentView = views;

			NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Any earlier notification with id 19 is removed before the new one is posted under
			// the same id.
			notifyManager.cancel(19);

			notifyManager.notify(19, mNotification);
			// The load callback compares against sShown, so a load that finishes before this
			// assignment does not post again.
			sShown = mNotification;
		}
	}
}
