/*
 * Declares a single callback, onCallback(), that takes no arguments and returns nothing.
 */
package com.quaberia.xiuchang.activity;

public interface SimpleCallback {
	
	public void onCallback();

}
