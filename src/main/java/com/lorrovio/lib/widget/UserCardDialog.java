/*
 * Shows a profile card for one user in a live room and offers actions on that user. The three
 * show*User methods map their own result types into a ChatUserInfo, pass it to showUserInfo and
 * then request badges asynchronously with loadBadges. showUserInfo checks the session, the room
 * audience and that the user is not the viewer, stores the user, fills the name, avatar, level,
 * VIP and family views and the mute entry, then shows the dialog. onClick reads currentUser, so it
 * relies on showUserInfo having passed its checks, and every click ends by dismissing the dialog.
 */
package com.lorrovio.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ChatTargetUtils;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.ActiveRankResult;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Family;
import com.lorrovio.lib.model.RankSpendResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.lib.widget.dialog.MuteDialog;
import com.lorrovio.lib.widget.label.Labels;
import com.lorrovio.sdk.request.BaseResult;

import java.util.List;

public final class UserCardDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set only by showUserInfo once its checks pass; showUserInfo is public, so one dialog
     * instance can be filled for different users in turn.
     */
    private ChatUserInfo currentUser;

    /**
     * All six action views share this dialog as listener and onClick tells them apart by view id.
     */
    public UserCardDialog(Context context) {
        super(context, AppResources.layout.user_card_dialog);
        findViewById(AppResources.id.user_zone).setOnClickListener(this);
        findViewById(AppResources.id.public_chat).setOnClickListener(this);
        findViewById(AppResources.id.private_chat).setOnClickListener(this);
        findViewById(AppResources.id.send_gift).setOnClickListener(this);
        findViewById(AppResources.id.family).setOnClickListener(this);
        findViewById(AppResources.id.mute).setOnClickListener(this);
    }

    /**
     * Requests badges for userId and on success refills badge_row with up to five 20dp square
     * images spaced 10dp apart; awarded badges load the small picture, the rest the grey picture,
     * with default_badge as placeholder. On failure the row is left as it was.
     */
    private void loadBadges(long userId) {
        UserApi.getUserBadge(userId).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                UserBadgeResult badgeResult = (UserBadgeResult) result;
                if (badgeResult != null) {
                    List<UserBadgeResult.Data> datas = badgeResult.getDataList();
                    int left = DisplayUtils.dpToPx(10);
                    int size = DisplayUtils.dpToPx(20);
                    // Example: eight badges returned give five images, three give three.
                    int badgeCount = Math.min(datas.size(), 5);
                    TableRow tableRow = (TableRow) findViewById(AppResources.id.badge_row);
                    // Clearing first keeps repeated calls from stacking badges left from an
                    // earlier user.
                    tableRow.removeAllViews();
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(size, size);
                    for (int i = 0; i < badgeCount; i++) {
                        ImageView img = new ImageView(getContext());
                        if (datas.get(i).ismAward()) {
                            ImageLoader.loadImage(img, datas.get(i).getmSmallPic(), size, size,
                                    AppResources.drawable.default_badge);
                        } else {
                            ImageLoader.loadImage(img, datas.get(i).getmGreyPic(), size, size,
                                    AppResources.drawable.default_badge);
                        }
                        img.invalidate();

                        lp.setMargins(0, 0, left, 0);
                        ((TableRow) findViewById(AppResources.id.badge_row)).addView(img, lp);
                    }
                    findViewById(AppResources.id.badge_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clicks on the badge area are consumed without further action
                        }
                    });
                }
            }

            @Override
            public void onFailure(BaseResult result) {
            }
        });
    }

    /**
     * 显示活跃榜用户的信息
     */
    public void showActiveRankUser(ActiveRankResult.Data user) {
        ChatUserInfo userInfo = new ChatUserInfo();
        userInfo.setId(user.getId());
        userInfo.setName(user.getNickname());
        userInfo.setVipType(user.getVipType());
        userInfo.setType(user.getPriv());
        // The level is derived from the total coin spend through LevelUtil, not read from a level
        // field.
        userInfo.setLevel(LevelUtil.getLevelInfo(user.getFinance().getCoinSpendTotal()).getLevel());
        userInfo.setUserPic(user.getPic());
        showUserInfo(userInfo);

        loadBadges(user.getId());
    }

    /**
     * 显示观众
     */
    public void showAudienceUser(com.lorrovio.lib.model.AudienceResult.User user) {
        ChatUserInfo userInfo = new ChatUserInfo();
        userInfo.setId(user.getId());
        userInfo.setName(user.getNickName());
        userInfo.setVipType(user.getVipType());
        userInfo.setType(user.getType());
        userInfo.setLevel(LevelUtil.getLevelInfo(user.getFinance().getCoinSpendTotal()).getLevel());
        // Of the three mappings only this one copies the family, so users opened from the rank
        // lists get the family entry hidden.
        userInfo.setFamily(user.getFamily());
        userInfo.setUserPic(user.getPicUrl());
        showUserInfo(userInfo);

        loadBadges(user.getId());
    }

    /**
     * Returns without showing anything when the id is 0, when there is no session (a message
     * dialog appears), when the room audience is missing, or when the user is the viewer (a toast
     * each).
     */
    public void showUserInfo(ChatUserInfo user) {
        if (user.getId() == 0) {
            return;
        }

        UserInfoResult userInfoResult = UserSession.getUserInfo();
        if (userInfoResult == null) {
            AppHelper.showMessageDialog(getContext(), Labels.getConfirm(), Labels.getCancel(),
                    Labels.getTip());
            return;
        }
        AudienceResult temp = RoomState.getAudienceResult();
        if (temp == null) {
            ToastUtils.showToastRes(AppResources.string.audience_unavailable, Toast.LENGTH_SHORT);
            return;
        } else {
            if (userInfoResult.getData().getId() == user.getId()) {
                ToastUtils.showToastRes(AppResources.string.self_selected, Toast.LENGTH_SHORT);
                return;
            }
        }

        currentUser = user;

        // Visibility is set both ways because the dialog keeps its views between users.
        if (user.getFamily() == null) {
            findViewById(AppResources.id.family).setVisibility(View.GONE);
        } else {
            findViewById(AppResources.id.family).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(AppResources.id.user_name)).setText(user.getName());

        // decide whether the mute entry is offered for this user
        boolean normalUser = false;
        // Both roles come from comparing an id with the room's star id and the current audience;
        // the target's role is stored on the user so onClick can branch on it.
        int myRole = ChatTargetUtils.getAudienceRole(userInfoResult.getData().getId(),
                RoomState.getStarId(), temp);
        int targetRole = ChatTargetUtils.getAudienceRole(user.getId(), RoomState.getStarId(), temp);
        user.setUserType(targetRole);
        // Mute is offered for viewer role 1 only if the viewer is a super VIP and the target has
        // neither role 2 nor 3 nor super VIP, for viewer role 2 only if the target has neither
        // role 2 nor 3 and no VIP, and for any other viewer role always; e.g. viewer role 2 and a
        // COMMON_VIP target hides it.
        if (myRole == 1) {
            if (UserSession.getUserInfo().getData().getVipType() == Protocol.VipLevel.SUPER_VIP &&
                    targetRole != 2 &&
                    targetRole != 3 &&
                    user.getVipType() != Protocol.VipLevel.SUPER_VIP) {
                normalUser = true;
            }
        } else if (myRole == 2) {
            if (targetRole != 2 &&
                    targetRole != 3 &&
                    user.getVipType() == Protocol.VipLevel.NONE) {
                normalUser = true;
            }
        } else {
            normalUser = true;
        }
        if (!normalUser) {
            findViewById(AppResources.id.mute).setVisibility(View.GONE);
            findViewById(AppResources.id.mute_divider).setVisibility(View.GONE);
        } else {
            findViewById(AppResources.id.mute).setVisibility(View.VISIBLE);
            findViewById(AppResources.id.mute_divider).setVisibility(View.VISIBLE);
        }
        // Role 3 takes the room's star avatar; other users take the picture from the previous
        // audience list when their id appears there, the last match winning, and otherwise keep
        // the picture the caller set.
        if (targetRole == 3) {
            user.setUserPic(RoomState.getStarAvatar());
        } else {
            AudienceResult result = RoomState.getPreviousAudience();
            if (result != null) {
                List<AudienceResult.User> users = result.getData().getUsers();
                if (users != null) {
                    for (AudienceResult.User tmp : users) {
                        if (tmp.getId() == user.getId()) {
                            user.setUserPic(tmp.getPicUrl());
                        }
                    }
                }
            }
        }
        ImageView userPic = (ImageView) findViewById(AppResources.id.user_avatar);
        String picUrl = user.getUserPic();
        // The image is loaded at the avatar view's positive layout-params width and height, each
        // falling back to 42dp.
        int defaultWidth = DisplayUtils.dpToPx(42);
        ViewGroup.LayoutParams lp = userPic.getLayoutParams();
        int width = (lp == null || lp.width <= 0) ? defaultWidth : lp.width;
        int defaultHeight = DisplayUtils.dpToPx(42);
        lp = userPic.getLayoutParams();
        int height = (lp == null || lp.height <= 0) ? defaultHeight : lp.height;
        ImageLoader.loadImage(userPic, picUrl, width, height, AppResources.drawable.default_avatar);

        // star_badge gets the star-level badge only for role 3 and is hidden otherwise; the level
        // icon is set in both branches from the level cast to int.
        if (targetRole == 3) {
            ((ImageView) findViewById(AppResources.id.star_badge)).setImageResource(LevelUtil.getBadgeIcon(RoomState
                    .getStarLevel()));
            ((ImageView) findViewById(AppResources.id.user_level)).setImageResource(LevelUtil.getLevelIcon((int) user
                    .getLevel()));
        } else {
            findViewById(AppResources.id.star_badge).setVisibility(View.GONE);
            ((ImageView) findViewById(AppResources.id.user_level)).setImageResource(LevelUtil.getLevelIcon((int) user
                    .getLevel()));
        }

        // NONE hides vip_icon, while each of the three VIP kinds sets its own drawable.
        if (user.getVipType() == Protocol.VipLevel.NONE) {
            findViewById(AppResources.id.vip_icon).setVisibility(View.GONE);
        } else if (user.getVipType() == Protocol.VipLevel.COMMON_VIP) {
            ((ImageView) findViewById(AppResources.id.vip_icon)).setImageResource(AppResources.drawable.vip_common);
        } else if (user.getVipType() == Protocol.VipLevel.SUPER_VIP) {
            ((ImageView) findViewById(AppResources.id.vip_icon)).setImageResource(AppResources.drawable.vip_super);
        } else if (user.getVipType() == Protocol.VipLevel.TRIAL_VIP) {
            ((ImageView) findViewById(AppResources.id.vip_icon)).setImageResource(AppResources.drawable.vip_trial);
        }

        show();
    }

    public void showRankSpendUser(RankSpendResult.Data user) {
        ChatUserInfo userInfo = new ChatUserInfo();
        userInfo.setId(user.getId());
        userInfo.setName(user.getNickName());
        userInfo.setVipType(user.getVipType());
        userInfo.setType(user.getType());
        userInfo.setLevel(LevelUtil.getLevelInfo(user.getFinance().getCoinSpendTotal()).getLevel());
        userInfo.setUserPic(user.getPicUrl());
        showUserInfo(userInfo);

        loadBadges(user.getId());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to dismiss, so any action closes the card.
        int id = v.getId();
        if (id == AppResources.id.user_zone) {
            // Role 3 opens the star zone with the room details from RoomState; other roles open
            // the other-user zone with only the user id. Each activity class is resolved at
            // runtime from two candidate names.
            if (currentUser.getUserType() == 3) {
                Class<?> clazz = AppHelper.findAppClass("com.quaberia.xiuchang.activity.StarZoneActivity",
                        "com.quaberia.xiuchang_hd.ui.StarZoneActivity");
                Intent intent = new Intent(getContext(), clazz);
                intent.putExtra("is_live", RoomState.isLive());
                intent.putExtra("room_id", RoomState.getRoomId());
                intent.putExtra("star_nick_name", RoomState.getStarNickName());
                intent.putExtra("star_level", RoomState.getStarLevel());
                intent.putExtra("star_id", RoomState.getStarId());
                intent.putExtra("is_view_star_zone", true);
                intent.putExtra("is_from_live_room", true);
                getContext().startActivity(intent);
            } else {
                Class<?> clazz = AppHelper.findAppClass(
                        "com.quaberia.xiuchang.activity.OtherUserZoneActivity",
                        "com.quaberia.xiuchang_hd.ui.OtherUserZoneActivity");
                Intent intent = new Intent(getContext(), clazz);
                intent.putExtra("other_user_id", currentUser.getId());
                getContext().startActivity(intent);
            }

        } else if (id == AppResources.id.public_chat) {
            // Public chat and gift selection are only posted on the EventBus with currentUser as
            // payload; handling happens in the subscribers.
            EventBus.getInstance().post(EventType.PUBLIC_MESSAGE, currentUser);

        } else if (id == AppResources.id.private_chat) {
            // The private-message event is posted only if the coin check passes; the dialog closes
            // either way.
            boolean hasEnoughCoins = ChatTargetUtils.hasEnoughCoins(true, getContext());
            if (hasEnoughCoins) {
                EventBus.getInstance().post(EventType.PRIVATE_MESSAGE, currentUser);
            }
        } else if (id == AppResources.id.send_gift) {
            EventBus.getInstance().post(EventType.SELECT_SEND_GIFT, currentUser);
        } else if (id == AppResources.id.family) {
            // Opens family details only when the user has a family and the activity class
            // resolved; otherwise the click just closes the card.
            if (currentUser.getFamily() != null) {
                Class<?> clazz = AppHelper.findAppClass(
                        "com.quaberia.xiuchang.activity.FamilyDetailsActivity",
                        "com.quaberia.xiuchang_hd.ui.FamilyDetailsActivity");

                if (clazz != null) {
                    Family family = currentUser.getFamily();
                    Intent intent = new Intent(getContext(), clazz);
                    intent.putExtra("family_id", family.getFamilyId());
                    intent.putExtra("family_name", family.getFamilyName());
                    intent.putExtra("family_create_date", family.getTimeStamp());
                    intent.putExtra("family_badge_name", family.getBadgeName());
                    getContext().startActivity(intent);
                }
            }

        } else if (id == AppResources.id.mute) {
            new MuteDialog(getContext(), currentUser).show();
        }
        dismiss();
    }
}
