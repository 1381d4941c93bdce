/*
 * A two-button confirm dialog with a message, a detail line and a content area that can be
 * replaced. Each button first runs the listener the caller set, if any, then dismisses; confirm
 * skips the dismiss after disableAutoDismiss, so the caller must close the dialog itself, while
 * cancel always dismisses. Texts and listeners may be set any time after construction, because the
 * click handlers read the fields when clicked.
 */
package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

public class ConfirmDialog extends BaseDialog {
	private boolean autoDismiss = true;
	private TextView confirmButton;
	private View.OnClickListener confirmListener;
	private TextView cancelButton;
	private View.OnClickListener cancelListener;
	private ViewGroup contentContainer;
	private TextView messageView;
	private TextView detailView;

	public ConfirmDialog(Context context) {
		super(context, AppResources.layout.dialog_confirm);

		this.confirmButton = (TextView) this
				.findViewById(AppResources.id.confirm_button);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The listener runs before dismiss, so it is called while the dialog is still
				// showing.
				if (ConfirmDialog.this.confirmListener != null) {
					ConfirmDialog.this.confirmListener.onClick(view);
				}

				if (ConfirmDialog.this.autoDismiss) {
					ConfirmDialog.this.dismiss();
				}
			}
		});

		this.cancelButton = (TextView) this.findViewById(AppResources.id.cancel_button);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (ConfirmDialog.this.cancelListener != null) {
					ConfirmDialog.this.cancelListener.onClick(view);
				}

				ConfirmDialog.this.dismiss();
			}
		});

		this.contentContainer = (ViewGroup) this
				.findViewById(AppResources.id.content_container);

		this.messageView = (TextView) this.findViewById(AppResources.id.confirm_message);
		this.detailView = (TextView) this.findViewById(AppResources.id.confirm_detail);
	}

	public final void setContent(View view) {
		// Clearing first makes repeated calls replace the content instead of stacking views; the
		// added view must have no other parent, or addView throws.
		this.contentContainer.removeAllViews();
		this.contentContainer.addView(view);
	}

	public final void setMessage(CharSequence text) {
		this.messageView.setText(text);
	}

	public final void setDetailText(int resId) {
		// Takes a string resource id, not a number to display.
		this.detailView.setText(resId);
	}

	public final void setDetailText(String detail) {
		this.detailView.setText(detail);
	}

	public final void disableAutoDismiss() {
		this.autoDismiss = false;
	}

	public final void setConfirmText(int resId) {
		this.confirmButton.setText(resId);
	}

	public final void setConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	public final void setCancelText(int resId) {
		this.cancelButton.setText(resId);
	}

	public final void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	public final void setConfirmText(String text) {
		this.confirmButton.setText(text);
	}

	public final void setCancelText(String text) {
		this.cancelButton.setText(text);
	}
}
