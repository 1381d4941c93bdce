/*
 * A pull-to-refresh list of the room's viewers, with a family-rank header and a footer that shows
 * a visitor count. A pull, refreshDelayed, or a room switch all end in loadAudience. It fires
 * three separate async requests: the spend rank, the room admins and the viewers. Each callback
 * writes its result into RoomState on its own. The viewers callback also updates the footer and
 * posts AUDIENCE_COUNT_CHANGE. Item clicks read the user from RoomState.getPreviousAudience. A
 * Handler loop repeats every 15 seconds; VIDEO_STREAM_REQUEST_FINISH starts it and
 * LIVE_ACTIVITY_PAUSE stops it.
 */
package com.quaberia.xiuchang.widget.live.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.FansRankAdapter;
import com.lorrovio.lib.api.RankApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol.RoomInfo;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.RankSpendResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.ui.UserSpendComparator;
import com.lorrovio.lib.widget.UserCardDialog;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.util.Collections;

/**
 * 直播间观众列表
 */
public class AudienceListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, SimpleCallback,
        EventListener, RefreshListener {
    /**
     * Its count decides whether onCallback triggers the first load.
     */
    private FansRankAdapter adapter;
    /**
     * Taken from RoomState at construction and re-read on SWITCH_STAR_IN_LIVE, so later requests
     * follow the current room.
     */
    private long roomId;
    /**
     * Holds the visitor_count text that each successful viewers load rewrites.
     */
    private View visitorFooter;
    /**
     * True after LIVE_ACTIVITY_PAUSE and false after VIDEO_STREAM_REQUEST_FINISH. While true, a
     * delivered message 4 neither acts nor reschedules, which ends the loop.
     */
    private boolean paused = false;
    /**
     * 未暂停时每隔15秒循环一次
     */
    private Handler refreshHandler = new Handler() {
        // Message 4 is the only one handled. Each delivery while not paused calls stopLoadMore and
        // queues the next message 4 for later.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (!paused) {
                        stopLoadMore();
                        // Removing before resending keeps at most one message 4 queued, even if
                        // the loop is kicked again.
                        refreshHandler.removeMessages(4);
                        // The delay is 1000 * 15 = 15000 ms.
                        refreshHandler.sendEmptyMessageDelayed(4, 1000 * 15);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public AudienceListView(Context context) {
        this(context, null);
    }

    public AudienceListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.roomId = RoomState.getRoomId();
        // Header and footer are added before setAdapter, which older ListView versions require.
        ListView listView = getListView();
        // The family rank header takes list position 0, so onItemClick subtracts the header count
        // to get a data index.
        listView.addHeaderView(new LiveFamilyRankView(context));

        visitorFooter = View.inflate(getContext(), R.layout.audience_list_footer, null);
        listView.addFooterView(visitorFooter);
        adapter = new FansRankAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setPullCallback(this);

        // A room switch reloads the list, a finished stream request starts the 15-second loop, and
        // an activity pause stops it.
        EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.VIDEO_STREAM_REQUEST_FINISH, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.LIVE_ACTIVITY_PAUSE, this, EventHelper.getDefault());
    }

    /**
     * The three requests run independently, with no order between them. A failure in one leaves
     * the RoomState data written by the others untouched.
     */
    private void loadAudience() {
        // 刷新本地的财富豪门数据
        RankApi.rankSpend(RoomInfo.LIVE, this.roomId, 50).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                RankSpendResult rankSpend = (RankSpendResult) result;
                if (rankSpend.getDataList() != null && rankSpend.getDataList().size() > 0) {
                    // The id of the first rank entry is stored as the last event time. Nothing is
                    // stored when the list is null or empty.
                    long lastEventTime = rankSpend.getDataList().get(0).getId();
                    RoomState.setLastEventTime(lastEventTime);
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });

        // 刷新本地的管理员数据
        new RequestBuilder<AudienceResult>(AudienceResult.class, ApiConfig.getBaseUrl(), "public/room_admin")
                .add(this.roomId).execute(new ResultCallback() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        AudienceResult audienceResult = (AudienceResult) result;
                        // Goes into a different RoomState slot from the viewers result below, so
                        // the two requests don't overwrite each other.
                        RoomState.setAudienceResult(audienceResult);
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                    }
                });

        // Asks for page 0 with up to 100 viewers.
        new RequestBuilder<AudienceResult>(AudienceResult.class, ApiConfig.getBaseUrl(),
                "public/room_viewer").add(this.roomId).add("page", 0).add("size", 100)
                .execute(new ResultCallback() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        AudienceResult audienceResult = (AudienceResult) result;
                        setRefreshing(true);
                        // With a null user list nothing is stored, the footer keeps its old text
                        // and no event is posted.
                        if (audienceResult.getData().getUsers() != null) {
                            // Sorted in place before it is stored, so onItemClick indexes users in
                            // this same spend order.
                            Collections.sort(audienceResult.getData().getUsers(), new UserSpendComparator());
                            audienceResult.getData().setFakedCount(
                                    CountUtils.toDisplayCount((int) audienceResult.getData().getCount()));
                            RoomState.setPreviousAudience(audienceResult);
                            adapter.notifyDataSetChanged();
                            // The footer shows the display count minus the real count. For
                            // example, a display count of 120 with a real count of 80 gives 40.
                            long fakedCount = audienceResult.getData().getFakedCount()
                                    - audienceResult.getData().getCount();
                            String visitorCount = getContext().getString(R.string.room_visitor_count, fakedCount);
                            ((TextView) visitorFooter.findViewById(R.id.visitor_count)).setText(visitorCount);

                            // Posted only after RoomState is updated, so listeners such as
                            // LiveCenterArea can read the new count from getPreviousAudience.
                            EventBus.getInstance().post(EventType.AUDIENCE_COUNT_CHANGE);
                        }
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                        // Stops the refresh indicator; the previously stored audience stays in
                        // RoomState.
                        setRefreshing(false);
                    }
                });
    }

    /** 列表为空时延迟加载第一次数据 */
    @Override
    public final void onCallback() {
        // Loads only while the list is empty, so repeated callbacks don't reload a populated list.
        if (adapter.getCount() == 0) {
            startLoadDelayed();
        }
    }

    /** 延迟500毫秒刷新列表 */
    public final void refreshDelayed() {
        // The Handler is created on the calling thread's looper. After 500 ms it runs
        // onRefreshStarted(null), which goes into loadAudience.
        new Handler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                onRefreshStarted(null);
            }
        }, 500);
    }

    @Override
    public void onDataChanged(EventType type, Object value) {
        if (EventType.SWITCH_STAR_IN_LIVE.equals(type)) {
            // The room id is re-read before loading, so all three requests target the new room.
            roomId = RoomState.getRoomId();
            loadAudience();
        } else if (EventType.VIDEO_STREAM_REQUEST_FINISH.equals(type)) {
            // Clears any pending tick and queues one now, which starts a single 15-second loop.
            refreshHandler.removeMessages(4);
            refreshHandler.sendEmptyMessage(4);
            paused = false;
        } else if (EventType.LIVE_ACTIVITY_PAUSE.equals(type)) {
            // Dropping the pending tick and setting paused stops the loop until the next
            // stream-finish event.
            refreshHandler.removeMessages(4);
            paused = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows have no user behind them.
        if (AppHelper.isHeaderOrFooter(getListView(), position)) {
            return;
        }
        // Converts the list position to a data index. With one header, position 1 becomes index 0.
        position = position - getListView().getHeaderViewsCount();
        AudienceResult audienceResult = RoomState.getPreviousAudience();
        // Null until a viewers load has succeeded, in which case the click is ignored.
        if (audienceResult != null) {
            AudienceResult.User audience = audienceResult.getData().getUsers().get(position);
            new UserCardDialog(getContext()).showAudienceUser(audience);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Both a pull and refreshDelayed reload all three requests.
        loadAudience();
    }
}
