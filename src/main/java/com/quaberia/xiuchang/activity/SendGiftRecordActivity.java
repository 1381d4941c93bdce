/*
 * Shows the signed-in user's gift-sending history as a paged list with pull-to-refresh and
 * load-more, fetched from the "user/cost_log" endpoint. The pull layout calls back into this
 * activity to start a refresh (page 1) or a load-more (next page). Each response is merged into
 * mSendGiftRecordResult, the one shared state that the adapter reads directly and that is written
 * to the app cache under "cost_log". onResume reads that cache entry back, so a later visit starts
 * from the last merged list.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.ReceiveSendGiftRecordResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.hint.SendGiftEmptyView;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendGiftRecordActivity extends BaseSlideClosableActivity implements
        OnLoadListener, LoadScrollListener, RefreshListener {
    /**
     * Page size sent with every request; getPage also divides by it to turn a stored page/size
     * pair into the next page number.
     */
    private static final int SIZE = 20;
    private SendGiftRecordAdapter mAdapter;
    private RefreshLoadLayout mRefreshView;
    /**
     * Null until a cached result or the first response arrives; the adapter treats null as an
     * empty list.
     */
    private ReceiveSendGiftRecordResult mSendGiftRecordResult;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private boolean mAllDataLoaded = false;

    private void checkIfAllDataLoaded(ReceiveSendGiftRecordResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    /**
     * Returns 0 for a refresh or when nothing is loaded yet; otherwise returns the timestamp of
     * the last item in the current list, which is sent as the "lend" parameter.
     */
    private long getLatestTime(boolean refresh) {
        if (refresh || mSendGiftRecordResult == null
                || mSendGiftRecordResult.getDataList().size() == 0) {
            return 0;
        } else {
            return mSendGiftRecordResult.getDataList()
                    .get(mSendGiftRecordResult.getDataList().size() - 1)
                    .getTimeStamp();
        }
    }

    /**
     * Next page is derived from how many rows the stored result covers. With page 2 and size 20 it
     * returns 2*20/20+1 = 3; with no result yet it returns 1.
     */
    private int getPage() {
        if (mSendGiftRecordResult != null) {
            return (mSendGiftRecordResult.getPage()
                    * mSendGiftRecordResult.getSize() / SIZE) + 1;
        }
        return 1;
    }

    private void initViews() {
        // All three pull-layout listeners are this activity, so refresh, load-more and the
        // all-loaded check all come back here.
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnScrollListener(this);
        mRefreshView.showLoadMore();
        mRefreshView.setLoadingText(getResources().getString(
                R.string.requesting_send_gift_log));
        mRefreshView.setNoDataText(getResources().getString(
                R.string.send_gift_log_empty));
        mRefreshView.setFailText(getResources().getString(
                R.string.send_gift_log_fail));

        mRefreshView.setPullCallback(this);
        // The adapter reads mSendGiftRecordResult itself, so every change to that field must be
        // followed by notifyDataSetChanged.
        mAdapter = new SendGiftRecordAdapter(mRefreshView.getListView());
        mRefreshView.getListView().setAdapter(mAdapter);

        mRefreshView.getListView().setHeaderDividersEnabled(false);
        mRefreshView.getListView().setFooterDividersEnabled(false);
        mRefreshView.setNoDataView(new SendGiftEmptyView(this));
    }

    /**
     * Without an access token no request is sent and neither callback runs.
     */
    private void requestCostRecordList(final int page, final int size,
            final boolean refresh) {
        String accessToken = UserSession.getAccessToken();
        if (accessToken != null) {
            final long latestTime = getLatestTime(refresh);
            // endTime is now plus one day; stime is endTime minus 30 days, so the window starts 29
            // days before now.
            long endTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
            // query the last 30 days up to tomorrow
            new RequestBuilder<>(ReceiveSendGiftRecordResult.class,
                    ApiConfig.getBaseUrl(), "user/cost_log")
                    .add(accessToken)
                    .add("page", page)
                    .add("size", size)
                    .add("stime",
                            DateFormatter.formatMillisWith(endTime
                                    - 30 * DateUtils.DAY_IN_MILLIS, "-"))
                    .add("etime", DateFormatter.formatMillisWith(endTime, "-"))
                    .add("type", "send_gift")
                    .add("lend", latestTime)
                    .add("qd",
                            AppEnvironment.RequestParams.getParams().get("f"))
                    .execute(new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResult t) {
                            ReceiveSendGiftRecordResult result = (ReceiveSendGiftRecordResult) t;
                            // Page and size are stamped onto the response because getPage reads
                            // them from the merged result for the next load.
                            result.setPage(page);
                            result.setSize(size);
                            // The all-loaded flag comes from the newest response alone, before
                            // merging.
                            checkIfAllDataLoaded(result);
                            // On refresh null is passed in place of the current result, so only
                            // the new page goes into the merge.
                            ReceiveSendGiftRecordResult originResult = refresh ? null
                                    : mSendGiftRecordResult;
                            mSendGiftRecordResult = ResultMerger
                                    .merge(originResult, result);
                            mAdapter.notifyDataSetChanged();
                            if (refresh) {
                                mRefreshView.setRefreshing(true);
                            } else {
                                mRefreshView.setLoadMoreEnabled(true);
                            }
                            // Stored under the same key onResume reads, so the merged list
                            // survives leaving and returning to the screen.
                            CacheManager.getAppCache().put("cost_log",
                                    mSendGiftRecordResult);
                        }

                        @Override
                        public void onFailure(BaseResult t) {

                            if (refresh) {
                                mRefreshView.setRefreshing(false);
                            } else {
                                mRefreshView.setLoadMoreEnabled(false);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean isAllLoaded() {
        return mAllDataLoaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_list);
        initViews();
    }

    @Override
    public void onLoadStarted(View view) {
        // Load-more continues from the page after those already held.
        requestCostRecordList(getPage(), SIZE, false);
    }

    @Override
    public void onRefreshStarted(View view) {
        requestCostRecordList(1, SIZE, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the in-memory list with the cached one on every resume; when no cache entry
        // exists the layout's refresh state is finished instead.
        mSendGiftRecordResult = (ReceiveSendGiftRecordResult) CacheManager
                .getAppCache().get("cost_log");
        if (mSendGiftRecordResult != null) {
            checkIfAllDataLoaded(mSendGiftRecordResult);
            mRefreshView.setRefreshing(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mRefreshView.finishRefresh();
        }
    }

    private final class SendGiftRecordAdapter extends BaseListAdapter {

        public SendGiftRecordAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public final int getCount() {
            // Returns 0 while no result exists, so getView is only reached after
            // mSendGiftRecordResult is set.
            return (mSendGiftRecordResult != null) ? mSendGiftRecordResult
                    .getDataList().size() : 0;
        }

        @Override
        public final View getView(int position, View convertView,
                ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its ViewHolder attached only when no
            // convertView is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.cost_record_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ReceiveSendGiftRecordResult.Data item = mSendGiftRecordResult
                    .getDataList().get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The count is shown after the gift name and multiplies the unit price in the coin
            // column.
            int count = item.getSession().getGiftData().getCount();
            holder.receiverNameView.setText(item.getSession().getGiftData()
                    .getStarName());
            holder.giftInfoView
                    .setText(item.getSession().getGiftData().getGiftName()
                            + " x " + count);
            holder.timeView.setText(mSimpleDateFormat.format(new Date(item
                    .getTimeStamp())));
            // For a unit price of 10 and a count of 3 the text is "-30" followed by the fixed
            // suffix.
            holder.coinsView.setText("-"
                    + item.getSession().getGiftData().getCoinPrice() * count
                    + "金币");
            return convertView;
        }
    }

    /**
     * Caches the four text views of one row so getView avoids repeated lookups.
     */
    private final class ViewHolder {
        private TextView receiverNameView;
        private TextView giftInfoView;
        private TextView timeView;
        private TextView coinsView;

        public ViewHolder(View contentView) {
            receiverNameView = (TextView) contentView
                    .findViewById(R.id.txt_cost_log_receiver_name);
            giftInfoView = (TextView) contentView
                    .findViewById(R.id.txt_cost_log_gift_info);
            timeView = (TextView) contentView
                    .findViewById(R.id.txt_cost_log_time);
            coinsView = (TextView) contentView
                    .findViewById(R.id.txt_cost_log_coins);
            // The coin colour is set once when the row is inflated, since recycled rows keep it.
            coinsView
                    .setTextColor(getResources().getColor(
                            R.color.send_gift_coin_text));
        }
    }
}
