/*
 * Drives the live room (room 10001, and room 10002 for following) under Robolectric against stub
 * servers that start once for the whole class, with RoomPeer clients joining as other viewers.
 * Each test enters through LiveScreens, clicks views by id, then polls with Screens.waitFor until
 * the UI or the shared stub Store shows the change. Teardown closes peers and screens and empties
 * the room's mute table, so no mute carries into the next test. The private helpers render list
 * rows as text, open a user card directly and search view trees by type and text.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.UserCardDialog;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.FansListViewPager;
import com.quaberia.xiuchang.widget.FansRankListView;
import com.quaberia.xiuchang.widget.live.center.AudienceListView;
import com.quaberia.xiuchang.widget.live.title.FocusStarView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The fans tab, the user card with its mute, and following the star from the title. */
@RunWith(RobolectricTestRunner.class)
public class LiveAudienceTest {

    /**
     * Peers a test opened; a test that doesn't join one of these users leaves it null, which the
     * teardown checks before closing it.
     */
    private RoomPeer fan1;
    private RoomPeer fan2;

    @BeforeClass
    public static void servers() {
        // Started once per class, so Store state persists between tests except for what close()
        // resets.
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        // Closes each peer the test opened, blocking until it is closed, before the room screens
        // are shut.
        for (RoomPeer peer : new RoomPeer[] {fan1, fan2}) {
            if (peer != null) {
                peer.closeBlocking();
            }
        }
        LiveScreens.closeAll();
        // The Store is shared with the server threads, so its mute table is cleared under its
        // lock; otherwise a mute set by one test would still hold in the next.
        synchronized (StubServers.store()) {
            StubServers.store().rooms.get(10001L).mutedUntil.clear();
        }
    }

    @Test
    public void theFansTabListsTheAudienceBySpendTheFanRanksAndTheTopFamilies() throws Exception {
        // User 1024002 joins before 1024001, so the spend order asserted below can't come from
        // join order.
        fan2 = RoomPeer.join(10001L, 1024002L);
        fan1 = RoomPeer.join(10001L, 1024001L);
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        live.findViewById(R.id.id_fans_list).performClick();
        // Advancing 100 ms lets the fans pager finish setting up before its audience list is
        // searched.
        Screens.advance(100);

        AudienceListView audience = find(live.findViewById(R.id.live_fans), AudienceListView.class);
        // Waits for 1024002's row to render, then requires 1024001's row above it.
        Screens.waitFor(() -> rows(audience.getListView()).contains("小白"));
        String rows = rows(audience.getListView());
        assertTrue(rows, rows.indexOf("阿宝") < rows.indexOf("小白"));
        // The family header: the families whose members spent in this room, the most first.
        String families = String.join(" ", Screens.texts(audience.getListView().getChildAt(0)));
        // The >= 0 check is needed because a missing first family gives -1, which would pass the <
        // comparison on its own.
        assertTrue(families, families.indexOf("星光家族") >= 0 && families.indexOf("星光家族") < families.indexOf("月影家族"));

        live.findViewById(R.id.total_fans).performClick();
        FansListViewPager pager = (FansListViewPager) live.findViewById(R.id.live_fans);
        // The total-fans entry switches the pager to index 2, the third page, whose child is then
        // read as the total rank list.
        assertEquals(2, pager.getCurrentItem());
        FansRankListView total = (FansRankListView) ((ViewGroup) pager).getChildAt(2);
        Screens.waitFor(() -> rows(total.getListView()).contains("演示用户"));
        // Both rows must be present here, since a missing row gives -1 and would make the order
        // check meaningless.
        assertTrue(rows(total.getListView()).indexOf("阿宝") < rows(total.getListView()).indexOf("演示用户"));
    }

    @Test
    public void anAudienceRowOpensTheUserCardWhoseButtonsSetTheChatTarget() throws Exception {
        fan2 = RoomPeer.join(10001L, 1024002L);
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        live.findViewById(R.id.id_fans_list).performClick();
        Screens.advance(100);
        AudienceListView audience = find(live.findViewById(R.id.live_fans), AudienceListView.class);
        // Also waits for RoomState's audience result, because the clicked row index below is
        // computed from that data.
        Screens.waitFor(() -> rows(audience.getListView()).contains("小白") && RoomState.getAudienceResult() != null);

        ListView list = audience.getListView();
        // Header count plus the user's index in the audience data; for example, one header and the
        // user at index 1 gives row 2.
        int row = list.getHeaderViewsCount() + indexOf(RoomState.getPreviousAudience().getData().getUsers(), 1024002L);
        list.performItemClick(list.getChildAt(row), row, row);
        // The card is whatever dialog Robolectric recorded last, so it must be the one this click
        // opened.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserCardDialog && card.isShowing());
        assertEquals("小白", ((TextView) card.findViewById(AppResources.id.user_name)).getText().toString());
        // The user's medals from zone/user_medal, five at most.
        TableRow badges = (TableRow) card.findViewById(AppResources.id.badge_row);
        // Polls until the badge row holds min(5, seeded medal count) children: 3 with three
        // medals, 5 with eight.
        Screens.waitFor(() -> badges.getChildCount() == Math.min(5, StubServers.store().seed.medals.size()));

        // After private chat, the card must be closed, the chat target must be this user, secret
        // speak must be checked and RoomState must report muted.
        card.findViewById(AppResources.id.private_chat).performClick();
        assertFalse(card.isShowing());
        assertEquals("小白", ((TextView) live.findViewById(R.id.id_target_name)).getText().toString());
        assertTrue(((CheckedTextView) live.findViewById(R.id.id_secret_speak)).isChecked());
        assertTrue(RoomState.isMuted());

        // The zone button opens the user's zone.
        list.performItemClick(list.getChildAt(row), row, row);
        // The row is clicked again before each button, so the button is looked up on the newly
        // shown card.
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.user_zone).performClick();
        // Pops the intent the zone button started; its other_user_id extra must be the clicked
        // user.
        Intent zone = shadowOf(live).getNextStartedActivity();
        assertEquals(OtherUserZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(1024002L, zone.getLongExtra("other_user_id", 0));
        // So does the family button, to the viewer's family.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.family).performClick();
        Intent family = shadowOf(live).getNextStartedActivity();
        assertEquals(FamilyDetailsActivity.class.getName(), family.getComponent().getClassName());
        // The expected family id comes from the Store's own lookup for user 1024002.
        assertEquals(StubServers.store().familyOf(1024002L).id, family.getLongExtra("family_id", 0));
    }

    @Test
    public void aNameInTheChatOpensTheCardAndItsMuteSilencesThatViewer() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        // Waits for audience data before the peer joins and speaks.
        Screens.waitFor(() -> RoomState.getAudienceResult() != null);
        fan1 = RoomPeer.join(10001L, 1024001L);
        fan1.say("有人吗");
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("有人吗"));
        // Tapping the sender's name in the public chat opens the user card for that sender.
        LiveScreens.tapName(live, R.id.public_chat_window, "阿宝");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("阿宝", ((TextView) card.findViewById(AppResources.id.user_name)).getText().toString());

        card.findViewById(AppResources.id.mute).performClick();
        // Mute opens a second dialog of durations, so the five-minute choice is taken from the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.mute_5_min).performClick();
        Screens.waitFor(() -> dialogText().contains(live.getString(AppResources.string.mute_5_min_result)));
        assertTrue(dialogText().contains("阿宝"));
        // The peer must receive a shut_up message whose data_d.to_id is the muted user, and the
        // Store's room must list that user in mutedUntil.
        assertEquals(1024001L, fan1.next("shut_up").getAsJsonObject("data_d").get("to_id").getAsLong());
        assertTrue(StubServers.store().rooms.get(10001L).mutedUntil.containsKey(1024001L));

        // Unmute, from the same card.
        LiveScreens.tapName(live, R.id.public_chat_window, "阿宝");
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.mute).performClick();
        // Unmute sits in the same duration dialog that the mute button opens.
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.unmute).performClick();
        Screens.waitFor(() -> dialogText().contains(live.getString(AppResources.string.unmute_result)));
        assertFalse(StubServers.store().rooms.get(10001L).mutedUntil.containsKey(1024001L));
    }

    @Test
    public void theMuteEntryAndTheServerFollowTheRoomRoles() throws Exception {
        // A super VIP viewer may mute a common VIP, but not a room manager.
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        Screens.waitFor(() -> RoomState.getAudienceResult() != null);
        // card() builds each card from the user's stored VIP level, so visibility here depends on
        // those levels and the logged-in viewer.
        assertEquals(View.VISIBLE, card(live, 1024001L, "阿宝").findViewById(AppResources.id.mute).getVisibility());
        assertEquals(View.GONE, card(live, 1024002L, "小白").findViewById(AppResources.id.mute).getVisibility());

        // An ordinary viewer may mute nobody, and the server says no as well.
        LiveScreens.closeAll();
        LiveScreens.logIn("guest@example.com", "abcdef");
        live = LiveScreens.enter(10001L, "小雨");
        Screens.waitFor(() -> RoomState.getAudienceResult() != null);
        assertEquals(View.GONE, card(live, 1024001L, "阿宝").findViewById(AppResources.id.mute).getVisibility());
        // Bypasses the UI: a raw GET to manage/shutup with the guest's token, target 1024001, room
        // 10001 and five minutes, whose body must hold code 30403.
        Store store = StubServers.store();
        String token = store.users.get(20002L).token;
        try (java.io.InputStream in = new java.net.URL(store.baseUrl + "manage/shutup/" + token
                + "/1024001/10001?minute=5").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":30403"));
        }
    }

    @Test
    public void theTitleFollowsAndUnfollowsTheStar() {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10002L, "晴天");
        FocusStarView focus = find(live.findViewById(R.id.id_live_title), FocusStarView.class);
        // Checks which drawable resource the icon came from, the normal one before any click.
        assertEquals(R.drawable.img_favorite_normal, shadowOf(focus.getDrawable()).getCreatedFromResId());

        focus.performClick();
        // A follow is confirmed twice: in user 20001's following set in the Store, and by the
        // selected drawable.
        Screens.waitFor(() -> StubServers.store().users.get(20001L).following.contains(10002L));
        Screens.waitFor(() -> shadowOf(focus.getDrawable()).getCreatedFromResId() == R.drawable.img_favorite_selected);

        // The second click asks for confirmation, and the confirm button is found by its text in
        // the dialog's view tree.
        focus.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), TextView.class, live.getString(R.string.unfollow_dialog_confirm)).performClick();
        Screens.waitFor(() -> !StubServers.store().users.get(20001L).following.contains(10002L));
        Screens.waitFor(() -> shadowOf(focus.getDrawable()).getCreatedFromResId() == R.drawable.img_favorite_normal);
    }

    /** Opens the user card for a user, as a name in the chat opens it. */
    private static Dialog card(LiveActivity live, long id, String name) {
        com.lorrovio.lib.model.ChatUserInfo user = new com.lorrovio.lib.model.ChatUserInfo();
        user.setId(id);
        user.setName(name);
        Store.User stored = StubServers.store().users.get(id);
        // Maps the stored level to the enum by ordinal, so stored.vip must be a valid index into
        // VipLevel.values() or this throws.
        user.setVipType(com.lorrovio.lib.CacheStore.Protocol.VipLevel.values()[stored.vip]);
        // Shows a new card directly instead of tapping a chat name, then returns it as the latest
        // dialog.
        new UserCardDialog(live).showUserInfo(user);
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Joins every text in the latest dialog's view tree, one per line.
        return String.join("\n", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /**
     * Renders each adapter item anew with getView(i, null, list), so items off screen count too;
     * one line per item.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(String.join(" ", Screens.texts(list.getAdapter().getView(i, null, list)))).append('\n');
        }
        return out.toString();
    }

    /**
     * Throws AssertionError when the id is absent, so a missing user fails the test instead of
     * clicking a wrong row.
     */
    private static int indexOf(List<com.lorrovio.lib.model.AudienceResult.User> users, long id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError(id + " is not in the audience");
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /**
     * Depth-first, parent before children, returning the first match or null. When text is given,
     * the match is cast to TextView, so text must only be passed with a TextView type.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
