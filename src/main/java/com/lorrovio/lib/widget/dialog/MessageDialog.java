/*
 * A plain dialog that shows the given text in its message view; since it takes a CharSequence,
 * spans such as colors are kept.
 */
package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

public final class MessageDialog extends BaseDialog {
	public MessageDialog(Context context, CharSequence message) {
		super(context, AppResources.layout.dialog_message);

		TextView messageText = (TextView) this
				.findViewById(AppResources.id.message_text);
		messageText.setText(message);
	}
}
