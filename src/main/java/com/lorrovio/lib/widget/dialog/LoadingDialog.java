/*
 * A loading dialog: its indicator starts a rotate animation at construction and stops it in
 * dismiss before the window closes, and setMessage keeps the layout's text when given an empty
 * string.
 */
package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.sdk.util.StringUtils;

public final class LoadingDialog extends BaseDialog {
	public LoadingDialog(Context context) {
		super(context, AppResources.layout.dialog_loading);

		View loadingView = this.findViewById(AppResources.id.loading_indicator);
		loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(),
				AppResources.anim.loading_rotate));
	}

	public final void setMessage(String text) {
		if (!StringUtils.isEmpty(text)) {
			TextView message = (TextView) this
					.findViewById(AppResources.id.loading_message);
			message.setText(text);
		}
	}

	@Override
	public final void dismiss() {
		View loadingView = this.findViewById(AppResources.id.loading_indicator);
		// Only the constructor starts the animation, so showing the dialog again after dismiss
		// leaves the indicator still.
		loadingView.clearAnimation();
		super.dismiss();
	}
}
