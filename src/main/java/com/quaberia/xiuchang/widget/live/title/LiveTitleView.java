/*
 * Title bar of the live room: it shows the star's nickname and level badge, a back button, and a
 * menu button that opens a LiveTopMenu popup. Star info is read from RoomState once in
 * onFinishInflate. After that, the badge alone is refreshed when the EventBus reports star-info
 * success, and both name and badge are refreshed on a star switch. Activity results and new
 * intents are forwarded to the LiveTopMenu so its share dialog can receive them. Back taps go to
 * the LiveCloseListener when one is set; otherwise a finish notification is posted on the
 * EventBus.
 */
package com.quaberia.xiuchang.widget.live.title;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.praise.LiveEvents.LiveCloseListener;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ViewSlideAnimator;
import com.lorrovio.lib.ui.RoomState;

public class LiveTitleView extends LinearLayout implements View.OnClickListener, EventListener {

    private LiveTopMenu topMenu;

    private LiveCloseListener liveCloseListener;

    public LiveTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The menu is built here, but onClick and handleIntent still create a new one if topMenu
        // is null.
        topMenu = new LiveTopMenu(context);
    }

    /**
     * The name and the badge are both looked up by id, so this works only after inflation has
     * added those child views.
     */
    private void refreshStarInfo() {
        ((TextView) findViewById(R.id.id_live_star_name)).setText(RoomState.getStarNickName());
        refreshStarLevel();
    }

    private void refreshStarLevel() {
        ((ImageView) findViewById(R.id.id_live_star_level_gif_icon)).setImageResource(LevelUtil.getBadgeIcon(RoomState.getStarLevel()));
    }

    public final void adjustTitleHeight() {
        ViewSlideAnimator.slideTop(this, getResources().getDimensionPixelSize(R.dimen.live_title_height_negative));
    }

    /**
     * With no menu there is no share dialog that could use the result, so the result is dropped.
     */
    public final void handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (topMenu != null) {
            topMenu.handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Unlike handleActivityResult, this creates the menu when it is absent before forwarding the
     * intent. The intent only reaches a share dialog that already exists.
     */
    public final void handleIntent(Intent intent) {
        if(topMenu == null) {
            topMenu = new LiveTopMenu(getContext());
        }
        topMenu.handleIntent(intent);
    }

    public final void setLiveCloseListener(LiveCloseListener liveCloseListener) {
        this.liveCloseListener = liveCloseListener;
    }

    public final void setWeekStarVisible(boolean visible) {
        findViewById(R.id.id_week_star_view).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.id_menu: {
                if (topMenu == null) {
                    topMenu = new LiveTopMenu(getContext());
                }
                topMenu.showMenu(view);
                break;
            }
            case R.id.id_live_back:
                // A listener that has been set takes over closing completely.
                // NOTIFY_LIVE_ACTIVITY_FINISH is posted only when no listener was set.
                if (liveCloseListener != null) {
                    liveCloseListener.onLiveCloseRequested();
                } else {
                    EventBus.getInstance().post(EventType.NOTIFY_LIVE_ACTIVITY_FINISH);
                }
                break;
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            refreshStarLevel();
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            refreshStarInfo();
        }
    }

    /**
     * Click listeners, the first star-info refresh and event registration happen here rather than
     * in the constructor, because the child views found by id exist only after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_live_back).setOnClickListener(this);
        refreshStarInfo();
        EventBus.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
    }
}
