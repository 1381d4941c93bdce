/*
 * Callback for a category index chosen in the gift pager or indicator bar.
 */
package com.quaberia.xiuchang.widget.live.gift;

public interface GiftPageListener {
	void onCategorySelected(int index);
}
