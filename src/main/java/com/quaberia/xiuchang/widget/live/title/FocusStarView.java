/*
 * Shows a favorite icon in the live-room title that reflects whether the star given by
 * RoomState.getStarId() is followed, and lets the user change that on tap. A tap by a logged-in
 * user opens UnfollowDialog when the star is already followed, or calls UserSession2.addFollow
 * otherwise. A logged-out user gets a message dialog instead. The tap itself never changes the
 * icon: it changes only when the EventBus delivers one of the four registered events to
 * onDataChanged.
 */
package com.quaberia.xiuchang.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quaberia.xiuchang.R;
import com.umeng.a.c;
import com.lorrovio.lib.config.stat.StatLabel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.UnfollowDialog;
import com.lorrovio.lib.widget.label.Labels;

public class FocusStarView extends ImageView implements View.OnClickListener, EventListener {
    public FocusStarView(Context context) {
        super(context);
        init();
    }

    public FocusStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. It sets the starting icon from StarStateSync before any event
     * can arrive, then registers for the four event types that onDataChanged handles.
     */
    private void init() {
        setOnClickListener(this);
        setFocusIcon(StarStateSync.isFollowed(RoomState.getStarId()));
        EventBus.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CANCEL_FOCUS_STAR_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
    }

    private void setFocusIcon(boolean focused) {
        setImageResource(focused ? R.drawable.img_favorite_selected : R.drawable.img_favorite_normal);
    }

    @Override
    public void onClick(View v) {
        // Only logged-in taps reach the follow and unfollow branches. The c.b call with the
        // FOCUS_STAR label runs for both of those branches but not for logged-out taps.
        if (AccountUtils.isLoggedIn()) {
            if (StarStateSync.isFollowed(RoomState.getStarId())) {
                UnfollowDialog.show(getContext(), RoomState.getStarNickName(), RoomState.getStarId());
            } else {
                UserSession2.addFollow(RoomState.getStarId(), RoomState.getStarNickName(), RoomState.getStarAvatar(), RoomState.getRoomPicUrl(), RoomState.isLive(), getContext());
            }
            c.b(getContext(), "key_liveroom_top_popmenu_item_click", StatLabel.FOCUS_STAR.getLabel());
        } else {
            AppHelper.showMessageDialog(getContext(), Labels.getConfirm(), Labels.getTitle(), Labels.getFrom());
        }
    }

    /**
     * Success events set the icon directly without asking StarStateSync again. User-info updates
     * and star switches re-read the followed state for the star now in RoomState, because the user
     * or the shown star may have changed.
     */
    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.ADD_FOLLOWING_SUCCESS.equals(type)) {
            setFocusIcon(true);
        } else if (EventType.CANCEL_FOCUS_STAR_SUCCESS.equals(type)) {
            setFocusIcon(false);
        } else if (EventType.USER_INFO_UPDATE.equals(type)) {
            setFocusIcon(StarStateSync.isFollowed(RoomState.getStarId()));
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(type)) {
            setFocusIcon(StarStateSync.isFollowed(RoomState.getStarId()));
        }
    }
}
