/*
 * Lists the gifts the signed-in user has received, in a pull-to-refresh list that loads pages of
 * 20 rows. Pulling to refresh requests page 1 and replaces the data; loading more requests the
 * next page and merges it into the data through ResultMerger. The merged result lives in
 * mReceiveGiftRecordResult, which the adapter reads directly. It is also cached under
 * "receive_gift_log", so onResume can redraw the list without a request. mIsAllLoaded is copied
 * from each result and reported to the layout through isAllLoaded.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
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
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiveGiftRecordActivity extends BaseSlideClosableActivity
        implements OnLoadListener, LoadScrollListener, RefreshListener {

    /**
     * Page size sent with every request; getPage also divides by it to find the next page.
     */
    private static final int SIZE = 20;
    private RefreshLoadLayout mRefreshView;
    private GiftRecordAdapter mAdapter;
    private ReceiveSendGiftRecordResult mReceiveGiftRecordResult;
    /**
     * Formats each row's timestamp, which is passed to Date as milliseconds.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Takes the isAllDataLoaded value of the most recent result, whether that result came from the
     * cache or from a request.
     */
    private boolean mIsAllLoaded = false;

    @Override
    public boolean isAllLoaded() {
        return mIsAllLoaded;
    }

    private void checkIfAllDataLoad(ReceiveSendGiftRecordResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_list);
        initViews();
    }

    /**
     * Registers this activity as the load, scroll and pull listener; the casts pick which
     * interface each setter receives.
     */
    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
        mRefreshView.setOnLoadListener((OnLoadListener) this);
        mRefreshView.setOnScrollListener((LoadScrollListener) this);
        mRefreshView.showLoadMore();
        mRefreshView.setLoadingText(getResources().getString(R.string.requesting_receive_gift_log));
        mRefreshView.setNoDataText(getResources().getString(R.string.receive_gift_log_empty));
        mRefreshView.setFailText(getResources().getString(R.string.receive_gift_log_fail));
        mRefreshView.setPullCallback((RefreshListener) this);
        mAdapter = new GiftRecordAdapter(mRefreshView.getListView());
        mRefreshView.getListView().setAdapter(mAdapter);
        mRefreshView.getListView().setHeaderDividersEnabled(false);
        mRefreshView.getListView().setFooterDividersEnabled(false);
    }

    /**
     * A cached result restores the rows and the all-loaded flag without a request; with no cache,
     * the refresh indicator is finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) CacheManager.getAppCache().get(
                "receive_gift_log");
        if(mReceiveGiftRecordResult!=null){
            checkIfAllDataLoad(mReceiveGiftRecordResult);
            mRefreshView.setRefreshing(true);
            mAdapter.notifyDataSetChanged();
        }else{
            mRefreshView.finishRefresh();
        }
    }

    /**
     * A refresh always starts again from page 1; the time bounds 0 and 0 are passed through
     * unchanged.
     */
    @Override
    public void onRefreshStarted(View view) {
        requestReceiveGiftRecordList(1, SIZE, true, 0, 0);
    }

    @Override
    public void onLoadStarted(View view) {
        requestReceiveGiftRecordList(getPage(), SIZE, false, 0, 0);
    }

    /**
     * Converts the stored page and size into the next page of SIZE rows. Page 2 of size 20 gives 2
     * × 20 / 20 + 1 = 3, and page 1 of size 40 gives 40 / 20 + 1 = 3, using integer division. With
     * no data yet, the next page is 1.
     */
    private int getPage() {
        return mReceiveGiftRecordResult != null ? (mReceiveGiftRecordResult.getPage() * mReceiveGiftRecordResult
                .getSize() / SIZE + 1) : 1;
    }

    private final class GiftRecordAdapter extends BaseListAdapter {
        public GiftRecordAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public int getCount() {
            // Zero rows until the first result exists, either cached or fetched.
            return mReceiveGiftRecordResult != null ? mReceiveGiftRecordResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.cost_record_item, null);
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }
            ReceiveSendGiftRecordResult.Data data = mReceiveGiftRecordResult
                    .getDataList().get(i);
            ViewHolder holder = (ViewHolder) view.getTag();
            int giftCount = data.getSession().getGiftData().getCount();
            holder.receiverNameView.setText(data.getSession().getNickName());
            holder.giftInfoView.setText(new StringBuilder().append(data.getSession().getGiftData().getGiftName())
                    .append(" x ").append(giftCount).toString());
            holder.timeView.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
            // The coin total is the unit price times the count, so a price of 10 for 3 gifts shows
            // "+30" followed by a fixed suffix.
            holder.coinsView.setText("+"+data.getSession().getGiftData().getCoinPrice()*giftCount+"金币");
            return view;
        }
    }

    private final class ViewHolder {
        private TextView receiverNameView, giftInfoView, timeView, coinsView;

        public ViewHolder(View view) {
            receiverNameView = (TextView) view.findViewById(R.id.txt_cost_log_receiver_name);
            giftInfoView = (TextView) view.findViewById(R.id.txt_cost_log_gift_info);
            timeView = (TextView) view.findViewById(R.id.txt_cost_log_time);
            coinsView = (TextView) view.findViewById(R.id.txt_cost_log_coins);
        }
    }

    /**
     * Without an access token, no request is made and the refresh or load-more indicator is left
     * as it is.
     */
    private void requestReceiveGiftRecordList(final int pageIndex, final int reqSize, final boolean refresh,
            final long statTime, final long endTime) {
        final String accessToken = UserSession.getAccessToken();
        if (accessToken == null) {
            return;
        }
        new RequestBuilder<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class,
                ApiConfig.getBaseUrl(), "user/gift_rec").add(accessToken)
                .add("page", pageIndex).add("size", reqSize)
                .add("stime", statTime).add("etime", endTime)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<ReceiveSendGiftRecordResult>() {
                    @Override
                    public void onSuccess(ReceiveSendGiftRecordResult result) {
                        // The page and size are stored on the result so that getPage can compute
                        // the next page from the merged data.
                        result.setPage(pageIndex);
                        result.setSize(reqSize);
                        checkIfAllDataLoad(result);
                        // Passing null on refresh makes the new page replace the list; on load
                        // more it is merged into what is already loaded.
                        mReceiveGiftRecordResult = ResultMerger.merge(
                                refresh ? null : mReceiveGiftRecordResult, result);
                        mAdapter.notifyDataSetChanged();
                        if (refresh) {
                            mRefreshView.setRefreshing(true);
                        } else {
                            mRefreshView.setLoadMoreEnabled(true);
                        }
                        // The cache is updated only on success, so onResume shows the last good
                        // merged data.
                        CacheManager.getAppCache().put("receive_gift_log", mReceiveGiftRecordResult);
                    }

                    @Override
                    public void onFailure(ReceiveSendGiftRecordResult result) {
                        // A failed refresh stops the spinner, and a failed load more turns
                        // load-more off.
                        if (refresh) {
                            mRefreshView.setRefreshing(false);
                        } else {
                            mRefreshView.setLoadMoreEnabled(false);
                        }
                    }
                });
    }

}
