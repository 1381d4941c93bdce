/*
 * Starts an update check through the update library and handles its result and download callbacks
 * with toasts and a stored is_need_update flag. A manual check shows a loading message and gives
 * feedback when no update is offered; an automatic check stays quiet in those cases.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.b;
import com.umeng.update.c;
import com.umeng.update.d;
import com.umeng.update.f;
import com.lorrovio.lib.AppResources;

public final class UpdateChecker {
	
	public static void checkForUpdate(final Context context, final boolean manualCheck) {
		c.a(context);
		c.a();
		c.b();

		c.a(new d() {
			@Override
			public void a(int status, f updateResponse) {
				ToastUtils.dismissLoadingDialog();
				// The loading message is dismissed for every status. Statuses 0 and 2 pass the
				// response on in the same way, but only 0 sets is_need_update to true; status 1
				// sets it to false.
				switch (status) {
					case 0: {
						c.a(context, updateResponse);
						PreferenceHolder.getPrefs().edit().putBoolean("is_need_update", true).commit();
						break;
					}
					case 1: {
						if (manualCheck) {
							ToastUtils.showToastRes(AppResources.string.update_is_latest_versoin, Toast.LENGTH_SHORT);
						}
						PreferenceHolder.getPrefs().edit().putBoolean("is_need_update", false).commit();
						break;
					}
					case 2: {
						c.a(context, updateResponse);
						break;
					}
					case 3: {
						if (manualCheck)
							ToastUtils.showToastRes(AppResources.string.update_only_wifi, Toast.LENGTH_SHORT);
						break;
					}
					default:
						break;
				}
			}
		});

		c.a(new b() {
			@Override
			public void a(int status) {
				// Only status 1 counts as a successful download; every other status shows the
				// failure text.
				switch (status) {
					case 1: {
						ToastUtils.showToastText(context.getString(AppResources.string.update_download_success), Toast.LENGTH_SHORT);
						break;
					}
					default:
						ToastUtils.showToastText(context.getString(AppResources.string.update_download_fail), Toast.LENGTH_SHORT);
				}
			}
		});
		
		if (manualCheck) {
			ToastUtils.showLoadingText(context, (String) context.getResources().getText(AppResources.string.update_checking));
		}
	}

}
