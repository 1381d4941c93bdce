/*
 * Ties three fan tabs to the fans pages over the EventBus. Tapping a tab posts
 * CLICK_TO_SWITCH_FANS with that tab's index, and both a tap and a FANS_PAGE_CHANGE event make the
 * two fans text views visible. The lists are built in onFinishInflate, which also registers for
 * page changes, so neither handler runs before inflation finishes.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;

import java.util.ArrayList;
import java.util.List;

public class LiveFansNavigate extends LinearLayout implements View.OnClickListener,
        EventListener {

    private List<View> fansTabs;
    private List<View> fansTexts;

    public LiveFansNavigate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showFansTexts() {
        for (int i = 0; i < fansTexts.size(); i++) {
            fansTexts.get(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < fansTabs.size(); i++) {
            if (v == fansTabs.get(i)) {
                EventBus.getInstance().post(EventType.CLICK_TO_SWITCH_FANS, i);
                showFansTexts();
                break;
            }
        }
    }

    @Override
    public void onDataChanged(EventType event, Object object) {
        if (EventType.FANS_PAGE_CHANGE.equals(event)) {
            int position = (Integer) object;

            showFansTexts();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order of this list gives the posted index: current fans 0, month 1, total 2.
        fansTabs = new ArrayList<View>();
        fansTabs.add(findViewById(R.id.current_fans));
        fansTabs.add(findViewById(R.id.fans_in_month));
        fansTabs.add(findViewById(R.id.total_fans));
        for (View tab : fansTabs) {
            tab.setOnClickListener(this);
        }
        // Only the month and total tabs have a text view. showFansTexts makes both visible, and
        // nothing in this class hides them.
        fansTexts = new ArrayList<View>();
        fansTexts.add(findViewById(R.id.fans_in_month_text));
        fansTexts.add(findViewById(R.id.total_fans_text));
        showFansTexts();

        EventBus.getInstance().register(EventType.FANS_PAGE_CHANGE, this, EventHelper.getDefault());
    }

}
