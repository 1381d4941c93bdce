/*
 * Application setup that puts a launcher shortcut to EntryActivity in place and starts Vitamio's
 * initialization. initialize() queries the launcher's favorites for a shortcut titled with the app
 * name, adds one if none is found, and records that in a preference. onCreate() sets a default
 * application type, asks the launcher to remove a shortcut after querying an older name, and
 * starts Vitamio's async setup if it is not yet initialized.
 */
package com.quaberia.xiuchang;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.quaberia.xiuchang.activity.EntryActivity;
import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.BaseApplication;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.ShortcutHelper;

import io.vov.vitamio.InitializeAsyncTask;
import io.vov.vitamio.Vitamio;

public class KtvApplication extends BaseApplication{
	
	@Override
	public void initialize(){
		SharedPreferences sp = PreferenceHolder.getPrefs();
		// Once has_shortcut is true, the launcher lookup is skipped on later calls.
		if (!sp.getBoolean("has_shortcut", false)) {
			boolean remove_shortcut_exit = false;
			Context context = appContext;
			String uriStr = null;
			// Devices below API level 8 use the older launcher authority for the favorites table.
			if (Build.VERSION.SDK_INT < 8) { 
				uriStr = "content://com.android.launcher.settings/favorites?notify=true";
			} else {
				uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
			}
			Uri uri = Uri.parse(uriStr);
			ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(uri, null, "title=?" ,
					new String[] { context.getString(AppResources.Strings.appName) }, null);
			// A row whose title equals the app name means a shortcut already exists, so none is
			// added.
			if (c != null && c.moveToFirst()) {
				remove_shortcut_exit = true;
			}
			if (c != null) {
				c.close();
			}
			if (!remove_shortcut_exit) {
				Context c0 = KtvApplication.appContext;
				Intent shortcut = new Intent("android.intent.action.MAIN");
				shortcut.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shortcut.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				shortcut.addCategory("android.intent.category.LAUNCHER");
				shortcut.setClass(c0.getApplicationContext(), EntryActivity.class);
				ShortcutHelper.createShortcut(c0, c0.getString(AppResources.Strings.appName), AppResources.Drawables.appIcon, shortcut);
				// The flag is set only after a shortcut is created. If one was found instead, the
				// flag stays false and the query runs again next time.
				sp.edit().putBoolean("has_shortcut", true).apply();
			}
		}
		// The shortcut work is done before the base class initialization runs.
		super.initialize();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		String uriStr = null;
		SharedPreferences sp = PreferenceHolder.getPrefs();
		// The default of 0 is written only when the key is missing, so a stored value is never
		// overwritten.
		if(!sp.contains("application_type")){
			sp.edit().putInt("application_type", 0).apply();
		}		
		
		
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Uri uri2 = Uri.parse(uriStr);
		ContentResolver cr = this.getContentResolver();
		Cursor c1 = cr.query(uri2, null, "title=?" , new String[] { getString(AppResources.Strings.oldAppName) }, null);
		// This is true when the query finds a row, and also when the cursor is null. It is false
		// only when a cursor comes back empty.
		boolean remove_shortcut_exit = !(c1 != null && !c1.moveToFirst());
		if (c1 != null) {
			c1.close();
		}
		if (remove_shortcut_exit) {
			Context context = appContext;
			String money_name = getString(R.string.del_app_name);
			// The removal request names del_app_name, not the name that was queried. The launcher
			// matches on this name together with the launch intent placed in the extras.
			Intent removeShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			removeShortcut.putExtra("android.intent.extra.shortcut.NAME", money_name);
			Intent shortcut = new Intent("android.intent.action.MAIN");
			shortcut.addCategory("android.intent.category.LAUNCHER");
			shortcut.setClass(context, EntryActivity.class);
			removeShortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcut);
			context.sendBroadcast(removeShortcut);
		}
		// vitamio initialize
		try {
			// Any Throwable is caught and printed, so a failed Vitamio setup does not stop the
			// application from starting. The callbacks are empty, so the result is never acted on.
			if (!Vitamio.isInitialized(this)) {
				new InitializeAsyncTask(this, new InitializeAsyncTask.Callback() {
					@Override
					public void onSuccess() {						
						
					}

					@Override
					public void onStart() {						
						
					}

					@Override
					public void onError() {						
						
					}
				}).execute();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
}
