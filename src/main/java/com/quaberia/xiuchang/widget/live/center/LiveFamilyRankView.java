/*
 * Shows up to three family entries for the current room as a vertical list, and stays hidden until
 * a fetch returns at least one entry. The constructor builds three item rows with a one-pixel
 * divider between each pair, all starting GONE, and registers this view for three event types.
 * Each of those events reaches onDataChanged, which requests the room's family list with a size of
 * 3. On success it hides every row, then shows as many rows and dividers as the returned list
 * fills.
 */
package com.quaberia.xiuchang.widget.live.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.LiveFamilyRankResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

public class LiveFamilyRankView extends LinearLayout implements EventListener {
    /**
     * Each divider sits below the item of the same rank and is shown only when the item after it
     * is shown.
     */
    View firstDivider;
    View secondDivider;
    LiveFamilyItemView firstItem;
    LiveFamilyItemView secondItem;
    LiveFamilyItemView thirdItem;
    
    public LiveFamilyRankView(Context context) {
        super(context);
        initViews();
        
    }

    public LiveFamilyRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        
    }

    /**
     * The order of the add calls sets the child order: item, divider, item, divider, item. The
     * fields keep references so that onSuccess can toggle each child directly.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setClickable(true);
        firstItem = createItemView();
        firstDivider = createDivider();
        secondItem = createItemView();
        secondDivider = createDivider();
        thirdItem = createItemView();
        
        // The whole view stays GONE until a successful fetch returns at least one entry.
        setVisibility(View.GONE);
        
        // All three registrations lead to the same refetch in onDataChanged.
        EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.VIDEO_STREAM_REQUEST_FINISH, this, EventHelper.getDefault());
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setVisibility(View.GONE);
        divider.setBackgroundColor(0xffe6e6e6);
        // The height is 1 in raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(divider, params);
        return divider;
    }

    private LiveFamilyItemView createItemView() {
        // The view is inflated with no parent, so the root's layout attributes from the XML are
        // not applied. The match-parent/wrap-content params passed to addView below take their
        // place.
        LiveFamilyItemView view = (LiveFamilyItemView) inflate(getContext(), R.layout.live_family_item, null);
        view.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        return view;
    }


    @Override
    public void onDataChanged(EventType eventType, Object value) {
        if(EventType.SWITCH_STAR_IN_LIVE.equals(eventType)
                || EventType.LIVE_ACTIVITY_RESUME.equals(eventType)
                || EventType.VIDEO_STREAM_REQUEST_FINISH.equals(eventType)) {
            // The room id is read when the event arrives, so switching star fetches the new room's
            // list rather than the one from construction.
            long roomId = RoomState.getRoomId();
            
            // Fetch the top three families of the current room
            new RequestBuilder<>(LiveFamilyRankResult.class, ApiConfig.getBaseUrl(), "public/room_familys")
                .add(roomId)
                .add("size", 3)
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        LiveFamilyRankResult rankResult = (LiveFamilyRankResult) result;
                        // Everything is reset to GONE first so that a shorter list than last time
                        // leaves no stale rows. For example, three entries before and one now
                        // shows only firstItem.
                        setVisibility(View.GONE);
                        firstItem.setVisibility(View.GONE);
                        firstDivider.setVisibility(View.GONE);
                        secondItem.setVisibility(View.GONE);
                        secondDivider.setVisibility(View.GONE);
                        thirdItem.setVisibility(View.GONE);
                        // The nesting maps the list size to visible children. Size 0 keeps the
                        // view gone. Size 1 shows firstItem. Size 2 adds firstDivider and
                        // secondItem. Size 3 or more adds secondDivider and thirdItem, and any
                        // entries past the third are not shown.
                        if(rankResult.getDataList().size() > 0) {
                            setVisibility(View.VISIBLE);
                            firstItem.setVisibility(View.VISIBLE);
                            firstItem.bind(rankResult.getDataList().get(0));
                            if(rankResult.getDataList().size() >= 2) {
                                firstDivider.setVisibility(View.VISIBLE);
                                secondItem.setVisibility(View.VISIBLE);
                                secondItem.bind(rankResult.getDataList().get(1));
                                if(rankResult.getDataList().size() >= 3) {
                                    secondDivider.setVisibility(View.VISIBLE);
                                    thirdItem.setVisibility(View.VISIBLE);
                                    thirdItem.bind(rankResult.getDataList().get(2));
                                }
                            }
                        }
                    }
                    // On failure the view keeps whatever the last successful fetch displayed.
                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });
        }
    }
}
