/*
 * Builds the chat line shown when a user enters the room: a prefix from the inherited buildPrefix,
 * the nickname as a clickable user span, the user's mount and a fixed level text. Fields come from
 * the enter-room model and keep zero or empty defaults when it is null. A hiding flag of 1 shows a
 * placeholder name with no user span and no mount. Mount data comes from the cached "MountMall"
 * list through findMountItem. When its picture is not yet available, the name is drawn as colored
 * text and the adapter is refreshed once the picture loads.
 */
package com.lorrovio.lib.widget.chat.message;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.widget.chat.span.UserSpan;
import com.lorrovio.sdk.image.ImageCallbackHolder;

import java.util.List;

public final class EnterRoomMessage extends SpannableMessageText {

    public EnterRoomMessage(Message.EnterRoomModel enterRoom, TextView targetView, final BaseAdapter adapter) {
        super(targetView.getContext());

        long userId = 0;
        String userName = "";
        int vipLevelId = 0;
        long level = 0;
        long mount = 0;
        int userType = 0;

        int vipHidingFlag = 0;

        if (enterRoom != null) {
            Message.EnterRoomModel.Data data = enterRoom.getData();
            userId = data.getUserId();
            userName = AppHelper.stripHtml(data.getNickName());
            vipLevelId = data.getVip();
            userType = data.getUserType();
            mount = data.getMountId();
            vipHidingFlag = data.getVipHidingFlag();
            level = LevelUtil.getWealthLevelInfo(data.getSpend()).getLevel();
        }

        VipLevel vipLevel = VipLevel.NONE;
        // The last VIP level whose value equals the id wins; an id with no match stays NONE.
        for (VipLevel v : VipLevel.values()) if (v.getValue() == vipLevelId) vipLevel = v;

        // Built before the name is swapped, so the info keeps the real nickname even when the line
        // shows the placeholder.
        ChatUserInfo userInfo = new ChatUserInfo(userId, userName, vipLevel, userType, 0L, vipHidingFlag == 1);

        if (vipHidingFlag == 1) userName = context.getString(AppResources.string.hidden_vip_nickname);

        // The mount text is later inserted just after the two spaces, at name length + 2; a 3-char
        // name puts it at index 5, before the level text.
        SpannableStringBuilder enterBuilder = new SpannableStringBuilder(userName + "  " + levelText);

        int left = 0;
        int right = left + userName.length();
        // A VIP id of 2 picks the super-VIP color.
        if (!userInfo.isVipHiding()) enterBuilder.setSpan(new UserSpan(context, vipLevelId == 2 ? colorSuperVip : colorHighlight, userInfo), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = enterBuilder.length();
        // The mount text is later inserted inside this default-color span, which widens it.
        enterBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!userInfo.isVipHiding()) {
            SpannableStringBuilder mountBuilder = new SpannableStringBuilder("");
            if (mount == 0) {
                mountBuilder.insert(0, noMountText);
                mountBuilder.setSpan(new ForegroundColorSpan(colorDefault), noMountText.length(), mountBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (CacheManager.getAppCache().contains("MountMall")) {
                // 座驾
                final MountItemInfo mountInfo = findMountItem(mount);
                if (mountInfo != null && mountInfo.name != null && mountInfo.picUrl != null) {
                    String tmp_mountPrefix = mountPrefix;
                    if (mountInfo.name.equals(context.getString(AppResources.string.special_mount_name))) tmp_mountPrefix = context.getString(AppResources.string.special_mount_prefix);

                    mountBuilder.insert(0, tmp_mountPrefix + mountInfo.name);
                    // When getBitmap returns null, the mount name is drawn in the mount color and
                    // loadBitmap is started.
                    Bitmap bmp = CacheManager.getSdkCache().getBitmap(mountInfo.picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    if (bmp != null) {
                        mountBuilder.setSpan(new ImageSpan(context, bmp), tmp_mountPrefix.length(), mountBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        mountBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.color.chat_mount_name)), tmp_mountPrefix.length(), mountBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The callback only refreshes the adapter; this message keeps the
                        // colored-text span it was built with.
                        CacheManager.getSdkCache().loadBitmap(mountInfo.picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCallbackHolder.ImageLoadListener() {
                            @Override
                            public final void onImageLoaded(String url, Bitmap bitmap) {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            enterBuilder.insert(userName.length() + 2, mountBuilder);
        }

        // The prefix goes in last, at index 0, so every offset above could be counted from the
        // name at 0. The insert shifts all those spans right.
        enterBuilder.insert(0, buildPrefix(level, userType, vipLevel, userId));

        this.content = enterBuilder;
    }

    /**
     * Returns the name and picture URL of the first mount in the cached "MountMall" list with this
     * id, or null if no mount matches. The caller checks the key first, and the cast expects a
     * MountListResult there.
     */
    private MountItemInfo findMountItem(long id) {
        MountItemInfo info = null;

        MountListResult mountConfig = (MountListResult) CacheManager.getAppCache().get("MountMall");
        List<MountListResult.MountItem> mountList = mountConfig.getDataList();
        for (MountListResult.MountItem item : mountList) {
            if (item.getId() == id) {
                info = new MountItemInfo();
                info.name = item.getName();
                info.picUrl = item.getPicUrl();
                break;
            }
        }

        return info;
    }

    private final class MountItemInfo {
        private String name;
        private String picUrl;
    }

}
