/*
 * Shows a user's badges in a pull-to-refresh list. onCreate reads the user id and the is_myself
 * flag from the intent, sets the title, attaches the adapter and asks the server for its time.
 * That time goes into mCurMillis, which the adapter needs before it can show the time left on
 * awarded badges. Each pull calls requestUserBadge, whose result replaces mBadgeList and redraws
 * the rows.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.TimeStampApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.model.TimeStampResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeActivity extends BaseSlideClosableActivity implements RefreshListener {
    /**
     * Badge images are loaded at a fixed 42dp square.
     */
    private static final int WIDTH = DisplayUtils.dpToPx(42);
    private static final int HEIGHT = DisplayUtils.dpToPx(42);
    /**
     * Radix used to parse the server timestamp, which arrives as a hex string.
     */
    private static final int HEX = 16;

    private List<UserBadgeResult.Data> mBadgeList = new ArrayList<>();
    private RefreshLoadLayout mRefreshView;

    /**
     * Set in onCreate from the intent of this instance.
     */
    private boolean mIsMyself;
    private long mUserId;
    /**
     * Static, so the value is shared by every instance and stays after one is destroyed. Zero
     * means no server time yet, and the adapter then shows no time left for awarded badges.
     */
    private static long mCurMillis = 0;

    public static final String USER_ID = "user_id";
    public static final String IS_MYSELF = "is_myself";

    /**
     * Rows are built from mBadgeList and recycled through a ViewHolder stored in each view's tag.
     */
    private ItemAdapter mBadgeListAdapter = new ItemAdapter() {
        @Override
        public int getCount() {
            return mBadgeList.size();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Only a new row view is inflated and given a holder. A recycled view keeps the holder
            // it already has.
            if (contentView == null) {
                contentView = View.inflate(UserBadgeActivity.this, R.layout.layout_badge_item, null);
                ViewHolder holder = new ViewHolder();
                holder.bindViews(contentView);
                contentView.setTag(holder);
            }

            UserBadgeResult.Data data = mBadgeList.get(position);

            ViewHolder holder = (ViewHolder) contentView.getTag();

            // A badge not yet awarded shows its grey picture and an awarded one shows the full
            // picture. Both use default_img as the placeholder.
            if (!data.ismAward()) {
                ImageLoader.loadImage(holder.badgePic, data.getmGreyPic(), WIDTH, HEIGHT, R.drawable.default_img);
            } else {
                ImageLoader.loadImage(holder.badgePic, data.getmPicUrl(), WIDTH, HEIGHT, R.drawable.default_img);
            }

            holder.nameView.setText(data.getmName());
            holder.descView.setText(data.getmDesc());
            // A recycled row may still hold the previous badge's expiry state, so visibility and
            // text are reset first.
            holder.expiryView.setVisibility(View.VISIBLE);
            holder.expiryView.setText("");

            // Type "1" rows that are not awarded show the expiry days and the progress as
            // sumCost/coins. Awarded rows show the time left, but only once the server time is
            // known.
            if (data.getmMedalType().equals("1")) {
                if (!data.ismAward()) {
                    holder.expiryView.setText(getString(R.string.badge_expire_time) + data.getmExpiryDay() + "天)");
                    holder.coinView.setText(getString(R.string.badge_coin_num) + data.getmSumCost() + "/" + data.getmCoins());
                    holder.coinView.setVisibility(View.VISIBLE);
                } else {
                    if (mCurMillis != 0) {
                        holder.expiryView.setText(getString(R.string.badge_left_time) + getLeftTime(data.getmExpire()));
                        holder.coinView.setVisibility(View.GONE);
                    }
                }
            } else if (data.getmMedalType().equals("2")) {
                if (!data.ismAward()) {
                    holder.expiryView.setText(getString(R.string.badge_expire_time) + data.getmExpiryDay() + "天)");
                } else {
                    if (mCurMillis != 0) {
                        holder.expiryView.setText(getString(R.string.badge_left_time) + getLeftTime(data.getmExpire()));
                    }
                }
                holder.coinView.setVisibility(View.GONE);
            } else {
                holder.expiryView.setVisibility(View.GONE);
                holder.coinView.setVisibility(View.GONE);
            }

            return contentView;
        }

        final class ViewHolder {
            private ImageView badgePic;
            private TextView nameView;
            private TextView descView;
            private TextView expiryView;
            private TextView coinView;

            public final void bindViews(View contentView) {
                badgePic = (ImageView) contentView.findViewById(R.id.id_badge_pic);
                nameView = (TextView) contentView.findViewById(R.id.id_badge_name);
                descView = (TextView) contentView.findViewById(R.id.id_badge_desc);
                expiryView = (TextView) contentView.findViewById(R.id.id_expiry_time);
                coinView = (TextView) contentView.findViewById(R.id.id_coin_num);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_layout);

        // -1 marks a missing id, and requestUserBadge then sends no request.
        mUserId = getIntent().getLongExtra(USER_ID, -1L);
        // When the flag is missing it defaults to true, so the title reads as the user's own
        // badges.
        mIsMyself = getIntent().getBooleanExtra(IS_MYSELF, true);

        if (mIsMyself) {
            mActionBar.setTitle(R.string.my_badge);
        } else {
            mActionBar.setTitle(R.string.other_person_badge);
        }

        initViews();
        requestServerTimeStamp();
    }

    @Override
    protected void onPrepared() {
        mRefreshView.finishRefresh();
    }

    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
        // Pull gestures come back to this activity through onRefreshStarted.
        mRefreshView.setPullCallback(this);

        ListView lv = mRefreshView.getListView();
        lv.setDividerHeight(1);
        lv.setDivider(getResources().getDrawable(R.drawable.my_mount_list_divider));

        lv.setAdapter(mBadgeListAdapter);
    }

    // 获取服务器时间戳
    private void requestServerTimeStamp() {
        TimeStampApi.getTimeStamp().execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                TimeStampResult timeStampResult = (TimeStampResult) result;

                // The adapter is touched only if the activity is still alive. A failed request
                // leaves mCurMillis unchanged.
                if (PermissionChecker.getInstance().isActivityAlive(UserBadgeActivity.this)) {
                    String servrTimeStamp = timeStampResult.getData();
                    // The server value is in seconds. For example "5f" parses to 95, then 95 *
                    // 1000 + 1000 gives 96000 ms, one second ahead of the server time.
                    long millis = Long.parseLong(servrTimeStamp, HEX);
                    millis = millis * 1000 + 1000;
                    mCurMillis = millis;
                    // Redraws the rows so awarded badges can now show their time left.
                    mBadgeListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(BaseResult result) {
            }
        });
    }

    private void requestUserBadge() {
        if (mUserId != -1) {
            UserApi.getUserBadge(mUserId).execute(new ResultCallback() {

                @Override
                public void onSuccess(BaseResult result) {
                    UserBadgeResult badgeResult = (UserBadgeResult) result;
                    // Success sets refreshing to true and failure sets it to false. The list is
                    // updated only while the activity is alive.
                    mRefreshView.setRefreshing(true);
                    if (PermissionChecker.getInstance().isActivityAlive(UserBadgeActivity.this)) {
                        showUserBadge(badgeResult);
                    }
                }

                @Override
                public void onFailure(BaseResult result) {
                    mRefreshView.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Each pull reloads the whole badge list from the server.
        requestUserBadge();
    }

    private void showUserBadge(UserBadgeResult result) {
        // The list is cleared before the copy, so a new result replaces the old rows instead of
        // being added to them.
        mBadgeList.clear();
        for (UserBadgeResult.Data data : result.getDataList()) {
            mBadgeList.add(data);
        }
        mBadgeListAdapter.notifyDataSetChanged();
    }

    // 获取剩余时间
    private String getLeftTime(long time) {
        // Returns an empty string when the expiry is not later than the server time.
        String timeStr = "";
        if (time > mCurMillis) {
            // Integer division drops the minutes. For example a difference of 90,000,000 ms gives
            // 1 day, and the remaining 3,600,000 ms gives 1 hour, producing "1天1小时)".
            int dayLeft = (int) ((time - mCurMillis) / (1000 * 60 * 60 * 24));
            int hourLeft = (int) ((time - mCurMillis) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
            timeStr = dayLeft + "天" + hourLeft + "小时)";
        }
        return timeStr;
    }
}
