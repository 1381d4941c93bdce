/*
 * Shows the user's mission list with a status button for each mission, plus a first-recharge
 * banner above it. The list data lives in the app cache under "MissionList". A MISSION_CHANGE
 * event from the event bus copies it into mResultList, and MissionAdapter renders it.
 * Pull-to-refresh and a successful bonus draw both ask UserSession2 to fetch the list again.
 * checkIsFirstRecharge runs on every resume and shows or hides the banner based on a server reply.
 * onActivityCreated creates mRefreshView and mAdapter, which the event, refresh and resume
 * callbacks all use.
 */
package com.quaberia.xiuchang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.BannerActivity;
import com.quaberia.xiuchang.activity.CoinMissionActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.activity.SetNickNameActivity;
import com.quaberia.xiuchang.activity.StarFollowingActivity;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.FirstRechargeApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.FirstRechargeAwardResult;
import com.lorrovio.lib.model.MissionListResult;
import com.lorrovio.lib.ui.BaseFragment;
import com.lorrovio.lib.ui.MissionListListener;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as three listeners at once: EventListener for bus events, MissionListListener for
 * bonus-draw and list updates, and RefreshListener for pull-to-refresh.
 */
public class MissionFragment extends BaseFragment implements EventListener, MissionListListener, RefreshListener {

    public static final String TAG = "MissionFragment";
    /**
     * Boolean extra set on the MainActivity intent when the send-gift mission is tapped.
     */
    public static final String INTENT_SEND_GIFT = "intent_send_gift";
    /**
     * These mission ids are matched by MissionActionListener to pick a screen; MONEY also selects
     * the fixed coin label in the adapter.
     */
    private static final String EDIT_NICK = "edit_nick";
    private static final String ADD_FOLLOWING = "add_following";
    private static final String SEND_GIFT = "send_gift";
    private static final String MONEY = "money";
    private RefreshLoadLayout mRefreshView;
    private MissionListResult mResultList;
    private MissionAdapter mAdapter;
    /**
     * Static, so one value is shared by every instance of this fragment. It stays empty, which
     * makes the banner click do nothing, until a cached marquee tip supplies a link.
     */
    static String urlRechargeAward = "";

    /**
     * Sends the cached access token to the first-recharge API, then fills and shows the banner or
     * hides it, depending on the reply.
     */
    private void checkIsFirstRecharge() {
        FirstRechargeApi.firstRecharge((String) CacheManager.getAppCache().get("AccessToken"))
                .execute(new ResultCallback<FirstRechargeAwardResult>() {
                    @Override
                    public void onSuccess(FirstRechargeAwardResult result) {
                        // The reply can arrive after the view is gone. Without this check,
                        // findViewById would be called on null.
                        if (getView() == null) {
                            return;
                        }
                        // The banner is shown only when the flag is set and at least one info line
                        // came back. The lines are joined with no separator, so ["A","B"] shows
                        // "AB".
                        if (result.getData().ismFlag() && result.getData().getmInfo().length > 0) {
                            String desc = "";
                            for (String szTmp : result.getData().getmInfo())
                                desc += szTmp;
                            // If the properties list or the tip key is missing, urlRechargeAward
                            // keeps whatever value an earlier call left in it.
                            if (CacheManager.getAppCache().contains("properties_list")) {
                                HashMap<String, String> hm = (HashMap<String, String>) CacheManager.getAppCache().get("properties_list");
                                if (hm.get("first_charge_Marquee_tip") != null) {
                                    // the link follows the "*" separator
                                    if (hm.get("first_charge_Marquee_tip").contains("*"))
                                        urlRechargeAward = StringUtils.split(hm.get("first_charge_Marquee_tip"), "*").get(1);
                                    else
                                        urlRechargeAward = "";
                                }
                            }
                            ((TextView) getView().findViewById(R.id.first_recharge_text)).setText(desc);
                            getView().findViewById(R.id.first_recharge_mission).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.first_recharge_mission)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // An empty link makes the tap do nothing. Otherwise
                                            // the link opens in BannerActivity under the
                                            // recharge-award title.
                                            if (!urlRechargeAward
                                                    .equals("")) {
                                                Intent it = new Intent(
                                                        getActivity(),
                                                        BannerActivity.class);
                                                it.putExtra("click_url",
                                                        urlRechargeAward);
                                                it.putExtra("title",
                                                        getString(R.string.recharge_award_title));
                                                startActivity(it);
                                            }
                                        }
                                    });
                        } else {
                            // Also hides a banner that an earlier resume had shown, once the award
                            // no longer applies.
                            getView().findViewById(R.id.first_recharge_mission).setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(FirstRechargeAwardResult result) {
                        if (getView() == null) {
                            return;
                        }
                        // A failed request hides the banner rather than leaving old text on
                        // screen.
                        getView().findViewById(R.id.first_recharge_mission).setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list container comes from the layout inflated in onCreateView. The adapter is
        // attached before any data exists, so getCount returns 0 until mResultList is set.
        mRefreshView = (RefreshLoadLayout) getView().findViewById(R.id.id_mission_list);
        mRefreshView.setLoadingText(getResources().getString(R.string.loading_mission_info));
        mRefreshView.setFailText(getResources().getString(R.string.request_mission_info_fail));
        mRefreshView.setPullCallback(this);
        ListView listView = mRefreshView.getListView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        mAdapter = new MissionAdapter();
        listView.setAdapter(mAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so events arrive for the fragment's
        // whole life, including while it is not on screen.
        EventBus.getInstance().register(EventType.REQUEST_MISSION_FAIL, this);
        EventBus.getInstance().register(EventType.MISSION_CHANGE, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.mission, null);

        return view;
    }

    @Override
    public void onDataChanged(EventType eventType, Object object) {

        // The cached list is applied only when CoinMissionActivity is the top activity, this
        // fragment is visible and the event is MISSION_CHANGE. Every other case, including
        // REQUEST_MISSION_FAIL, ends the refresh with false. That matches NoticeFragment, which
        // passes true after a successful request and false after a failed one.
        if (PermissionChecker.getInstance().getTopActivity() instanceof CoinMissionActivity && isVisible()
                && eventType.equals(EventType.MISSION_CHANGE)) {
            // The list is read from the cache, not from the event's object argument.
            mResultList = (MissionListResult) CacheManager.getAppCache().get("MissionList");
            mAdapter.notifyDataSetChanged();
            mRefreshView.setRefreshing(true);
        } else {
            mRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDrawBonusSuccess() {
        // Refetches the list so the claimed mission can show its new status.
        UserSession2.requestMissionList(getActivity());
        ToastUtils.showToastRes(R.string.get_reward_succeed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMissionListChanged() {
        // Redraws from mResultList as it currently stands; the cache is not read again here.
        mAdapter.notifyDataSetChanged();
        ToastUtils.dismissLoadingDialog();
    }

    @Override
    public void onRefreshStarted(View view) {
        // This only starts the request; in this code, mResultList is replaced only in
        // onDataChanged.
        UserSession2.requestMissionList(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // finishRefresh is called only for a logged-in user, while the banner check runs either
        // way.
        if (AccountUtils.isLoggedIn()) {
            mRefreshView.finishRefresh();
        }
        checkIsFirstRecharge();
    }

    /**
     * Click handler for a mission in the to-do state. The mission id chooses the target screen,
     * and an id that matches none of the four constants does nothing.
     */
    private final class MissionActionListener implements OnClickListener {
        private String action;

        private MissionActionListener(String action) {
            this.action = action;

        }

        @Override
        public void onClick(View v) {
            if (EDIT_NICK.equals(action)) {
                startActivity(new Intent(getActivity(), SetNickNameActivity.class));
            } else if (ADD_FOLLOWING.equals(action)) {
                startActivity(new Intent(getActivity(), StarFollowingActivity.class));
            } else if (SEND_GIFT.equals(action)) {
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity instead of
                // stacking a new one on top. The extra marks the request to send a gift.
                Intent intent = new Intent(getActivity(), MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(INTENT_SEND_GIFT, true);
                startActivity(intent);
            } else if (MONEY.equals(action)) {
                AppHelper.openRecharge(getActivity());
            }
        }
    }

    /**
     * Renders each mission as a row with its name, coin reward and status button. getCount returns
     * 0 while mResultList is null, so getView never runs without a list.
     */
    final class MissionAdapter extends ItemAdapter {

        @Override
        public int getCount() {
            return mResultList != null ? mResultList.getData().getMissions().size() : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row stores its three child views in its tag, so recycled rows can skip
            // findViewById.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.layout_mission_page_item, null);
                View name = view.findViewById(R.id.id_task_name);
                View coin = view.findViewById(R.id.id_coin_number);
                View status = view.findViewById(R.id.id_task_item_img);
                view.setTag(new View[] { name, coin, status });
            }

            View[] children = (View[]) view.getTag();
            // 1:可领取 2:去完成 3:已失效
            int curG = 2;
            Map<String, Integer> completedMission = mResultList.getData().getCompletedMission();
            MissionListResult.Data.Mission mission = mResultList.getData().getMissions().get(position);
            for (String id : completedMission.keySet()) {
                if (id.equals(mission.getId())) {
                    curG = completedMission.get(id) == 0 ? 1 : 3;
                    break;
                }
            }

            TextView name = (TextView) children[0];
            name.setText(mission.getTitle());

            // The MONEY mission shows a fixed label with no coin amount.
            if (mission.getId().equals(MissionFragment.MONEY)) {
                String str = getString(R.string.award_lots_of_coin2);
                TextView coin = (TextView) children[1];
                coin.setText(str);
            } else {
                String str = getString(R.string.award_lots_of_coin, mission.getCoin());
                // Colours the first place where the coin number appears in the formatted text. For
                // 20 coins, the span starts where "20" first occurs and covers two characters.
                int start = str.indexOf(String.valueOf(mission.getCoin()));
                int end = start + String.valueOf(mission.getCoin()).length();
                SpannableString styledStr = new SpannableString(str);
                styledStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.award_coin_str_color)), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView coin = (TextView) children[1];
                coin.setText(styledStr);
            }

            Button status = (Button) children[2];
            OnClickListener listener = null;
            final String id = mission.getId();

            // Clears any listener left over from a recycled row before the state branch below sets
            // the right one.
            status.setOnClickListener(listener);

            if (curG == 1) {
                status.setText(R.string.available);
                status.setTextColor(getResources().getColor(R.color.mission_available));
                status.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores which mission is being claimed before the code dialog opens, with
                        // this fragment as the dialog's listener.
                        mCurMissionId = id;
                        new AuthCodeInputDialog(getActivity(), MissionFragment.this).show();
                    }
                });
            } else if (curG == 2) {
                status.setText(R.string.do_task);
                status.setTextColor(getResources().getColor(R.color.do_mission));
                status.setOnClickListener(new MissionActionListener(id));
            } else {
                status.setText(R.string.invalid);
                status.setTextColor(getResources().getColor(R.color.mission_invalid));
                status.setOnClickListener(null);
            }
            return view;
        }

    }

}
