/*
 * Declares a single no-argument refresh() operation for implementers to provide.
 */
package com.quaberia.xiuchang.activity;

public interface Refreshable {
	
	public void refresh();

}
