/*
 * Watches the user's favourite stars and posts a notification when one of them goes live. A single
 * shared instance mirrors the "favorite_star_online_hint" preference and listens for changes to
 * it. checkFavStars hands each new star list to a background StarCheckTask, which compares it with
 * the previous list kept in favStarList, reports at most one newly live star, and then stores the
 * new list as the next baseline. After each check, scheduleHint queues message 3 for one minute
 * later, and the handler answers it by calling UserSession2.requestFavStars. Notifications use the
 * fixed id 18, which BitmapLoadCallback reuses when it posts again.
 */
package com.lorrovio.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.FavStarListResult;

public final class FavStarNotifier implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Acts only on message 3, and only while the hint is on, so a message already queued when the
     * hint is turned off does nothing.
     */
    private final Handler handler = new Handler() {
        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            if (msg.what == 3 && FavStarNotifier.this.onlineHintEnabled) {
                UserSession2.requestFavStars(FavStarNotifier.this.context);
            }
        }
    };
    Context context;
    /**
     * Null until the first task finishes; while it is null no star is reported, so the first list
     * only becomes the baseline.
     */
    private FavStarListResult favStarList;
    /**
     * Null when findAppClass finds neither class, and then onProgressUpdate posts nothing.
     */
    private Class liveActivityClass;
    private boolean onlineHintEnabled;
    private static FavStarNotifier instance = null;

    private FavStarNotifier(Context context) {
        this.context = context;
        this.liveActivityClass = AppHelper.findAppClass("com.quaberia.xiuchang.activity.LiveActivity", "com.quaberia.xiuchang_hd.ui.LiveActivityHD");
        // An unset preference counts as on.
        this.onlineHintEnabled = PreferenceHolder.getPrefs().getBoolean("favorite_star_online_hint", true);
        PreferenceHolder.getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Creates the instance on the first call; later calls ignore their context and return the same
     * object.
     */
    public static FavStarNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new FavStarNotifier(context);
        }
        return instance;
    }

    /**
     * Clearing the flag stops checkFavStars, scheduleHint and the handler from acting. Messages
     * already queued stay but are ignored, and the flag stays false because this object no longer
     * gets preference changes.
     */
    public final void release() {
        PreferenceHolder.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        this.onlineHintEnabled = false;
    }

    /**
     * A null list skips the comparison but still reschedules, so the next request is still queued.
     */
    public final void checkFavStars(Context context, FavStarListResult favStarListResult) {
        if (this.onlineHintEnabled) {
            if (favStarListResult != null) {
                new StarCheckTask(context).execute(favStarListResult);
            } else {
                scheduleHint();
            }
        }
    }

    /**
     * Removing message 3 first keeps at most one pending request, so repeated calls restart the
     * 60000 ms wait instead of stacking requests.
     */
    public final void scheduleHint() {
        if (this.onlineHintEnabled) {
            this.handler.removeMessages(3);
            this.handler.sendEmptyMessageDelayed(3, 60000L);
        }
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("favorite_star_online_hint".equals(key)) {
            boolean online = sharedPreferences.getBoolean(key, true);
            // Going from off to on requests the list at once instead of waiting a minute. The flag
            // is updated afterwards, so this check still sees the old value.
            if (online && !this.onlineHintEnabled) {
                UserSession2.requestFavStars(this.context);
            }
            this.onlineHintEnabled = online;
        }
    }

    final class StarCheckTask extends AsyncTask<FavStarListResult, FavStarListResult.StarInfo, FavStarListResult> {
        private Context context;

        public StarCheckTask(Context context) {
            this.context = context;
        }

        @Override // android.os.AsyncTask
        protected final FavStarListResult doInBackground(FavStarListResult... params) {
            // Reports only the first favourite star that is live now but was not live (or not listed) before.
            if (FavStarNotifier.this.favStarList != null) {
                // Checks each live star in the new list against the old list by XyStarId. The star
                // is newly live if it is missing from the old list or was offline there. Example:
                // old {A live, B offline}, new {A live, B live, C live}: A is skipped, B is
                // reported, and the loop stops, so C is not reported this round.
                for (FavStarListResult.StarInfo next : params[0].getData().getStarInfoList()) {
                    if (next.getRoom().isLive()) {
                        boolean newlyLive = true;
                        for (FavStarListResult.StarInfo starInfo : FavStarNotifier.this.favStarList.getData().getStarInfoList()) {
                            if (next.getRoom().getXyStarId() == starInfo.getRoom().getXyStarId()) {
                                newlyLive = !starInfo.getRoom().isLive();
                                break;
                            }
                        }
                        if (newlyLive) {
                            publishProgress(next);
                            break;
                        }
                    }
                }
            }
            // The new list is returned whether or not a star was reported, so it always becomes
            // the next baseline.
            return params[0];
        }

        @Override // android.os.AsyncTask
        protected final void onPostExecute(FavStarListResult result) {
            FavStarListResult favStarListResult = result;
            // Runs on the main thread, so favStarList and the handler are only touched there.
            FavStarNotifier.this.favStarList = favStarListResult;
            FavStarNotifier.this.scheduleHint();
        }

        @Override // android.os.AsyncTask
        protected final void onProgressUpdate(FavStarListResult.StarInfo... values) {
            FavStarListResult.StarInfo starInfo = values[0];
            if (FavStarNotifier.this.liveActivityClass != null) {
                Intent intent = new Intent(FavStarNotifier.this.context, FavStarNotifier.this.liveActivityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("room_id", starInfo.getRoom().getId());
                intent.putExtra("star_id", starInfo.getRoom().getXyStarId());
                // The level comes from the user's total bean count and falls back to the level for
                // 0 when there is no finance record.
                intent.putExtra("star_level", (int) LevelUtil.getWealthLevelInfo(starInfo.getUser().getFinance() != null ? starInfo.getUser().getFinance().getBeanCountTotal() : 0L).getLevel());
                intent.putExtra("is_live", true);
                intent.putExtra("star_nick_name", starInfo.getUser().getNickName());
                intent.putExtra("is_from_notification", true);
                intent.putExtra("room_cover", starInfo.getUser().getPicUrl());
                long currentTimeMillis = System.currentTimeMillis();
                // Using the current time as the request code gives each notification its own
                // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an
                // earlier one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) currentTimeMillis, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = FavStarNotifier.this.context.getString(AppResources.string.fav_star_online_title, starInfo.getUser().getNickName());
                String text = FavStarNotifier.this.context.getString(AppResources.string.fav_star_online_text);
                Notification notification = new Notification(AppResources.drawable.notification_icon, title, currentTimeMillis);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(this.context, title, text, pendingIntent);
                RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), AppResources.layout.fav_star_notification);
                String picUrl = starInfo.getRoom().getPicUrl();
                BitmapLoadCallback bitmapLoadCallback = new BitmapLoadCallback(FavStarNotifier.this, remoteViews, notification);
                // Looks in the cache at the size ApiConfig gives; the same size is passed to
                // loadBitmap on a miss.
                Bitmap bitmap = CacheManager.getSdkCache().getBitmap(picUrl, null, ApiConfig.getImageWidth(), ApiConfig.getImageHeight());
                // On a cache miss the app icon is shown and the bitmap is loaded asynchronously
                // into the same views, which the callback posts again.
                if (bitmap == null) {
                    remoteViews.setImageViewResource(AppResources.id.notification_image, AppResources.drawable.notification_icon);
                    CacheManager.getSdkCache().loadBitmap(picUrl, ApiConfig.getImageWidth(), ApiConfig.getImageHeight(), bitmapLoadCallback);
                } else {
                    remoteViews.setImageViewBitmap(AppResources.id.notification_image, bitmap);
                }
                remoteViews.setTextViewText(AppResources.id.notification_title, title);
                remoteViews.setTextViewText(AppResources.id.notification_text, text);
                // The custom layout replaces the content view that setLatestEventInfo set up; the
                // title, text and PendingIntent set there still apply.
                notification.contentView = remoteViews;
                NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
                // The fixed id 18 keeps at most one such notification, so each newly live star
                // replaces the previous one.
                notificationManager.cancel(18);
                notificationManager.notify(18, notification);
            }
        }
    }
}
