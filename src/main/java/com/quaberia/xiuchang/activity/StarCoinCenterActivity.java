/*
 * Coin center screen: shows the user's remaining coin balance, a badge that depends on the user's
 * recharge records, and the number of uncompleted missions. It also has rows and a recharge button
 * that open other screens. The requests for the balance and the recharge records start in
 * onPrepared, not onCreate. A spinning loader replaces the balance text until the user-info
 * request ends. Each click handler starts its screen and then calls a stats method with one shared
 * key and that row's StatItem code.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.constant.stat.StatItem;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.MissionListResult;
import com.lorrovio.lib.model.RechargeRecordListResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.AppEnvironment;

public class StarCoinCenterActivity extends BaseSlideClosableActivity implements View.OnClickListener{

    public static final String IS_INTENT_FROM_LEFT_MENU = "is_intent_from_left_menu";
    public static final String IS_INTENT_FROM_LIVE_MENU = "is_intent_from_live_menu";
    public static final String IS_INTENT_FROM_USER_INFO = "is_intent_from_user_info";

    private static final String STAR_COIN = "star_coin";

    private TextView mRemainingSum;
    private ImageView mLoadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_star_coin_center_view);
		initViews();
	}

	private void initViews() {
		mLoadingView = (ImageView) findViewById(R.id.id_coin_loding_img);
        mRemainingSum = (TextView) findViewById(R.id.id_coin_remaining_sum);

        findViewById(R.id.id_coin_mission_item).setOnClickListener(this);
        findViewById(R.id.id_daily_attendance_item).setOnClickListener(this);
        findViewById(R.id.id_upgradevip_item).setOnClickListener(this);
        findViewById(R.id.id_mount_item).setOnClickListener(this);
        findViewById(R.id.id_recharge_record_item).setOnClickListener(this);
        findViewById(R.id.id_cost_record_item).setOnClickListener(this);
        findViewById(R.id.id_receive_gift_record_item).setOnClickListener(this);

        findViewById(R.id.id_recharge_btn).setOnClickListener(this);
	}

    /**
     * Hides the balance text and spins the loader. Every branch of requestUpdateUserInfo ends by
     * calling stopLoadingAnimation, which undoes this.
     */
    private void loadingAnimation() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRemainingSum.setVisibility(View.INVISIBLE);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.unlimited_anti_rotate);
        mLoadingView.startAnimation(anim);// 开始动画
    }

    /**
     * Shows id_award_double only when the recharge-record request succeeds and reports a count of
     * 0. A failed request or a nonzero count hides it. Without an access token, the badge is not
     * touched.
     */
    private void requestRechargeRecordList(int page, int pageSize) {

        if (CacheManager.getAppCache().contains("AccessToken")) {
            final String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            UserApi.getRechargeRecords( accessToken, page, pageSize).execute(new ResultCallback<RechargeRecordListResult>() {

                @Override
                public void onSuccess(RechargeRecordListResult result) {
                    if (result.isSuccess() && result.getCount() == 0) {
                        findViewById(R.id.id_award_double).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.id_award_double).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(RechargeRecordListResult result) {
                    findViewById(R.id.id_award_double).setVisibility(View.GONE);
                }
            });

        }
    }

    private void requestUpdateUserInfo() {
        loadingAnimation();
        // The request is sent only when there is a cached access token and the network is
        // connected. Otherwise the else branch stops the loader and shows the failure text
        // straight away.
        if (CacheManager.getAppCache().contains("AccessToken") && AppEnvironment.NetworkState.isNetworkConnected()) {
            final String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            UserApi.getUserInfo(accessToken).execute(new ResultCallback<UserInfoResult>() {

                @Override
                public void onSuccess(UserInfoResult result) {
                stopLoadingAnimation();
                    // A missing result, data or finance object is treated the same as a failed
                    // request.
                    if (result != null && result.getData() != null && result.getData().getFinance() != null) {
                        String coinCount = String.valueOf(result.getData().getFinance().getCoinCount());

                        String toShow = getString(R.string.star_coin_remaining_sum, coinCount);
                        SpannableStringBuilder style = new SpannableStringBuilder(toShow);
                        // Finds where the number sits inside the formatted string so that only the
                        // number is coloured. For example, if toShow were "Remaining 250 coins",
                        // the span would cover indexes 10 to 13.
                        int coinStartIndex = toShow.indexOf(coinCount);
                        int coinEndIndex = coinStartIndex + coinCount.length();
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.coin_remaining_sum_color)),
                                coinStartIndex, coinEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRemainingSum.setText(style);

                    } else {
                        mRemainingSum.setText(getString(R.string.request_coin_failed));
                    }
                }

                @Override
                public void onFailure(UserInfoResult result) {
                    stopLoadingAnimation();
                    mRemainingSum.setText(getString(R.string.request_coin_failed));
                }
            });
        } else {
            stopLoadingAnimation();
            mRemainingSum.setText(getString(R.string.request_coin_failed));
        }
    }

    private void stopLoadingAnimation() {
        mLoadingView.setVisibility(View.INVISIBLE);
        mRemainingSum.setVisibility(View.VISIBLE);
        mLoadingView.clearAnimation();// 停止动画
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Two rows open CoinMissionActivity: this one on page index 1, and the daily attendance
		// row below on page index 0.
		case R.id.id_coin_mission_item: 
		    Intent missionIntent = new Intent(StarCoinCenterActivity.this, CoinMissionActivity.class);
		    missionIntent.putExtra("free_coin_page_index", 1);
		    startActivity(missionIntent);
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.AWARD_MISSION.getCode());
		    break;
		case R.id.id_daily_attendance_item:
		    Intent missionIntent1 = new Intent(StarCoinCenterActivity.this, CoinMissionActivity.class);
		    missionIntent1.putExtra("free_coin_page_index", 0);
		    startActivity(missionIntent1);
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.DAILY_ATTENDANCE.getCode());
		    break;
		case R.id.id_upgradevip_item:
		    startActivity(new Intent(StarCoinCenterActivity.this, UpgradeVipActivity.class));
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.UPGRAD_VIP.getCode());
		    break;
		case R.id.id_mount_item:
		    startActivity(new Intent(StarCoinCenterActivity.this, MountMallActivity.class));
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.MOUNT_MALL.getCode());
		    break;
		case R.id.id_recharge_record_item:
		    startActivity(new Intent(StarCoinCenterActivity.this, RechargeListActivity.class));
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.RECHARGE_RECORD.getCode());
		    break;
		case R.id.id_cost_record_item:
		    startActivity(new Intent(StarCoinCenterActivity.this, SendGiftRecordActivity.class));
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.COST_RECORD.getCode());
		    break;
		case R.id.id_receive_gift_record_item:
		    startActivity(new Intent(StarCoinCenterActivity.this, ReceiveGiftRecordActivity.class));
		    com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.RECEIVE_GIFT_RECORD.getCode());
		    break;
        case R.id.id_recharge_btn:
            AppHelper.openRecharge(this);
            com.umeng.a.c.b(this, "key_star_coin_center_item_click", StatItem.RECHARGE.getCode());
		    break;
		}

	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the loader animation in case the activity closes while it is still running.
        mLoadingView.clearAnimation();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        requestUpdateUserInfo();
        // Asks for page 0 with size 0. The callback only reads the total count.
        requestRechargeRecordList(0,0);
        UserSession2.requestMissionList(this);
        // Reads whatever mission list is in the app cache at this moment. If none is cached, the
        // count shows 0.
        MissionListResult missionListResult = (MissionListResult) CacheManager.getAppCache().get("MissionList");
        if(missionListResult != null){
            ((TextView)findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(missionListResult.getData().getUncompletedCount()));
        } else{
            ((TextView)findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(0));
        }
    }
}
