package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单. Shows the chosen item of a list; a tap opens the list below it, and picking an item
 * shows it and posts the bound event with the item's index (an Integer), also when the same item
 * is picked again.
 */
public class PopupMenuView extends TextView implements View.OnClickListener {

    /** Marks the view as a drop-down. */
    private static final String ARROW = " \u25BE";

    private final List<String> mItems = new ArrayList<String>();
    private EventType mEventType;
    private int mSelectedIndex;
    private int mOffsetX;
    private PopupWindow mPopup;

    public PopupMenuView(Context context) {
        super(context);
        init();
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setOnClickListener(this);
    }

    /**
     * Horizontal shift of the opened list from the view's left edge, in pixels.
     */
    public final void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }

    public final void setCenterGravity() {
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows these items, the first one chosen; a pick posts eventType with the index.
     */
    public final void bind(List<String> items, EventType eventType) {
        mItems.clear();
        mItems.addAll(items);
        mEventType = eventType;
        mSelectedIndex = 0;
        mPopup = null;
        showSelected();
    }

    private void showSelected() {
        setText(mItems.isEmpty() ? "" : mItems.get(mSelectedIndex) + ARROW);
    }

    @Override
    public void onClick(View v) {
        if (mItems.isEmpty()) {
            return;
        }
        if (mPopup == null) {
            mPopup = createPopup();
        }
        mPopup.showAsDropDown(this, mOffsetX, 0);
    }

    private PopupWindow createPopup() {
        Context context = getContext();
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mItems));
        list.setBackgroundColor(Color.WHITE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopup.dismiss();
                mSelectedIndex = position;
                showSelected();
                if (mEventType != null) {
                    EventBus.getInstance().post(mEventType, position);
                }
            }
        });
        int minWidth = (int) (120 * getResources().getDisplayMetrics().density);
        PopupWindow popup = new PopupWindow(list, Math.max(getWidth(), minWidth), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        return popup;
    }
}
