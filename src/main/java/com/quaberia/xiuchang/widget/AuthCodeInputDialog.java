/*
 * Shows a verification-code dialog. The constructor loads the code image from the auth-code URL
 * with the cached AccessToken appended. It routes the confirm button and the optional refresh and
 * "later" views to one shared click handler, and handles the Enter key in the text field with the
 * same confirm logic. Confirming with non-empty text dismisses the dialog and then hands the text
 * to the confirm listener. Empty text only shows a toast and leaves the dialog open.
 * setConfirmText can be chained after construction.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.AuthCodeConfirmListener;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.util.StringUtils;

public final class AuthCodeInputDialog extends BaseDialog {

	/**
	 * Assigned at the very end of the constructor. The handlers read it only when a click or key
	 * arrives later, so it is already set by the time they run.
	 */
	private AuthCodeConfirmListener authCodeListener;
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_positive_button:
				// The text is read at click time rather than cached, so it always reflects what is
				// currently typed.
				String inputText = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
				if(StringUtils.isEmpty(inputText)){
					ToastUtils.showToastRes(R.string.auth_code_empty_hint, 0);
					break;
				}
				// The dialog is dismissed before the callback, so the listener runs after the
				// dismissal has been requested.
				AuthCodeInputDialog.this.dismiss();
				if (authCodeListener != null) {
					authCodeListener.onAuthCodeConfirmed(inputText);
				}
				break;
			case R.id.id_change_textview:
				// Reloads the code image from the same URL, built as the auth-code base URL plus
				// the cached token. The image is 48 dp square, with the transparent colour as the
				// last argument.
				ImageLoader.refreshImage((ImageView) findViewById(R.id.id_auth_code_imageview),
						new StringBuilder(String.valueOf(ApiConfig.getAuthCodeUrl())).append(
								CacheManager.getAppCache().getString("AccessToken")).toString(),
										DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.color.transparent);
				break;
			case R.id.id_later_get:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	public AuthCodeInputDialog(Context context, AuthCodeConfirmListener authCodeConfirmListener) {
		super(context, R.layout.layout_auth_code_input_dialog);
		// A null listener is rejected here, so the null checks in the handlers never fire for
		// instances built through this constructor.
		if (authCodeConfirmListener == null) {
			throw new IllegalArgumentException("dataProvider and listener and "
					+ "authCodeConfirmListener must not be null");
		}
		setCanceledOnTouchOutside(true);
		int verticalMargin = DisplayUtils.dpToPx(48);
		int horizontalMargin = DisplayUtils.dpToPx(48);
		// This first load uses 0 as the last argument, while a refresh passes R.color.transparent.
		ImageLoader.refreshImage((ImageView) findViewById(R.id.id_auth_code_imageview),
				new StringBuilder(String.valueOf(ApiConfig.getAuthCodeUrl())).append(
						CacheManager.getAppCache().getString("AccessToken")).toString(),
								verticalMargin, horizontalMargin, 0);
		findViewById(R.id.id_positive_button).setOnClickListener(buttonClickListener);
		// The refresh and "later" views may be absent from the layout, hence the checks. The
		// confirm button and the edit text are looked up without a check.
		if(findViewById(R.id.id_change_textview) != null) {
			findViewById(R.id.id_change_textview).setOnClickListener(buttonClickListener);
		}
		if(findViewById(R.id.id_later_get) != null) {
			findViewById(R.id.id_later_get).setOnClickListener(buttonClickListener);
		}
		// The Enter key repeats the confirm-button logic: an empty-text toast, or dismiss and then
		// notify.
		findViewById(R.id.id_auth_code_edittext).setOnKeyListener(new KeyboardUtil.EnterKeyListener() {

			@Override
			public final void onEnterPressed(View view) {
				String inputText = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
				if(StringUtils.isEmpty(inputText)){
					ToastUtils.showToastRes(R.string.auth_code_empty_hint, 0);
					return;
				}
				AuthCodeInputDialog.this.dismiss();
				if (authCodeListener != null) {
					authCodeListener.onAuthCodeConfirmed(inputText);
				}
			}
		});
		authCodeListener = authCodeConfirmListener;
	}

	/**
	 * Sets the confirm button's label to R.string.sure and returns this for chaining. If the
	 * button is not found, it changes nothing.
	 */
	public final AuthCodeInputDialog setConfirmText() {
		TextView positiveButtonTextView = (TextView) findViewById(R.id.id_positive_button);
		if (positiveButtonTextView != null) {
			positiveButtonTextView.setText(R.string.sure);
		}
		return this;
	}
}
