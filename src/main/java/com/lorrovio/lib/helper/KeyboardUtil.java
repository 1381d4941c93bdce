/*
 * Hides the soft keyboard, turns Enter key presses into a callback, caps an EditText at 100
 * characters, and keeps a keyboard-visibility flag that is only read and written through its
 * static accessors.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtil {
	private static boolean visible = false;

	public static void hideKeyboard(View view) {
		if (view != null) {
			IBinder binder = view.getWindowToken();
			// A view not attached to a window has no token, and the call is skipped.
			if (binder != null) {
				InputMethodManager inputManager = (InputMethodManager) view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(binder, 0);
			}
		}
	}

	public static abstract class EnterKeyListener implements View.OnKeyListener {
		public abstract void onEnterPressed(final View view);

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			// Only the key-down of Enter is handled and consumed; the matching key-up returns
			// false.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				this.onEnterPressed(view);
				return true;
			}
			return false;
		}
	}

	public static void addMaxLengthWatcher(final EditText editText,
			final String message) {
		final int maxLength = 100;
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > maxLength) {
					// length of the inserted text that gets cut off again
					int delta = 0;
					// Together the two checks set delta to count - before for any start, that is,
					// the net number of inserted characters.
					if (start == 0 && count > before) {
						delta = count - before;
					}
					if (start > 0 && count > before) {
						delta = count - before;
					}
					// For example, pasting 5 characters at position 10 into 100: s has 105, delta
					// is 5 and insertEnd is 15, so the text becomes s[0,10) + s[15,105), exactly
					// 100 with the cursor at 10. The setText call fires this listener again, which
					// stops because the length is no longer over 100.
					if (delta > 0 && s.length() - delta > 0) {
						ToastUtils.showToastText(message, 0);
						int newTextLength = s.length() - delta;
						int insertEnd = start + count;
						editText.setText(s.subSequence(0, insertEnd - delta).toString()
								+ s.subSequence(insertEnd, s.length()));
						editText.setSelection(insertEnd - delta);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public interface KeyboardCallback {
	}

	public static void setVisible(boolean visible) {
		KeyboardUtil.visible = visible;
	}

	public static boolean isVisible() {
		return visible;
	}
}
