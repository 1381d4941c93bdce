/*
 * Shows a web page in a WebView, titled from the "title" intent extra. The URL comes from the
 * "click_url" extra; when that is empty it is built from the API base URL and the notice_url
 * string formatted with the "id" extra, which defaults to 0. The back key steps back through the
 * page history before it closes the screen, and finishing as the last open activity starts the
 * entry screen.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.util.StringUtils;

public class BannerActivity extends BaseSlideClosableActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_banner);

		initTitle();
		mWebView = (WebView) findViewById(R.id.id_web_view);

		String url = getIntent().getStringExtra("click_url");
		if (StringUtils.isEmpty(url)) {
			long id = getIntent().getLongExtra("id", 0L);
			url = ApiConfig.getBaseUrl()
					+ getString(R.string.notice_url, id);
		}
		mWebView.loadUrl(url);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	private void initTitle() {
		mActionBar.setTitle(getIntent().getStringExtra("title"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is page history; otherwise the normal back handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// The stack size is read after super.finish().
		super.finish();

		// go back to the entry screen when this was the last open activity
		int stackSize = PermissionChecker.getInstance().getActivityStack().size();
		if (stackSize <= 1) {
			Class clazz = AppHelper.findAppClass(
					"com.quaberia.xiuchang.activity.EntryActivity",
					"com.quaberia.xiuchang.activity.EntryActivity");
			// When no class is found, nothing is started.
			if (clazz != null) {
				startActivity(new Intent(BannerActivity.this, clazz));
			}
		}
	}
}
