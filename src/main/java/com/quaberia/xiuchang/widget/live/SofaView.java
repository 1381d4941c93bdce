/*
 * Shows the four sofa seats of the current live room and lets a logged-in user bid for one. Sofa
 * lists are kept per room id in a map shared through the app cache. That map is filled by
 * loadSofaList responses and by sofa-notify events, and updateSeats redraws the seats from the
 * current room's entry. A tap on a seat opens a GrabSofaDialog priced from that list. Its confirm
 * comes back to grabSofa, which deducts the coins locally first, sends the bid, and either reloads
 * the list or restores the coins. onFinishInflate must run first, because it builds the seat views
 * that the other methods use.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.ViewSlideAnimator;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.SofaListResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.RoundImageView;
import com.lorrovio.lib.widget.label.Labels;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含沙发
 *
 */
public class SofaView extends RelativeLayout implements View.OnClickListener, GrabSofaDialog.OnGrabSofaListener,
        EventListener {

    /**
     * Holds exactly four seat children, each tagged with its SeatViewHolder.
     */
    private LinearLayout seatsLayout;
    /**
     * Sofa data keyed by room id. The same map object is stored in the app cache as "SofaData", so
     * a later SofaView picks up what earlier ones saved.
     */
    private Map<Long, SofaListResult.Data> sofaData;
    private GrabSofaDialog grabDialog;

    public SofaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更新沙发座位
     */
    public final void updateSeats() {
        // Nothing is drawn until onFinishInflate has built the seats. Every caller stores or
        // checks the current room's entry before calling, because it is read below without a null
        // check.
        if (seatsLayout != null) {
            //清理可能存在的dialog
            if (grabDialog != null && grabDialog.isShowing()) {
                grabDialog.dismiss();
                grabDialog = null;
            }
            // Marks which of the four seats were filled in this pass; any seat left false is reset
            // to empty below.
            boolean[] seats = new boolean[4];
            SofaListResult.Data data = sofaData.get(RoomState.getRoomId());
            List<SofaListResult.Data.Sofa> sofaList = data.getSofaList();
            List<SofaListResult.Data.User> userList = data.getUserList();
            if (sofaList != null) {
                for (SofaListResult.Data.Sofa sofa : sofaList) {
                    // Sofa ids run from 1 to 4 and map to child index id - 1, so sofa 3 is the
                    // third seat.
                    SeatViewHolder holder = (SeatViewHolder) seatsLayout.getChildAt(sofa.getId() - 1).getTag();
                    if (userList != null) {
                        // A sofa counts as occupied only when a user list came with it; otherwise
                        // its seat is reset as empty below.
                        seats[sofa.getId() - 1] = true;
                        for (SofaListResult.Data.User user : userList) {
                            // The occupant is found by matching the sofa's user id against the
                            // user list.
                            if (user.getId() == sofa.getUserId()) {
                                holder.statusText.setText(user.getNickName());
                                holder.grabButton.setText(getResources().getString(R.string.grab_sofa));
                                holder.grabButton.setBackgroundResource(R.drawable.img_grab_sofa_btn_bg);
                                //显示头像
                                ImageLoader.loadImage(holder.headImage, user.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE,
                                        R.drawable.default_user_bg);
                                //显示消费等级
                                holder.levelIcon.setVisibility(View.VISIBLE);
                                // The spending level comes from the occupant's total coin spend
                                // and is cast to int to pick its icon.
                                holder.levelIcon.setImageResource(LevelUtil.getLevelIcon(
                                        (int) LevelUtil.getLevelInfo(user.getFinance().getCoinSpendTotal()).getLevel()));
                                // 显示vip等级
                                holder.vipIcon.setVisibility(View.VISIBLE);
                                // Any VIP type other than none, common or trial gets the extreme
                                // VIP image.
                                if (user.getVipType() == VipLevel.NONE)
                                    holder.vipIcon.setVisibility(View.GONE);
                                else if (user.getVipType() == VipLevel.COMMON_VIP)
                                    holder.vipIcon.setImageResource(R.drawable.img_vip_normal);
                                else if (user.getVipType() == VipLevel.TRIAL_VIP)
                                    holder.vipIcon.setImageResource(R.drawable.img_trial_vip);
                                else
                                    holder.vipIcon.setImageResource(R.drawable.img_vip_extreme);
                            }
                        }
                    }
                }
            }
            // Seats not filled above get the empty text, the occupy button, the default head and
            // hidden level and VIP icons.
            for (int i = 0; i < seats.length; i++) {
                if (!seats[i]) {
                    SeatViewHolder holder = (SeatViewHolder) seatsLayout.getChildAt(i).getTag();
                    holder.statusText.setText(getResources().getString(R.string.sofa_empty));
                    holder.grabButton.setText(getResources().getString(R.string.occupy_sofa));
                    holder.grabButton.setBackgroundResource(R.drawable.img_occupy_sofa_btn_bg);
                    holder.headImage.setImageResource(R.drawable.img_seats_default);
                    holder.levelIcon.setVisibility(INVISIBLE);
                    holder.vipIcon.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public final void grabSofa(int sofaId, final long basePrice) {
        // The balance comes from the cached user info. With 500 coins and a price of 300, the bid
        // goes ahead; with 200, the user is sent to recharge instead.
        long balance = ((UserInfoResult) CacheManager.getAppCache().get("UserInfo")).getData().getFinance().getCoinCount();
        if (balance >= basePrice) {
            //乐观更新
            final Finance finance = ((UserInfoResult) CacheManager.getAppCache().get("UserInfo")).getData().getFinance();
            // Coins are deducted and spend is raised before the server answers. With 500 coins and
            // a price of 300, the cache shows 200 at once.
            finance.setCoinCount(balance - basePrice);
            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + basePrice, true);

            String token = (String) CacheManager.getAppCache().get("AccessToken");
            long roomId = RoomState.getRoomId();
            // The path ends with the sofa id, and the price is sent divided by 100, so 300 becomes
            // 3.
            new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                    "live/grab_sofa" + sofaId).add(token).add(roomId).add(basePrice / 100)
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                    .execute(new ResultCallback<BaseResult>() {
                        @Override
                        public final void onSuccess(BaseResult result) {
                            ToastUtils.showToastRes(R.string.job_done, Toast.LENGTH_SHORT);
                            // The balance is refreshed from the server only while a LiveActivity
                            // is on top.
                            if (PermissionChecker.getInstance().getTopActivity() instanceof LiveActivity) {
                                //刷新余额
                                UserSession2.refreshUserInfo(SofaView.this.getContext(), true, false, false, false, false, false);
                            }
                            //刷新沙发状态
                            loadSofaList();
                        }

                        @Override
                        public final void onFailure(BaseResult result) {
                            // The optimistic change is undone, so the 200 from the example returns
                            // to 500 and the total spend drops back by 300.
                            finance.setCoinCount(finance.getCoinCount() + basePrice);
                            finance.setCoinSpendTotal(finance.getCoinSpendTotal() - basePrice, true);
                            // One specific result code selects a different failure message; every
                            // other code shows the generic one.
                            ToastUtils.showToastRes(result.getCode() == 30415 ?
                                    R.string.live_closed_grab_failed : R.string.job_failed,
                                    Toast.LENGTH_SHORT);
                        }
                    });
        } else {
            // No coins are touched and no request is sent when the balance is short.
            ToastUtils.showToastRes(R.string.money_not_enough, Toast.LENGTH_SHORT);
            AppHelper.openRecharge(getContext());
        }
    }

    /**
     * 加载沙发列表信息
     */
    public final void loadSofaList() {
        // The room id is captured now, because the user may switch rooms before the response
        // arrives.
        final long roomId = RoomState.getRoomId();
        new RequestBuilder<SofaListResult>(SofaListResult.class, ApiConfig.getBaseUrl(),
                "public/room_sofa").add(roomId)
                .execute(new ResultCallback<SofaListResult>() {
                    @Override
                    public final void onSuccess(SofaListResult result) {
                        // The result is stored under the room id current when the request
                        // was sent.
                        sofaData.put(roomId, result.getData());
                        CacheManager.getAppCache().put("SofaData", sofaData);
                        // The seats are redrawn only if the user is still in the room the request
                        // was for; otherwise the data is just stored.
                        if (roomId == RoomState.getRoomId()) {
                            updateSeats();
                        }
                    }

                    @Override
                    public final void onFailure(SofaListResult result) {
                    }
                });
    }

    /**
     * The view counts as at the bottom when its bottom margin is exactly zero.
     */
    public final boolean isAtBottom() {
        return ((MarginLayoutParams) getLayoutParams()).bottomMargin == 0;
    }

    public final void updateHeight() {
        // Slides the view by its own current height.
        ViewSlideAnimator.slideBottom(SofaView.this, getHeight());
    }

    @Override
    public void onClick(View v) {

        // Guests get a message dialog and no bid dialog.
        if (!AccountUtils.isLoggedIn()) {
            AppHelper.showMessageDialog(getContext(), Labels.getConfirm(), Labels.getCancel(), Labels.getReply());
            return;
        }

        // With no data for this room, the list is loaded and the tap is used up; a later tap opens
        // the dialog.
        if (sofaData == null || sofaData.get(RoomState.getRoomId()) == null) {
            ToastUtils.showToastRes(R.string.loading_sofa_info, Toast.LENGTH_SHORT);
            loadSofaList();
        } else {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.get(RoomState.getRoomId()).getSofaList();
            // The tag is the 1-based seat id set in onFinishInflate.
            int sofaId = (Integer) v.getTag();
            // Seats missing from the list start at a price of 100.
            long basePrice = 100;
            if (sofaList != null) {
                for (SofaListResult.Data.Sofa sofa : sofaList) {
                    if (sofa.getId() == sofaId) {
                        basePrice = sofa.getBaseCoinSpend();
                    }
                }
            }
            // This view is the dialog's listener, so a confirmed bid comes back to grabSofa. The
            // dialog is kept so updateSeats can close it.
            grabDialog = new GrabSofaDialog(getContext(), sofaId, basePrice, this);
            grabDialog.show();
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        // A pushed sofa list is stored under the current room id and drawn right away.
        if (EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY.equals(type)) {
            SofaListResult.Data sofaData = (SofaListResult.Data) data;
            this.sofaData.put(RoomState.getRoomId(), sofaData);
            CacheManager.getAppCache().put("SofaData", this.sofaData);
            updateSeats();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seatsLayout = (LinearLayout) findViewById(R.id.id_sofa_seats_layout);
        // Four seats of zero width and weight 1 share the row's width equally.
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            View child = View.inflate(getContext(), R.layout.layout_sofa_item_view, null);
            child.setTag(new SeatViewHolder(child));
            View user = child.findViewById(R.id.id_item_user);
            // The clickable user area carries the seat id from 1 to 4, which onClick reads back.
            user.setTag(i + 1);
            user.setOnClickListener(this);
            seatsLayout.addView(child, params);
        }

        // The cached map is reused if one exists, so data loaded earlier in this room shows at
        // once.
        sofaData = (Map) CacheManager.getAppCache().get("SofaData");
        if (sofaData == null)
            sofaData = new HashMap<Long, SofaListResult.Data>();
        if (sofaData.get(RoomState.getRoomId()) != null) {
            updateSeats();
        }

        // The view is registered for sofa-notify events only after the seats exist, so updateSeats
        // can draw them.
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, this, EventHelper.getDefault());
    }

    /**
     * Caches the five views of one seat so updates need no further lookups.
     */
    private final class SeatViewHolder {
        private ImageView levelIcon;
        private ImageView vipIcon;
        private RoundImageView headImage;
        private TextView statusText;
        private TextView grabButton;

        public SeatViewHolder(View holderView) {
            levelIcon = (ImageView) holderView.findViewById(R.id.id_sofa_user_level_icon);
            vipIcon = (ImageView) holderView.findViewById(R.id.id_vip_img);
            headImage = (RoundImageView) holderView.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) holderView.findViewById(R.id.id_sofa_status_text);
            grabButton = (TextView) holderView.findViewById(R.id.id_grad_sofa);
        }
    }
}
