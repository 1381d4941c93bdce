/*
 * Shows the About screen: a back button, links to the advice and help screens, a manual update
 * check, and a version label. onCreate wires every clickable view to the single onClick switch and
 * then builds the version text, which depends on the API environment.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UpdateChecker;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.util.AppEnvironment;

public class AboutActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.id_settings_advise_layout:
			Intent intent = new Intent(this, AdviseActivity.class);
			startActivity(intent);
			// Runs right after the advice screen is started; it does not wait for that screen to
			// return.
			SyncHelper.reloadAll();
			break;
		case R.id.id_settings_help_layout:
			startActivity(new android.content.Intent(this, HelpActivity.class));
			break;
		case R.id.id_settings_update_layout:
			// Passing true starts a check the user asked for, and the time of the check is then
			// saved under "previous_check_update_time".
			UpdateChecker.checkForUpdate(this, true);
			SharedPreferences.Editor editor = PreferenceHolder.getPrefs().edit();
			editor.putLong("previous_check_update_time", System.currentTimeMillis());
			editor.apply();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_ktv);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		findViewById(R.id.id_settings_advise_layout).setOnClickListener(this);
		findViewById(R.id.id_settings_help_layout).setOnClickListener(this);
		findViewById(R.id.id_settings_update_layout).setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_tv)).setText(R.string.about);
		
		TextView versionText = (TextView) findViewById(R.id.id_ktv_version);
		new AppEnvironment.AppConfig();
		String verName = AppEnvironment.AppConfig.getAppVersion();
		String buildNum = "";
		// Keeps everything but the last 11 characters of the app version. For example, a
		// 15-character version gives chgIndex 4, so subString is its first 4 characters; a version
		// of 11 characters or fewer gives an empty prefix.
		int chgIndex = verName.length() - 11;
		String subString;
		if (chgIndex > 0) {
			subString = verName.substring(0, chgIndex);
		}else {
			subString = "";
		}
		// Only environment 1 shows the computed prefix plus the version name; every other
		// environment shows the version_name string resource as is.
		if (ApiConfig.getEnvironment() != 1) {
			buildNum = getString(AppResources.string.version_name);
		}else {
			new AppEnvironment.AppConfig();
			buildNum = subString + AppEnvironment.AppConfig.getVersionName();
		}
		versionText.setText(buildNum);
		
		// The layout supplies its own back button and title view, both set up above, so the action
		// bar is hidden.
		getSupportActionBar().hide();
	}

}
