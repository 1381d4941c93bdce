/*
 * A one-button notice dialog: the button always dismisses it, and each setter changes the button
 * or notice text only when the new text is non-empty, leaving the layout's own text otherwise.
 */
package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.sdk.util.StringUtils;

public final class ActionDialog extends BaseDialog {
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			ActionDialog.this.dismiss();
		}
	};

	public ActionDialog(Context context) {
		super(context, AppResources.layout.dialog_action);

		View button = this.findViewById(AppResources.id.action_button);
		button.setOnClickListener(this.closeClickListener);
	}

	public final void setButtonText(int id) {
		// The argument is a string resource id; getString throws for an unknown id before the
		// empty check is reached.
		String text = this.getContext().getResources().getString(id);
		if (!StringUtils.isEmpty(text)) {
			TextView button = (TextView) this
					.findViewById(AppResources.id.action_button);
			button.setText(text);
		}
	}

	public final void setNoticeText(String text) {
		if (!StringUtils.isEmpty(text)) {
			TextView notice = (TextView) this
					.findViewById(AppResources.id.notice_text);
			notice.setText(text);
		}
	}
}
