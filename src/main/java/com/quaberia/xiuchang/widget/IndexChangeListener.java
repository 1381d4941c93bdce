/*
 * Single-method callback that reports a new integer index to its receiver.
 */
package com.quaberia.xiuchang.widget;

public interface IndexChangeListener {
	void onIndexChanged(int index);
}
