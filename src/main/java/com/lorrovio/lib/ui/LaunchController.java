/*
 * Runs a launcher screen's start-up: picks the server type, wipes cached data and the account when
 * that type differs from the last one stored under last_connect_server_type_key, starts
 * serviceClass, and one second later opens activityClass and finishes the launcher. In test mode a
 * non-cancelable dialog offers two servers; otherwise type 1 is expected. cancelStart removes the
 * pending delayed message so the next screen is not opened.
 */
package com.lorrovio.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.sdk.util.AppEnvironment;

public final class LaunchController {
    Activity activity;
    Class serviceClass;
    private Class activityClass;

    public LaunchController(Activity activity, Class activityClass, Class serviceClass) {
        this.activity = activity;
        this.activityClass = activityClass;
        this.serviceClass = serviceClass;
    }

    /**
     * Any message opens the next activity; start posts what 1 and cancelStart removes it.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            activity.startActivity(new Intent(activity, activityClass));
            activity.finish();
        }
    };

    public final void start() {
        new AppEnvironment.AppConfig();
        if (AppEnvironment.AppConfig.getTestMode()) {
            new AlertDialog. Builder(activity)
                    .setTitle(activity.getResources().getString(AppResources.string.server_choice_title))
                    .setItems(new String[] {
                            activity.getResources().getString(AppResources.string.server_choice_first),
                            activity.getResources().getString(AppResources.string.server_choice_second)
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ApiConfig.setServerType(which);
                            int lastConnectServerType = PreferenceHolder.getPrefs().getInt("last_connect_server_type_key", 1);
                            // 服务器类型改变时清除本地数据
                            if ((which == 1) != (lastConnectServerType == 1)) {
                                clearLocalData();
                                AccountUtils.resetAccount();
                            }
                            // Written after the wipe so clearing the preferences does not lose the
                            // new value.
                            PreferenceHolder.getPrefs().edit().putInt("last_connect_server_type_key", which).commit();

                            activity.startService(new Intent(activity, serviceClass));
                            handler.sendEmptyMessageDelayed(1, 1000);
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).show();
        } else {
            int lastConnectServerType = PreferenceHolder.getPrefs().getInt("last_connect_server_type_key", 1);
            // After a wipe the key is gone, so the next launch reads the default 1 and does not
            // wipe again.
            if (lastConnectServerType != 1) {
                clearLocalData();
                AccountUtils.resetAccount();
            }
            activity.startService(new Intent(activity, serviceClass));
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public final void cancelStart() {
        handler.removeMessages(1);
    }

    /**
     * Clears every preference, including the stored server type.
     */
    static void clearLocalData() {
        CacheManager.getSdkCache().clearCache(0L);
        CacheManager.getAppCache().clear();
        PreferenceHolder.getPrefs().edit().clear().apply();
    }
}
