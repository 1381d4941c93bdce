/*
 * Builds the live room's pop-up menu and handles a tap on any of its entries. The constructor
 * chooses one of three sets of titles, icons and LiveMenuItem values, based on
 * RoomState.isFromUc() and then on login state, and fills the inherited list with them. It also
 * registers this object as the list's selection listener. onValueSelected casts the chosen object
 * back to a LiveMenuItem and branches on it. Each branch opens an activity or dialog, or shows a
 * login or message prompt. After every selection, including unhandled ones, it posts
 * CLOSE_LIVE_MENU on the EventBus.
 */
package com.quaberia.xiuchang.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.AdviseActivity;
import com.quaberia.xiuchang.activity.FansListActivity;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.activity.MountMallActivity;
import com.quaberia.xiuchang.activity.SendBroadcastActivity;
import com.quaberia.xiuchang.activity.SettingsActivity;
import com.quaberia.xiuchang.activity.SongOrderActivity;
import com.quaberia.xiuchang.activity.UserZoneActivity;
import com.quaberia.xiuchang.activity.WonderGiftActivity;
import com.quaberia.xiuchang.widget.live.menu.LiveMenuItem;
import com.umeng.a.c;
import com.lorrovio.lib.constant.stat.MenuClickLabel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.selector.ListPopupSelector;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.slotgame.SlotGameDialog;
import com.lorrovio.lib.widget.label.Labels;

public final class LiveMenuPopup extends ListPopupSelector<LiveMenuItem> implements OnValueSelectedListener {

    /**
     * Full icon set, used only when RoomState.isFromUc() is true. It is index-aligned with
     * menuItems: position i of each array describes the same entry. Both arrays have 15 entries.
     */
    private static final int[] menuIcons = {
            R.drawable.xml_live_menu_user_center,
            R.drawable.xml_live_menu_recharge,
            R.drawable.xml_star_coin_center,
            R.drawable.xml_slot_icon,
            R.drawable.xml_live_menu_broadcast,
            R.drawable.xml_live_menu_my_star,
            R.drawable.xml_live_menu_fans_list,
            R.drawable.xml_live_menu_wonder_gift,
            R.drawable.xml_live_modify_nickname,
            R.drawable.xml_live_menu_voice,
            R.drawable.xml_live_menu_order_song,
            R.drawable.xml_live_menu_shop,
            R.drawable.xml_live_menu_family,
            R.drawable.xml_live_menu_advice,
            R.drawable.xml_live_menu_exit,
    };

    /**
     * Icons for a logged-in user outside the isFromUc case. The order is nickname, recharge,
     * broadcast, settings, matching loggedInMenuItems entry for entry.
     */
    private static final int[] loggedInMenuIcons = {
            R.drawable.xml_live_modify_nickname,//修改昵称
            R.drawable.xml_live_menu_recharge,//充值中心
            R.drawable.xml_live_menu_broadcast,//小广播
            R.drawable.xml_setting_icon,//设置
    };

    /**
     * Guest icons. This is the logged-in set without the nickname entry, and its 3 entries line up
     * with guestMenuItems.
     */
    private static final int[] guestMenuIcons = {
            R.drawable.xml_live_menu_recharge,//充值中心
            R.drawable.xml_live_menu_broadcast,//小广播
            R.drawable.xml_setting_icon,//设置
    };

    /**
     * The full entry set. LOGOUT, SLOT_GAME, FANS_LIST and the other entries beyond the short sets
     * can only be chosen from this array, while SETTINGS appears only in the two short sets.
     */
    private static final LiveMenuItem[] menuItems = {
            LiveMenuItem.USER_CENTER,
            LiveMenuItem.RECHARGE,
            LiveMenuItem.STAR_COIN_CENTER,
            LiveMenuItem.SLOT_GAME,
            LiveMenuItem.BROADCAST,
            LiveMenuItem.FAVSTARS,
            LiveMenuItem.FANS_LIST,
            LiveMenuItem.WONDER_GIFT,
            LiveMenuItem.MODIFY_NICKNAME,
            LiveMenuItem.VOICE,
            LiveMenuItem.SONG_ORDER,
            LiveMenuItem.SHOP_MALL,
            LiveMenuItem.FAMILY,
            LiveMenuItem.ADVICE,
            LiveMenuItem.LOGOUT
    };

    private static final LiveMenuItem[] loggedInMenuItems = {
            LiveMenuItem.MODIFY_NICKNAME,//修改昵称
            LiveMenuItem.RECHARGE,//充值中心
            LiveMenuItem.BROADCAST,//小广播
            LiveMenuItem.SETTINGS,//设置
    };

    private static final LiveMenuItem[] guestMenuItems = {
            LiveMenuItem.RECHARGE,//充值中心
            LiveMenuItem.BROADCAST,//小广播
            LiveMenuItem.SETTINGS,//设置
    };

    private Context context;

    public LiveMenuPopup(Context context) {
        super(context);
        this.context = context;
        String[] texts;
        int[] icons;
        LiveMenuItem[] items;
        // The isFromUc check comes first. A logged-in user arriving this way therefore gets the
        // 15-entry menu, not the 4-entry logged-in one.
        if (RoomState.isFromUc()) {
            texts = getContentView().getResources().getStringArray(R.array.live_menu_item_titles_from_uc);
            icons = menuIcons;
            items = menuItems;
        } else {
            if (AccountUtils.isLoggedIn()) {
                texts = getContentView().getResources().getStringArray(R.array.live_menu_item_titles);
                icons = loggedInMenuIcons;
                items = loggedInMenuItems;
            } else {
                texts = getContentView().getResources().getStringArray(R.array.live_menu_item_titles_un_login);
                icons = guestMenuIcons;
                items = guestMenuItems;
            }
        }
        // Icons, titles and objects go to the list as separate arrays, so each set must keep the
        // same order in all three. Each string array resource must list its titles in that order
        // too.
        getList().setImageIds(icons);
        getList().setTexts(texts);
        // onValueSelected casts the object it receives to LiveMenuItem, so only LiveMenuItem
        // arrays may be passed here.
        getList().setObjects(items);
        getList().setTextColorList(context.getResources().getColorStateList(R.color.xml_list_item_text_pressed_bg));
        // Without this call, taps on the list reach no handler and the menu never posts its close
        // event.
        getList().setListener(this);
    }

    public final void showAtAnchor(View view) {
        // Shows the popup at the given view, with 150 dp passed through DisplayUtils.dpToPx as the
        // size argument.
        showAt(view, DisplayUtils.dpToPx(150));
    }

    @Override
    public final void onValueSelected(Dialog dialog, PopupWindow popupWindow, int i, String s, String s1, long l, Object o) {
        // A non-LiveMenuItem object throws ClassCastException here. A null object throws
        // NullPointerException at the switch below.
        LiveMenuItem item = (LiveMenuItem) o;
        // Activities and dialogs start from the content view's context, not the context given to
        // the constructor.
        Context context = getContentView().getContext();
        // Room and login state is read once per tap, before the switch, even for entries that use
        // none of it.
        long roomId = RoomState.getRoomId();
        boolean isBroadcast = RoomState.isLive();
        String cdnKey = RoomState.getLiveId2();
        long starId = RoomState.getStarId();
        String starNickName = RoomState.getStarNickName();
        int starLevel = RoomState.getStarLevel();
        boolean isLogin = AccountUtils.isLoggedIn();
        switch (item) {
            case USER_CENTER:
                if (isLogin) {
                    context.startActivity(new Intent(context, UserZoneActivity.class));
                } else {
                    AppHelper.showLoginDialog(context);
                }
                break;

            case RECHARGE:
                // Guests get a message dialog with the error label, not the login dialog that
                // USER_CENTER shows.
                if (isLogin) {
                    AppHelper.openRecharge(context);
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.RECHARGE.getLabel());
                } else {
                    AppHelper.showMessageDialog(context, Labels.getConfirm(), Labels.getCancel(), Labels.getError());
                }
                break;

            case FAVSTARS:
                if (!isLogin) {
                    AppHelper.showLoginDialog(context);
                }
                break;

            case FANS_LIST:
                // Fans list is opened without a login check. SyncHelper.reloadAll() runs after
                // startActivity has been called.
                Intent fansList = new Intent(context, FansListActivity.class);
                fansList.putExtra("room_id", roomId);
                context.startActivity(fansList);
                SyncHelper.reloadAll();
                break;

            case SHOP_MALL:
                Intent shopMall = new Intent(context, MountMallActivity.class);
                // Extra set to true so the mall activity can tell that it was opened from this
                // menu.
                shopMall.putExtra("is_intent_from_live_menu", true);
                context.startActivity(shopMall);
                break;

            case BROADCAST:
                // Only this branch passes room_id on the logged-in path. A guest sees a message
                // dialog with the login label instead.
                if (isLogin) {
                    Intent broadcast = new Intent(context, SendBroadcastActivity.class);
                    broadcast.putExtra("room_id", roomId);
                    context.startActivity(broadcast);
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.BROADCAST.getLabel());
                } else {
                    AppHelper.showMessageDialog(context, Labels.getConfirm(), Labels.getCancel(), Labels.getLogin());
                }
                break;

            case STAR_COIN_CENTER:
                if (isLogin) {

                } else {
                    AppHelper.showLoginDialog(context);
                }
                break;

            case SETTINGS:
                // Settings opens regardless of login state, which is why both short menus include
                // it.
                context.startActivity(new Intent(context, SettingsActivity.class));
                c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.SETTINGS.getLabel());
                break;

            case ADVICE:
                context.startActivity(new Intent(context, AdviseActivity.class));
                c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.ADVICE_ME.getLabel());
                break;

            case WONDER_GIFT:
                // The gift page needs a usable room and star name. For example, roomId -1, roomId
                // 0 or a null nickname skips the activity and the c.b call, and the tap only
                // closes the menu.
                if (roomId != 0 && roomId != -1 && starNickName != null) {
                    Intent wonderMall = new Intent(context, WonderGiftActivity.class);
                    wonderMall.putExtra("room_id", roomId);
                    wonderMall.putExtra("star_nick_name", starNickName);
                    wonderMall.putExtra("star_level", starLevel);
                    context.startActivity(wonderMall);
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.WONDER_GIFT.getLabel());
                }
                break;

            case SONG_ORDER:
                // The song price is read from RoomState at tap time, unlike the other values,
                // which come from the snapshot taken above.
                if (isLogin) {
                    Intent songOrder = new Intent(context, SongOrderActivity.class);
                    songOrder.putExtra("star_id", starId);
                    songOrder.putExtra("star_level", starLevel);
                    songOrder.putExtra("is_live", isBroadcast);
                    songOrder.putExtra("star_song_price", RoomState.getSongPrice2());
                    songOrder.putExtra("live_id_key", cdnKey);
                    context.startActivity(songOrder);
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.SONG_ORDER.getLabel());
                } else {
                    AppHelper.showMessageDialog(context, Labels.getConfirm(), Labels.getCancel(), Labels.getMore());
                }
                break;

            case MODIFY_NICKNAME:
                if (isLogin) {
                    // NicknameDialog.show() itself checks for star info. Without it, the user sees
                    // a toast and no dialog.
                    new NicknameDialog(context).show();
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.MODIFY_NICKNAME.getLabel());
                } else {
                    AppHelper.showLoginDialog(context);
                }
                break;

            case LOGOUT:
                // Logout and the move to the login screen happen without a login check. The close
                // event below is still posted afterwards.
                AccountUtils.logout();
                context.startActivity(new Intent(context, LoginActivity.class));
                break;

            case SLOT_GAME:
                if (isLogin) {
                    new SlotGameDialog(context).show();
                    c.b(context, "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.SLOT_MACHINE_GAME.getLabel());
                } else {
                    // Guests tapping the slot game get a message dialog with the done label.
                    AppHelper.showMessageDialog(context, Labels.getConfirm(), Labels.getCancel(), Labels.getDone());
                }
                break;

            // Entries without their own case, such as VOICE and FAMILY, do nothing here except
            // reach the close event.
            default:
                break;
        }
        // Posted after every branch, including default, so any tap closes the live menu whether or
        // not an action ran.
        EventBus.getInstance().post(EventType.CLOSE_LIVE_MENU);
    }
}
