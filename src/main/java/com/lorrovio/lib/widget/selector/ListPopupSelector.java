/*
 * A popup window whose content is a ListView driven by a ListSelector. Callers set the options and
 * listener through getList(). The popup is focusable, touchable outside, and has a transparent
 * background.
 */
package com.lorrovio.lib.widget.selector;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.widget.BasePopupWindow;

public class ListPopupSelector<T> extends BasePopupWindow {

    private ListSelector<T> list;

    public ListPopupSelector(Context context) {
        super(context);
        ListView listView = (ListView) View.inflate(context, AppResources.layout.popup_list, null);
        setContentView(listView);
        // Passes this as the host popup so ListSelector dismisses it after a click.
        list = new ListSelector<T>(listView, null, this);
        // There is no listener until the caller sets one through getList().
        list.setListener(null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public final ListSelector<T> getList() {
        return list;
    }

}
