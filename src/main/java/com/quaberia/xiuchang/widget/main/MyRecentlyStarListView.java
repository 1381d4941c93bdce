/*
 * Shows the recently viewed stars kept in the app cache under "RecentlyViewStarList", with live
 * stars ordered first. refresh reads that entry, joins the room ids with "_" and asks
 * public/room_by_ids for their status. Both callbacks reorder the cached users so live ones come
 * first and keep their order inside each group, write the list back under the same key and post
 * SORT_RECENTLY_STAR. This view is registered for that event, so onDataChanged then reloads the
 * adapter. The firstLoad flag lets only the first REQUEST_FAV_STAR_SUCCESS repaint, and only if no
 * follow or unfavourite event came before it.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.RecentlyViewStarAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.model.RecentlyViewStarListResult.User;
import com.lorrovio.lib.model.UsersStatusResult;
import com.lorrovio.lib.model.UsersStatusResult.Data;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近看过的明星列表控件.
 * 
 */
public class MyRecentlyStarListView extends RefreshLoadLayout implements SimpleCallback, Refreshable, EventListener,
        RefreshListener {

    private RecentlyViewStarAdapter adapter; // 最近看过的明星列表

    private ListView listView;

    private Handler handler;

    // 第一次加载
    private boolean firstLoad = true;

    public MyRecentlyStarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyRecentlyStarListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        listView = this.getListView();
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        this.setFadingEdgeLength(0);
        this.setVerticalScrollBarEnabled(false);
        this.setPullCallback(MyRecentlyStarListView.this);
        this.setNoDataText(R.string.no_recently);
        adapter = new RecentlyViewStarAdapter(getContext(), listView);
        listView.setAdapter(adapter);
        handler = new Handler();

        EventBus.getInstance().register(EventType.LOAD_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CLEAR_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.SORT_RECENTLY_STAR, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.DEL_FAVORITE_STAR, this, EventHelper.getDefault());
    }

    @Override
    public final void onCallback() {
        // Unlike the favourites list, this finishes the refresh after a delay whether or not the
        // list has rows.
        finishRefreshDelayed();
    }

    @Override
    public final void refresh() {
        // A null entry skips the network round trip, and the branch at the end of this method only
        // shows the spinner and repaints.
        RecentlyViewStarListResult starListResult = (RecentlyViewStarListResult) CacheManager.getAppCache().get(
                "RecentlyViewStarList");
        if (starListResult != null) {
            // Joins room ids with "_", so ids 11, 22 and 33 give "11_22_33". An empty user list
            // still sends an empty ids value.
            String roomIds = "";
            for (int i = 0; i < starListResult.getUsers().size(); i++) {
                if (i == 0) {
                    roomIds += starListResult.getUsers().get(i).getRoomId();
                } else {
                    roomIds = roomIds + "_" + starListResult.getUsers().get(i).getRoomId();
                }
            }
            new RequestBuilder<UsersStatusResult>(UsersStatusResult.class, ApiConfig.getBaseUrl(),
                    "public/room_by_ids").add("ids", roomIds).execute(new ResultCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    UsersStatusResult usersStatusResult = (UsersStatusResult) result;
                    List<User> liveList = new ArrayList<RecentlyViewStarListResult.User>();
                    List<User> unliveList = new ArrayList<RecentlyViewStarListResult.User>();
                    // Reads the cache entry again as it stands when the response arrives, instead
                    // of using starListResult captured before the request.
                    RecentlyViewStarListResult starList = (RecentlyViewStarListResult) CacheManager.getAppCache().get(
                            "RecentlyViewStarList");
                    // Users are matched by starId, although the request was sent by roomId. A user
                    // with no matching entry in the response keeps its last known isLive flag. Only
                    // the first matching entry in the response is used.
                    for (User user : starList.getUsers()) {
                        boolean matched = false;
                        for (Data data : usersStatusResult.getDataList()) {
                            if (data.getmStarId() == user.getStarId()) {
                                matched = true;
                                // The visitor count is stored in display form through CountUtils,
                                // while the follower count is copied as it is.
                                user.setVisitorCount(CountUtils.toDisplayCount(data.getmVisitorCount()));
                                user.setFollowers(data.getmFollowers());
                                if (data.ismIsLive()) {
                                    user.setIsLive(true);
                                    liveList.add(user);
                                } else {
                                    user.setIsLive(false);
                                    unliveList.add(user);
                                }
                                break;
                            }
                        }
                        if (!matched) {
                            if (user.getIsLive()) {
                                liveList.add(user);
                            } else {
                                unliveList.add(user);
                            }
                        }
                    }
                    // Live users come first, then the rest, each group in cache order. For users A
                    // live, B not live and C live the result is A, C, B.
                    liveList.addAll(unliveList);
                    starList.setUsers(liveList);
                    // Replaces the cached entry under the same key, so the adapter's next reload
                    // reads the reordered list.
                    CacheManager.getAppCache().remove("RecentlyViewStarList");
                    CacheManager.getAppCache().put("RecentlyViewStarList", starList);

                    // Posting the event comes back to this view's onDataChanged, which reloads and
                    // repaints the list.
                    EventBus.getInstance().post(EventType.SORT_RECENTLY_STAR);
                }

                @Override
                public final void onFailure(BaseResult result) {
                    // Uses the last known isLive flags. As in the success path, no user is
                    // dropped here.
                    List<User> liveList = new ArrayList<RecentlyViewStarListResult.User>();
                    List<User> unliveList = new ArrayList<RecentlyViewStarListResult.User>();
                    RecentlyViewStarListResult starList = (RecentlyViewStarListResult) CacheManager.getAppCache().get(
                            "RecentlyViewStarList");
                    for (User user : starList.getUsers()) {
                        if (user.getIsLive()) {
                            liveList.add(user);
                        } else {
                            unliveList.add(user);
                        }
                    }
                    // Same ordering as on success. For users A not live and B live the result is
                    // B, A.
                    liveList.addAll(unliveList);
                    starList.setUsers(liveList);
                    CacheManager.getAppCache().remove("RecentlyViewStarList");
                    CacheManager.getAppCache().put("RecentlyViewStarList", starList);
                    EventBus.getInstance().post(EventType.SORT_RECENTLY_STAR);
                }
            });
        } else {
            // With no cached entry the spinner is shown and the current rows are repainted.
            setRefreshing(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            LiveViewHelper.clearListImages(listView);
        } else if (EventType.SORT_RECENTLY_STAR.equals(type)) {
            // Fired after either request callback has rewritten the cache, so the adapter reloads
            // the reordered users.
            setRefreshing(true);
            adapter.refresh();
            adapter.notifyDataSetChanged();
        } else if (EventType.REQUEST_FAV_STAR_SUCCESS.equals(type) && firstLoad) {
            firstLoad = false;
            adapter.notifyDataSetChanged();
        } else if (EventType.ADD_FOLLOWING_SUCCESS.equals(type)) {
            firstLoad = false;
            adapter.notifyDataSetChanged();
        } else if (EventType.DEL_FAVORITE_STAR.equals(type)) {
            firstLoad = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull runs the same status request and reorder as a direct refresh call.
        refresh();
    }
}
