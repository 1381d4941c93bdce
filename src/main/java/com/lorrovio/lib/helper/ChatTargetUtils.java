/*
 * Helpers for choosing chat targets and checking eligibility. They give a user's role in a star's
 * room, turn a selected user into a recipient entry, and check whether the current user's spending
 * has reached the required level. getChatTarget reads the logged-in user from UserSession and
 * refuses to chat with oneself. Otherwise it calls upsertTo, which uses findTo to reuse or append
 * an entry in the caller's recipient list. The list is changed in place, so every caller holding
 * it sees the update.
 */
package com.lorrovio.lib.helper;

import android.content.Context;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.UserInfoResult;

import java.util.List;

public final class ChatTargetUtils {

    // 3: the star, 2: listed in the audience result, 1: anyone else
    public static int getAudienceRole(long userId, long starId, AudienceResult audienceResult) {
        // The star check runs first, so a star who is also in the audience list gets 3. A null
        // result skips the scan.
        if (userId == starId) {
            return 3;
        }
        if (audienceResult != null) {
            for (AudienceResult.User user : audienceResult.getData().getUsers()) {
                if (user.getId() == userId) {
                    return 2;
                }
            }
        }
        return 1;
    }

    public static Message.To getChatTarget(ChatUserInfo userInfo, List<Message.To> chatTos) {
        Message.To chatTo = null;
        long userId2 = UserSession.getUserInfo().getData().getId();
        // An id of 0 returns null with no toast. Chatting with oneself also returns null but shows
        // a toast.
        if (userInfo.getId() != 0) {
            if (userInfo.getId() == userId2) {
                ToastUtils.showToastRes(AppResources.string.cannot_chat_with_self, 0);
            } else {
                chatTo = upsertTo(chatTos, userInfo.getId(), userInfo.getName(), userInfo
                        .getVipType(), userInfo.getType(), userInfo.getLevel());
            }
        }
        return chatTo;
    }

    public static Message.To findTo(List<Message.To> chatTos, long userId) {
        for (Message.To to : chatTos) {
            if (to.getId() == userId) {
                return to;
            }
        }
        return null;
    }

    public static Message.To upsertTo(List<Message.To> chatTos, long userId,
            String targetNickName, VipLevel vipType, int type, long level) {
        // Entries match by id only. An existing entry is overwritten with the new name, VIP type,
        // type and level, so selecting the same user again never adds a duplicate.
        Message.To chatTo = findTo(chatTos, userId);
        if (null == chatTo) {
            chatTo = new Message.To();
            chatTos.add(chatTo);
        }
        chatTo.setId(userId);
        chatTo.setNickName(targetNickName);
        chatTo.setVipType(vipType);
        chatTo.setType(type);
        chatTo.setLevel(level);
        return chatTo;
    }

    public static boolean hasEnoughCoins(boolean showToast, Context contexts) {
        long coinSpentTotal = 0;
        UserInfoResult userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            coinSpentTotal = userInfo.getData().getFinance().getCoinSpendTotal();
        }
        // A logged-out user counts as zero coins spent. Such a user passes only if the level info
        // for 0 reports reached.
        if (!LevelUtil.getLevelInfo(coinSpentTotal).isReached()) {
            if (showToast) {
                ToastUtils.showToastText(String.format(contexts.getString(AppResources.string.level_not_enough)), 0);
            }
            return false;
        }

        return true;
    }
}
