/*
 * Shows a full-screen WebView that runs a third-party authorization page for a UserSystem and
 * returns the resulting UserResult as this activity's result. The intent's int extra picks the
 * UserSystem type. UserSystem drives the view through onLoadUrl, and the page can send JSON back
 * through the "UserSystem" JavaScript interface. That path ends in onResult, which sets RESULT_OK
 * and finishes. A progress dialog appears on resume and is dismissed on the first draw after a
 * page has finished loading.
 */
package com.lorrovio.sdk.usersystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthorizeActivity extends Activity {
	private static final String KEY_RETURN = "Authorize_Result_Key";
	private static final String KEY_TYPE = "Authorize_Key";
	
	private DrawListenerWebView webView;
	private UserSystem userSystem;
	private boolean pageLoaded;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The draw listener is a field initializer, so it already exists when the view is built
		// here.
		webView = new DrawListenerWebView(this, webViewListener);
		setContentView(webView);

		// only type 1 (QQ) and type 2 (Sina) load an authorize page
		userSystem = new UserSystem(getIntent().getIntExtra(KEY_TYPE,0), authorizeCallback);
		
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(true);
		// Page scripts can call the @JavascriptInterface method setUserInfo on this object, which
		// ends the flow through authorizeCallback.
		webView.addJavascriptInterface(userSystem, "UserSystem");
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// On a JavaScript confirm, the page's URL is reloaded with which=ConfirmPage
				// swapped for which=Login, e.g. "...?which=ConfirmPage" becomes "...?which=Login".
				url = url.replaceAll("which=ConfirmPage", "which=Login");
				view.loadUrl(url);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Each quota request is granted twice the estimated size.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Read by the draw listener; once true it stays true for this activity.
				pageLoaded = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Every navigation, including OAuth redirects, is loaded in this same view instead
				// of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});

		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressDialog.setMessage("loading...");
		// onResume follows onStart, so the dialog opens after authorizeThirdParty has started
		// loading the page.
		progressDialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; onStop's cancel clears the busy flag, so a restart does not hit
		// checkNotBusy's exception.
		userSystem.authorizeThirdParty();
	}

	@Override
	protected void onStop() {
		super.onStop();
		userSystem.cancel();
	}

	private UserSystem.Callback authorizeCallback = new UserSystem.Callback() {
		@Override
		public void onResult(UserResult result) {
			// The result is null when the request failed or the JSON could not be read, and it is
			// still returned with RESULT_OK.
			setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_RETURN, (Parcelable) result));
			finish();
		}
		@Override
		public void onLoadUrl(String url) {
			webView.loadUrl(url);
		}
	};

	private DrawListener webViewListener = new DrawListener() {
		@Override
		public void onDraw() {
			// Draws also happen while the page is loading, so the dialog stays up until
			// onPageFinished has set the flag.
			if (pageLoaded) {
				progressDialog.dismiss();
			}
		}
	};

	private static final class DrawListenerWebView extends WebView {
		private DrawListener listener;
		public DrawListenerWebView(Context context, DrawListener listener) {
			super(context);
			if (listener == null) {
				throw new IllegalArgumentException("listener must not be null");
			}
			this.listener = listener;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			listener.onDraw();
		}
	}
	private interface DrawListener {
		public void onDraw();
	}
}
