/*
 * Minimal dialog showing layout_hint whose positive button only dismisses it, with no callback to
 * the caller.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;

public final class HintDialog extends BaseDialog {
	
	public HintDialog(Context context) {
		super(context, R.layout.layout_hint);
		findViewById(R.id.id_positive_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
