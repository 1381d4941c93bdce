package com.lorrovio.lib.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base popup window. showAt drops it below an anchor view with the given width, right-aligned
 * with the anchor, as the menus opened from title and bottom bars need.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    /**
     * Shows the popup under the anchor, width pixels wide, with its right edge on the anchor's
     * right edge.
     */
    public void showAt(View anchor, int width) {
        setWidth(width);
        showAsDropDown(anchor, anchor.getWidth() - width, 0);
    }
}
