package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.widget.slotgame.SlotGameDialog;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;
import com.quaberia.xiuchang.share2.ShareDialog;
import com.quaberia.xiuchang.widget.live.NicknameDialog;
import com.quaberia.xiuchang.widget.live.menu.LiveMenuViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The live room's menus (bottom list, grid, top menu), the nickname dialog and the desktop shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LiveMenuTest {

    /** What each entry's title names: a screen, a dialog, or (not listed) nothing. */
    private static final Map<String, Class<?>> OPENS = new HashMap<String, Class<?>>();
    /** Screens of other jobs: only seen to open. */
    private static final List<Class<?>> OTHERS = List.of(SlotGameDialog.class, SendBroadcastActivity.class,
            WonderGiftActivity.class, SongOrderActivity.class);

    static {
        Object[] pairs = {"个人中心", UserZoneActivity.class, "充值中心", PayActivity.class, "幸运带币",
                SlotGameDialog.class, "小广播", SendBroadcastActivity.class, "粉丝榜", FansListActivity.class,
                "奇迹礼物", WonderGiftActivity.class, "修改昵称", NicknameDialog.class, "点歌", SongOrderActivity.class,
                "商城", MountMallActivity.class, "意见反馈", AdviseActivity.class, "设置", SettingsActivity.class,
                "退出登录", LoginActivity.class, "主播空间", StarZoneActivity.class, "分享直播", ShareDialog.class,
                "举报主播", AccuseActivity.class};
        for (int i = 0; i < pairs.length; i += 2) {
            OPENS.put((String) pairs[i], (Class<?>) pairs[i + 1]);
        }
    }

    private final Set<Class<?>> built = new HashSet<Class<?>>();
    private RoomPeer peer;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        if (peer != null) {
            peer.closeBlocking();
        }
        LiveScreens.closeAll();
    }

    @Test
    public void everyMenuEntryOpensWhatItsTitleNames() {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        walkPopup(live, 4);
        LiveScreens.closeAll();

        // A room opened from the user centre (or its shortcut) has the full menus.
        LiveScreens.logIn("demo@example.com", "123456");
        live = LiveScreens.enter(cover(LiveScreens.roomIntent(10001L, "小雨")).putExtra("is_from_uc", true));
        // The top menu (its shortcut row: the last test).
        assertEquals(4, popup(live, R.id.id_live_title).getAdapter().getCount());
        for (int i : new int[] {0, 1, 3}) {
            tap(live, popup(live, R.id.id_live_title), i);
        }
        walkPopup(live, 15);
        assertFalse(AccountUtils.isLoggedIn());

        // The grid form of the menu, which no layout places, built on the room.
        LiveScreens.logIn("demo@example.com", "123456");
        LiveMenuViewPager pager = new LiveMenuViewPager(live);
        int cells = 0;
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, page);
            for (int i = 0; i < grid.getAdapter().getCount(); i++, cells++) {
                tap(live, grid, i);
            }
        }
        assertEquals(14, cells);
    }

    @Test
    public void aNewNicknameIsCheckedUploadedAndShowsInTheChat() throws Exception {
        // A VIP, whom the chat lets speak without waiting between lines.
        Store.User user = ShopFixtures.logInAs("renamer@example.com", 0, 0, 2);
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        peer = RoomPeer.join(10001L, 1024001L);

        // A name someone else has is turned down.
        EditText name = nicknameDialog(live);
        name.setText("小雨");
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.confirm_button).performClick();
        Screens.waitFor(() -> live.getString(R.string.modify_nick_name_fail).equals(ShadowToast.getTextOfLatestToast()));

        // The field offers the room's name format.
        name = nicknameDialog(live);
        assertEquals("小雨的粉丝", name.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.confirm_button).performClick();
        Screens.waitFor(() -> live.getString(R.string.modify_nick_name_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小雨的粉丝", user.nick);
        assertEquals("小雨的粉丝", UserSession.getUserInfo().getData().getNickName());

        LiveScreens.say(live, "换了个名字");
        assertEquals("小雨的粉丝", peer.next("chat").getAsJsonObject("data_d").getAsJsonObject("from")
                .get("nick_name").getAsString());
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("小雨的粉丝"));
    }

    @Test
    public void theTopMenuPutsTheRoomOnTheDesktop() {
        LiveActivity live = LiveScreens.enter(cover(LiveScreens.roomIntent(10001L, "小雨")));
        ListView rows = popup(live, R.id.id_live_title);
        assertEquals("添加到桌面", Screens.texts(rows.getAdapter().getView(2, null, rows)).get(0));
        // (The app's own shortcut went out at its start.)
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        rows.performItemClick(null, 2, 2);

        Screens.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("小雨", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);
        Intent room = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(10001L, room.getLongExtra("room_id", 0));
        assertEquals(live.getString(R.string.add_short_success), ShadowToast.getTextOfLatestToast());
    }

    /** The room's cover, as a plaza tile passes it. */
    private static Intent cover(Intent intent) {
        return intent.putExtra("room_cover", StubServers.store().image("cover1.png"));
    }

    /** Taps the menu button of the title (R.id.id_live_title) or bottom bar and returns the list it drops. */
    private static ListView popup(LiveActivity live, int bar) {
        live.findViewById(bar).findViewById(R.id.id_menu).performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the bottom menu once per entry (it has this many) and taps each. */
    private void walkPopup(LiveActivity live, int count) {
        for (int i = 0; i < count; i++) {
            ListView rows = popup(live, R.id.live_bottom_area);
            assertEquals(count, rows.getAdapter().getCount());
            tap(live, rows, i);
        }
    }

    /** Taps an entry and checks that what its title names opens: a screen (built once), a dialog, or nothing. */
    @SuppressWarnings("unchecked")
    private void tap(LiveActivity live, AdapterView<?> list, int position) {
        String title = Screens.texts(list.getAdapter().getView(position, null, list)).get(0);
        Class<?> expected = OPENS.get(title);
        shadowOf(live).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(null, position, position);
        Intent started = shadowOf(live).getNextStartedActivity();
        if (expected == null) {
            assertNull(title, started);
            assertSame(title, before, ShadowDialog.getLatestDialog());
        } else if (Dialog.class.isAssignableFrom(expected)) {
            Screens.waitFor(() -> expected.isInstance(ShadowDialog.getLatestDialog())
                    && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        } else {
            assertEquals(title, expected.getName(), started == null ? null : started.getComponent().getClassName());
            if (!OTHERS.contains(expected) && built.add(expected)) {
                assertFalse(title, LiveScreens.open((Class<? extends Activity>) expected, started).get().isFinishing());
            }
        }
    }

    /** Opens the nickname dialog from the bottom menu and returns its name field. */
    private static EditText nicknameDialog(LiveActivity live) {
        popup(live, R.id.live_bottom_area).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NicknameDialog);
        return (EditText) dialog.findViewById(R.id.id_new_nickname_edittext);
    }
}
