/*
 * Base for the library's dialogs: it sets the content layout, gives the window a transparent
 * background and the standard dialog animation, sizes it to the given width with wrap-content
 * height at the given gravity, and lets a touch outside or back cancel it. The theme comes from
 * resolveTheme.
 */
package com.lorrovio.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorrovio.lib.AppResources;

public class BaseDialog extends Dialog {
	public BaseDialog(Context context, int layoutId) {
		// The byte argument only selects the private overload; its value is never read.
		this(context, layoutId, (byte) 0);
	}

	private BaseDialog(Context context, int layoutId, byte action) {
		// Callers using the two-argument constructor get a wrap-content width centered on screen.
		this(context, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
	}

	public BaseDialog(Context context, int layoutId, int width, int gravity) {
		super(context, resolveTheme(context));

		// Setting the content here lets subclass constructors look up their views right after
		// super returns.
		setContentView(layoutId);

		Window window = getWindow();
		WindowManager.LayoutParams layout = window.getAttributes();

		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		layout.width = width;
		layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.gravity = gravity;

		// The edited attributes take effect only once they are written back to the window.
		window.setAttributes(layout);

		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	// Dialog theme taken from the context theme, falling back to the library default
	private static int resolveTheme(Context context) {
		int theme = AppResources.style.default_dialog;

		Resources.Theme baseTheme = context.getTheme();
		if (baseTheme != null) {
			TypedArray array = baseTheme.obtainStyledAttributes(
					AppResources.attr.dialog_style, AppResources.styleable.dialog_theme);
			if (array != null) {
				// Index 0 is the first entry of dialog_theme. When the attribute is unset the
				// library default is kept.
				theme = array.getResourceId(0, theme);
				array.recycle();
			}
		}

		return theme;
	}
}
