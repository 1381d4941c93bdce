/*
 * Wraps live-room server queries and local message building in static calls that share state
 * through RoomState. loadStarInfo, kickUser and muteUser each send an asynchronous request, update
 * RoomState in the success callback and notify listeners through EventBus; their failure callbacks
 * do nothing. sendGreetingMessage reads the star info that a successful loadStarInfo stored, so it
 * must run after that call has succeeded. isEnterEffectNeeded only reads state: it combines fields
 * of a JSON enter message with RoomState's rank and two resource threshold arrays.
 */
package com.lorrovio.lib.helper;

import android.content.Context;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.StarInfoResult;
import com.lorrovio.lib.model.TTLResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * 直播间帮助类，提供：获取主播信息、踢人、禁言等方法
 */
public final class LiveRoomHelper {

    /**
     * 获取主播信息
     */
    public static void loadStarInfo() {
        final long roomId = RoomState.getRoomId();
        new RequestBuilder<StarInfoResult>(StarInfoResult.class, ApiConfig.getBaseUrl(), "public/room_star").add(
                roomId).execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult baseResult) {
                StarInfoResult result = (StarInfoResult) baseResult;
                // The stored result is what sendGreetingMessage later reads through
                // RoomState.getStarInfo.
                RoomState.setStarInfo(result);

                // 更新广播列表中的主播信息
                Message.To starTo = ChatTargetUtils.findTo(RoomState.getBroadcastList(), RoomState.getStarId());
                // The star may not be in the broadcast list yet; only an existing entry gets the
                // new VIP type.
                if (starTo != null) {
                    starTo.setVipType(result.getData().getUser().getVipType());
                }

                // Posted after both updates, so listeners already see the new star info.
                EventBus.getInstance().post(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS);
            }

            // On failure RoomState keeps any earlier star info and no success event is posted.
            @Override
            public void onFailure(BaseResult baseResult) {

            }
        });
    }

    /**
     * 查询是否被踢出当前直播间
     * 
     * @param userId
     */
    public static void kickUser(final long userId) {
        // Without a cached access token no request is sent and nothing changes.
        if (CacheManager.getAppCache().contains("AccessToken")) {

            String accessToken = UserSession.getAccessToken();
            // The request carries the token, the user id and a "qd" value copied from the "f"
            // request parameter.
            new RequestBuilder<TTLResult>(TTLResult.class, ApiConfig.getBaseUrl(), "user/kick_ttl").add(accessToken).add(
                    userId).add("qd",
                    AppEnvironment.RequestParams.getParams().get("f")).execute(
                    new ResultCallback() {
                        @Override
                        public void onSuccess(BaseResult baseResult) {
                            TTLResult result = (TTLResult) baseResult;

                            // 仍在该房间且踢出时间未过，则退出房间
                            if (userId == RoomState.getRoomId() && result.getData().getTTL() > 0) {
                                // 提示
                                ToastUtils.showToastRes(AppResources.string.kicked_out_of_room, 0);
                                // The room session is left before the finish event is posted, so
                                // listeners closing the screen see the room already left.
                                RoomSession.leave();

                                EventBus.getInstance().post(EventType.NOTIFY_LIVE_ACTIVITY_FINISH);
                            }
                        }

                        @Override
                        public void onFailure(BaseResult baseResult) {

                        }
                    });
        }
    }

    /**
     * 查询当前直播间的禁言状态
     * 
     * @param userId
     * @param showOnce 禁言解除时是否提示
     */
    public static void muteUser(final long userId, final boolean showOnce) {
        if (CacheManager.getAppCache().contains("AccessToken")) {

            String accessToken = UserSession.getAccessToken();
            // Same request shape as kickUser, sent to the shutup_ttl endpoint.
            new RequestBuilder<TTLResult>(TTLResult.class, ApiConfig.getBaseUrl(), "user/shutup_ttl").add(accessToken).add(
                    userId).add("qd",
                    AppEnvironment.RequestParams.getParams().get("f")).execute(
                    new ResultCallback() {
                        @Override
                        public void onSuccess(BaseResult baseResult) {
                            TTLResult result = (TTLResult) baseResult;
                            // A response whose userId does not match the current room id is
                            // ignored and leaves star mode as it was.
                            if (userId == RoomState.getRoomId()) {
                                long ttl = result.getData().getTTL();
                                // Example: ttl 30 sets star mode and the SHUT_UP event carries 30;
                                // ttl 0 or less goes to the else branch.
                                if (ttl > 0) {
                                    RoomState.setStarMode(true);
                                    EventBus.getInstance().post(EventType.SHUT_UP, ttl);
                                } else {
                                    // 禁言时间解除
                                    if (RoomState.isStarMode() && showOnce) {
                                        ToastUtils.showToastRes(AppResources.string.shut_up_recovered, 1);
                                        EventBus.getInstance().post(EventType.RECOVER_SHUT_UP);
                                    }
                                    // Cleared on every non-positive ttl, so the recovery toast and
                                    // event fire only on the first such response after a positive
                                    // one, and only when showOnce is true.
                                    RoomState.setStarMode(false);
                                }
                            }
                        }

                        // A failed query leaves star mode unchanged.
                        @Override
                        public void onFailure(BaseResult baseResult) {

                        }
                    });
        }
    }

    /**
     * 发送迎宾问候
     * 
     * @param context
     */
    public static void sendGreetingMessage(Context context) {
        // getStarInfo must be non-null here. The greeting is skipped when the stored info belongs
        // to another star id or has no greetings text.
        StarInfoResult result = RoomState.getStarInfo();
        if (result.getData().getUser().getId() != RoomState.getStarId()
                || result.getData().getRoom().getGreetings() == null) {
            return;
        }

        Message.ReceiveModel msg1 = new Message.ReceiveModel();
        // The level comes from the star's total coin spend through LevelUtil; the same value is
        // used for the message and for both lists.
        long level = LevelUtil.getLevelInfo(result.getData().getUser().getFinance().getCoinSpendTotal()).getLevel();
        msg1.setLevel(level);

        Message.From msg1_from = new Message.From();
        msg1_from.setNickName(result.getData().getUser().getNickName());
        msg1_from.setId(result.getData().getUser().getId());
        msg1_from.setVipType(result.getData().getUser().getVipType());
        msg1.setFrom(msg1_from);

        // 更新广播和礼物列表中的等级
        for (Message.To t : RoomState.getBroadcastList()) {
            // The loop breaks at the first match, so only the first entry with the star's id in
            // each list is updated.
            if (t.getId() == result.getData().getUser().getId()) {
                t.setLevel(level);
                break;
            }
        }
        for (Message.To t : RoomState.getGiftList()) {
            if (t.getId() == result.getData().getUser().getId()) {
                t.setLevel(level);
                break;
            }
        }

        // 私聊发给当前用户，未登录时 id 为 0
        Message.To msg1_to = new Message.To();
        msg1_to.setNickName(context.getString(AppResources.string.greeting_to_nickname));
        // A logged-out viewer is addressed with id 0.
        if (AccountUtils.isLoggedIn()) {
            msg1_to.setId(UserSession.getUserInfo().getData().getId());
        } else {
            msg1_to.setId(0);
        }
        msg1_to.setPrivate(true);
        msg1.setTo(msg1_to);

        // 去掉 redirectUrl 及其之后的内容
        String msg_content = result.getData().getRoom().getGreetings();
        // Example: "Welcome! redirectUrl=x" becomes "Welcome! "; text without the marker is kept
        // whole.
        int k = msg_content.indexOf("redirectUrl");
        if (k >= 0) {
            msg_content = msg_content.substring(0, k);
        }
        msg1.setContent(msg_content);

        msg1.setRoomId(result.getData().getUser().getStar().getRoomId());

        // Exceptions from building or handling the message are printed and swallowed, so callers
        // never see them.
        try {
            LocalMessageHandler.handleMessage(context, JsonUtils.toJson(msg1), true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 判断进场消息是否需要显示进场特效
     * 
     * @param context
     * @param msg
     * @return
     */
    public static boolean isEnterEffectNeeded(Context context, JSONObject msg) {
        // optJSONObject returns null when "data_d" is absent, so the message must contain it or
        // the next read throws.
        JSONObject data_d = msg.optJSONObject("data_d");

        // 是否本人
        long fromId = data_d.optLong("_id");
        long fromSpend = data_d.optLong("spend");
        boolean isMe = AccountUtils.isLoggedIn()
                && (fromId == UserSession.getUserInfo().getData().getId());
        // isRich gates the whole result: when fromId is not above 1024000 the method returns false
        // whatever the other flags are.
        boolean isRich = fromId > 1024000;
        // 是否VIP
        boolean isVip = data_d.optInt("vip") == 1 || data_d.optInt("vip") == 2;
        // 是否有坐骑
        boolean beenCar = data_d.optLong("car") > 0;
        // 直播间排名
        int userRank = RoomState.getRank();
        // 用户等级
        long userLevel = LevelUtil.getLevelInfo(fromSpend).getLevel();
        // 直播间排名与等级的对应配置
        int[] rankConfigs = context.getResources().getIntArray(
                AppResources.array.enter_effect_rank_thresholds);
        // levelConfigs is indexed with the same i as rankConfigs, so it must be at least as long.
        int[] levelConfigs = context.getResources().getIntArray(
                AppResources.array.enter_effect_level_thresholds);
        boolean bNeed = false;
        // 从高到低找到排名超过的第一档（不含第 0 档），再比较用户等级
        for (int i = rankConfigs.length - 1; i > 0; --i) {
            // Example: rankConfigs {0, 3, 10}, levelConfigs {0, 5, 10}, rank 5: i=2 skips since 5
            // <= 10, i=1 stops since 5 > 3, so bNeed is level >= 5. A rank at or below
            // rankConfigs[1] leaves bNeed false.
            if (userRank <= rankConfigs[i]) {
                continue;
            } else {
                bNeed = (userLevel >= levelConfigs[i]);
                break;
            }
        }
        // Being the viewer, a VIP, owning a car or passing the rank-level check each suffices once
        // isRich holds.
        return (isRich && (isMe || isVip || beenCar || bNeed));
    }
}
