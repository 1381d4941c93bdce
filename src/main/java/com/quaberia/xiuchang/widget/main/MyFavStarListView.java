/*
 * Shows the signed-in user's favourite stars in a pull-to-refresh list whose contents are reloaded
 * only in response to events. A pull runs onRefreshStarted, which asks UserSession2 for the
 * favourites when an account is logged in, or otherwise just stops the spinner after a delay. The
 * list itself is reloaded in onDataChanged, when a REQUEST_FAV_STAR_SUCCESS, ADD_FOLLOWING_SUCCESS
 * or DEL_FAVORITE_STAR event arrives. A REQUEST_FAV_STAR_FAILED event only stops the spinner.
 * Image events repaint the rows or clear their images.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.FavStarAdapter;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * 收藏的明星列表控件.
 */
public class MyFavStarListView extends RefreshLoadLayout implements SimpleCallback, Refreshable, EventListener,
        RefreshListener {

    /**
     * Built once in initView around listView, and reused for every later reload.
     */
    private FavStarAdapter adapter;

    private ListView listView;

    public MyFavStarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyFavStarListView(Context context) {
        super(context);
        initView();
    }

    /**
     * Configures the list, attaches the adapter and registers for events. Every event below
     * reaches onDataChanged on the main thread, as EventBus delivers it.
     */
    private void initView() {
        // A transparent cache colour hint, no divider, no fading edge and no scroll bar give a
        // bare list that the adapter's rows style on their own.
        listView = this.getListView();
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        showFooterView();
        // Registers this view as the pull callback, so a pull gesture lands in onRefreshStarted.
        this.setPullCallback(MyFavStarListView.this);
        this.setAccessRestrictText(getResources().getString(R.string.no_login_hint));
        this.setNoDataText(R.string.no_fav);
        adapter = new FavStarAdapter(getContext(), listView);
        listView.setAdapter(adapter);

        // Registers all six event types with this view as the listener, and onDataChanged
        // dispatches on the type it receives.
        EventBus.getInstance().register(EventType.LOAD_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CLEAR_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.DEL_FAVORITE_STAR, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.REQUEST_FAV_STAR_FAILED, this, EventHelper.getDefault());
    }

    @Override
    public final void onCallback() {
        // Ends the refresh only when the list is empty and no load is running. With one or more
        // rows, or with a load in flight, the call does nothing.
        if (adapter.getCount() == 0 && !isLoading()) {
            finishRefreshDelayed();
        }
    }

    @Override
    public final void refresh() {
        // Only finishes the refresh animation after a delay, and starts no request.
        finishRefreshDelayed();
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            LiveViewHelper.clearListImages(listView);
        } else if (EventType.DEL_FAVORITE_STAR.equals(type) || EventType.ADD_FOLLOWING_SUCCESS.equals(type)) {
            // Follow or unfavourite events reload the favourites from the adapter with the spinner
            // shown, just as a successful request does below.
            setRefreshing(true);
            adapter.refresh();
            adapter.notifyDataSetChanged();
        } else if (EventType.REQUEST_FAV_STAR_SUCCESS.equals(type)) {
            setRefreshing(true);
            adapter.refresh();
            adapter.notifyDataSetChanged();
        } else if (EventType.REQUEST_FAV_STAR_FAILED.equals(type)) {
            // On failure the spinner is stopped and the rows that are already shown stay as they
            // are.
            setRefreshing(false);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // When logged out no request is sent, and the spinner is stopped 1100 ms later by a
        // Runnable posted to this view.
        if (AccountUtils.isLoggedIn()) {
            UserSession2.requestFavStars(getContext());
        } else {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 1100);
        }
    }
}
