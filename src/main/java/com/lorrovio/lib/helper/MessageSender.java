/*
 * Builds, checks and sends chat messages for the current room. sendText is the main path: it masks
 * cached sensitive words, builds the payload with createSendModel, sends it with sendMessage,
 * stamps lastSendTime, records a whisper on the server when the RoomState.isMuted flag and a
 * target are both set, and then calls SyncHelper.reloadAll. checkSendable is a separate gate that
 * reads the same RoomState values and lastSendTime, shows a toast or recharge dialog, and returns
 * false when a rule fails. sendText never calls it, so the checks apply only if the caller runs
 * checkSendable first.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.JsonUtils;
import com.lorrovio.sdk.util.StringUtils;

public final class MessageSender {
    /**
     * Fills a SendModel with the text, an optional voice and the sender's level. The target is
     * attached only when to and its nickname are non-null. In that case the private flag is set on
     * the passed-in object itself, and for private sends userId becomes the target's id.
     * UserSession.getUserInfo() must return a user with finance data.
     */
    public static Message.SendModel createSendModel(Message.To to, String msg, Message.SendModel.Msg.Voice voice, boolean isPrivate) {
        Message.SendModel model = new Message.SendModel();
        model.setMsg(new Message.SendModel.Msg());
        model.getMsg().setContent(msg);

        UserInfoResult user = UserSession.getUserInfo();
        long levelCost = user.getData().getFinance().getCoinSpendTotal();
        // The level comes from the user's total coin spend, not from a stored level.
        LevelUtil.LevelInfo levelInfo = LevelUtil.getLevelInfo(levelCost);

        long level = levelInfo.getLevel();
        model.getMsg().setLevel(level);

        if (to != null && to.getNickName() != null) {
            to.setPrivate(isPrivate);
            model.getMsg().setTo(to);
            if (isPrivate) {
                model.setUserId(to.getId());
            }
        }

        model.getMsg().setVoice(voice);
        return model;
    }

    /**
     * Maps a length limit to a prompt: 30 opens the recharge dialog, and 50, 70 and 100 show
     * toasts. Any other value shows nothing.
     */
    public static void showSendLimitTip(Context context, int maxLevel) {
        switch (maxLevel) {
            case 30:
                showUpgradeDialog(context, AppResources.string.guest_cant_ban);
                break;
            case 50:
                ToastUtils.showToastRes(AppResources.string.chat_max_content_length_1, 0);
                break;
            case 70:
                ToastUtils.showToastRes(AppResources.string.chat_max_content_length_2, 0);
                break;
            case 100:
                ToastUtils.showToastRes(AppResources.string.chat_max_content_length_3, 0);
                break;
        }
    }

    /**
     * Serializes the model to JSON and writes it to the room connection. For a whisper it also
     * builds a ReceiveModel with the current user as sender and passes it to LocalMessageHandler,
     * which echoes the message locally.
     */
    public static void sendMessage(Context context, final Message.SendModel model, boolean isWhisper) {
        try {
            Message.To to = model.getMsg().getTo();
            String json = JsonUtils.toJson(model);
            RoomState.getConnection().send(json);
            com.umeng.a.c.b(context, "key_liveroom_send_message_click", "发送次数");
            if (isWhisper) {
                UserInfoResult userInfo = UserSession.getUserInfo();
                Message.ReceiveModel msg = new Message.ReceiveModel();
                Message.From from = new Message.From();
                from.setNickName(userInfo.getData().getNickName());
                from.setId(userInfo.getData().getId());
                msg.setFrom(from);

                // A new To is built, so the echoed copy is marked private without changing the
                // target inside the sent model.
                Message.To to1 = new Message.To();
                to1.setNickName(to.getNickName());
                to1.setId(to.getId());
                to1.setPrivate(true);
                to1.setLevel(to.getLevel());
                msg.setTo(to1);
                msg.setContent(model.getMsg().getContent());
                msg.setRoomId(RoomState.getRoomId());
                msg.setLevel(model.getMsg().getLevel());
                LocalMessageHandler.handleMessage(context, JsonUtils.toJson(msg), isWhisper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in this order: empty text, muted with no target, star mode, length limit,
     * then coins and send interval. The first one that fails shows its prompt and returns false.
     */
    public static boolean checkSendable(Context context, String data) {
        boolean private_ = RoomState.isMuted();
        Message.To to = RoomState.getCurrentTo();
        Boolean mode = RoomState.isStarMode();
        if (StringUtils.isEmpty(data)) {
            ToastUtils.showToastRes(AppResources.string.live_chat_content_no_empty, 0);
            return false;
        }
        if (to == null && private_) {
            ToastUtils.showToastText(context.getString(AppResources.string.guest_cant_send_public_message), 0);
            return false;
        }

        if (mode) {
            ToastUtils.showToastText(context.getString(AppResources.string.live_no_wisper), 0);
            return false;
        }
        UserInfoResult userInfo = UserSession.getUserInfo();
        // With no user, the coin spend is treated as 0 and the VIP type as NONE.
        long levelCost = userInfo != null ? userInfo.getData().getFinance().getCoinSpendTotal() : 0;
        LevelUtil.VipLevelInfo levelInfo = LevelUtil.getLevelInfoForVip(levelCost, userInfo != null ? userInfo.getData().getVipType() : Protocol.VipLevel.NONE);
        int maxLevel = levelInfo.getMaxLevel();

        // For example, with a maxLevel of 50, 51 characters fail here and showSendLimitTip(50)
        // shows chat_max_content_length_1.
        if (data.length() > maxLevel) {
            showSendLimitTip(context, maxLevel);
            return false;
        }

        // When the coin check passes, the interval check is skipped. When muted and short of
        // coins, this returns false without showing any prompt here.
        if (!ChatTargetUtils.hasEnoughCoins(private_, context)) {
            if (private_) {
                return false;
            }

            long nextNeedCoin = levelInfo.getNextLevelCoins();
            long currTime = System.currentTimeMillis();
            long sendTimeSpan = currTime - lastSendTime;
            // Minimum interval (ms) between two messages for this level
            if (sendTimeSpan < nextNeedCoin) {
                // For example, with a value of 5000 and a last send 3000 ms ago, 3000 < 5000, so
                // chat_limit_in_time_1 is shown. A value outside these cases returns false
                // silently.
                switch (levelInfo.getNextLevelCoins()) {
                    case 30000:
                        showUpgradeDialog(context, AppResources.string.chat_limit_in_time_3);
                        break;
                    case 2000:
                        ToastUtils.showToastRes(AppResources.string.chat_limit_in_time_0, 0);
                        break;
                    case 5000:
                        ToastUtils.showToastRes(AppResources.string.chat_limit_in_time_1, 0);
                        break;
                    case 10000:
                        ToastUtils.showToastRes(AppResources.string.chat_limit_in_time_2, 0);
                        break;
                }
                return false;
            }
        }

        return true;
    }

    /**
     * The confirm button opens the recharge screen from the same context the dialog was shown in.
     */
    private static void showUpgradeDialog(final Context context, int LevelLimitTip) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setDetailText(LevelLimitTip);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openRecharge(context);
            }
        });
        dialog.setConfirmText(context.getString(AppResources.string.go_recharge));
        dialog.show();
    }

    public static void sendText(Context context, String data) {
        Message.To to = RoomState.getCurrentTo();
        boolean private_ = RoomState.isMuted();
        long roomId = RoomState.getRoomId();
        StringBuilder sb = new StringBuilder(data);

        // Mask the first occurrence of each sensitive word
        String[] sensitiveWords = (String[]) CacheManager.getAppCache().get("sensitive_word");
        if (sensitiveWords != null) {
            for (String word : sensitiveWords) {
                int index = sb.indexOf(word);
                if (index != -1) {
                    sb.replace(index, index + word.length(), "***");
                }
            }
        }

        Message.SendModel sendModel = createSendModel(to, sb.toString(), null, private_);
        if (sendModel != null) {
            sendMessage(context, sendModel, private_);

            // This timestamp is taken after sending and is what checkSendable measures the
            // interval from.
            lastSendTime = System.currentTimeMillis();

            // Record the whisper on the server
            if (private_ && to != null) {
                String accessToken = UserSession.getAccessToken();
                long toId = to.getId();
                // The request carries the masked text. Both callbacks are empty, so its outcome is
                // not acted on.
                new com.lorrovio.sdk.request.RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "whisper/add")
                        .add("access_token", accessToken)
                        .add("to_id", toId)
                        .add("room_id", roomId)
                        .add("from", AppEnvironment.RequestParams.getAppCode())
                        .add("msg", sb.toString())
                        .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                        .execute(new ResultCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                            }

                            @Override
                            public void onFailure(BaseResult result) {
                            }
                        });
            }

            SyncHelper.reloadAll();
        }
    }

    /**
     * Starts at 0, so the first send after class load sees a span of the whole current epoch time
     * and passes the interval check.
     */
    private static long lastSendTime;
}
