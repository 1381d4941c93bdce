/*
 * Robolectric tests order songs in live room 10001 as the demo user, reached from the live menu's
 * "点歌" item. Orders are placed from the star's preset list or through a free-text dialog, and the
 * resulting state is read in three places: the store's `room.songOrders`, the demo user's coins,
 * and the pager's "剩余金币" text. The star's answers are sent as server calls carrying a token issued
 * for user 10001, and they surface in the room's chat and the ordered tab. Each test gets a
 * `restore` Runnable from `LiveScreens.keep`, and `close` runs it after closing the screens.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.OrderedSongListView;
import com.quaberia.xiuchang.widget.PresetSongListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Ordering songs from the live menu: the star's list or a free text, the ordered list, the star's answers. */
@RunWith(RobolectricTestRunner.class)
public class SongOrderTest {

    /**
     * Set by each test from `LiveScreens.keep` for the demo user and the star's record. It stays
     * null until a test sets it, and `close` skips it when null.
     */
    private Runnable restore;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        LiveScreens.closeAll();
        if (restore != null) {
            restore.run();
        }
    }

    @Test
    public void songsAreOrderedAtTheStarsPriceAndTheStarsAnswersReachTheChat() throws Exception {
        Store store = StubServers.store();
        Store.User demo = store.userByName("demo@example.com");
        Store.Room room = store.rooms.get(10001L);
        // Taken before any order is placed, so `close` can run it whether the test passes or fails
        // part way.
        restore = LiveScreens.keep(demo, store.users.get(10001L));
        long coins = demo.coins;
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enterFromUc(10001L, "小雨");
        // A song screen opened and closed before orders nothing more.
        LiveScreens.menu(live, "点歌");
        // The first screen is built from the started intent and taken through pause, stop and
        // destroy with no order placed. The later `songOrders.size() == 1` shows it added nothing.
        LiveScreens.open(SongOrderActivity.class, shadowOf(live).getNextStartedActivity()).pause().stop().destroy();
        LiveScreens.menu(live, "点歌");
        // A second menu tap opens a fresh screen.
        SongOrderActivity songs = Screens.follow(live, SongOrderActivity.class);
        // 小雨 is a level-40 star: a song costs 1500 coins.
        assertTrue(Screens.texts(songs.findViewById(R.id.song_request_pager)).contains("本次点歌消耗1500金币，主播同意后扣除"));

        // A song of the star's list, then one typed in.
        ListView preset = ((PresetSongListView) songs.findViewById(R.id.preset_song_list)).getListView();
        // The preset list loads asynchronously, so the row must be shown before `row` can find it
        // among the list's attached children.
        Screens.waitFor(() -> Screens.texts(preset).contains("月亮代表我的心"));
        row(preset, "月亮代表我的心").findViewById(R.id.query_song).performClick();
        // Each order is confirmed by waiting on the store's order list, not on the UI.
        Screens.waitFor(() -> room.songOrders.size() == 1);
        songs.findViewById(R.id.id_order_song_free).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_order_song_edittext)).setText("夜曲");
        // The free dialog is the latest one shown; its text is set before its button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_order_song_free_button).performClick();
        Screens.waitFor(() -> room.songOrders.size() == 2);
        // Both orders are charged when placed, before the star answers: 2 × 1500 = 3000. The
        // refusal below returns one price, so the balance ends at `coins - 1500`.
        assertEquals(coins - 3000, demo.coins);
        assertTrue(Screens.texts(songs.findViewById(R.id.song_request_pager)).contains("剩余金币：" + (coins - 3000)));

        // The ordered list: both wait for the star.
        ViewGroup tabs = (ViewGroup) songs.findViewById(R.id.song_request_navigation);
        // Tab index 1 of the navigation shows the ordered list, which `LiveScreens.find` locates
        // inside the pager.
        tabs.getChildAt(1).performClick();
        ListView ordered = LiveScreens.find(songs.findViewById(R.id.song_request_pager), OrderedSongListView.class).getListView();
        Screens.waitFor(() -> Screens.texts(ordered).contains("夜曲"));
        assertTrue(Screens.texts(row(ordered, "月亮代表我的心")).containsAll(Arrays.asList("演示用户", "等待中")));

        // The star agrees to one and refuses the other: the room's chat tells it, the coins come back.
        String star = store.issueToken(store.users.get(10001L));
        LiveScreens.call("song/agree/" + star + "/" + room.songOrders.get(0).get("id"));
        LiveScreens.call("song/refuse/" + star + "/" + room.songOrders.get(1).get("id"));
        // The test waits on the refusal line, which comes second, and then checks the agreement
        // line without a wait.
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("主播拒绝了点歌：夜曲"));
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("小雨同意演唱<<月亮代表我的心>>，请欣赏"));
        assertEquals(coins - 1500, demo.coins);

        // Shown again, the list has their new states.
        tabs.getChildAt(0).performClick();
        // Leaving the ordered tab and returning to it is what makes the list show the answered
        // states.
        tabs.getChildAt(1).performClick();
        Screens.waitFor(() -> Screens.texts(row(ordered, "夜曲")).contains("已拒绝"));
        assertTrue(Screens.texts(row(ordered, "月亮代表我的心")).contains("已同意"));
    }

    @Test
    public void aFailedOrderGivesTheShownCoinsBack() throws Exception {
        Store store = StubServers.store();
        Store.User demo = store.userByName("demo@example.com");
        restore = LiveScreens.keep(demo, store.users.get(10001L));
        long coins = demo.coins;
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enterFromUc(10001L, "小雨");
        LiveScreens.menu(live, "点歌");
        // This test only builds the screen with `get()` and does not drive the extra lifecycle
        // steps of the first test.
        SongOrderActivity songs = LiveScreens.open(SongOrderActivity.class, shadowOf(live).getNextStartedActivity()).get();
        // A free order with no song name: the server refuses it and takes no coins.
        songs.findViewById(R.id.id_order_song_free).performClick();
        // The button is tapped with the dialog's text left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_order_song_free_button).performClick();
        Screens.waitFor(() -> songs.getString(R.string.query_song_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, demo.coins);
        // The shown balance must match the store's, so the client has put back any amount it
        // displayed as spent.
        assertTrue(Screens.texts(songs.findViewById(R.id.song_request_pager)).contains("剩余金币：" + coins));
    }

    /** The shown row of a list that holds this text. */
    static android.view.View row(ListView list, String text) {
        // Only attached children are scanned, so a row scrolled out of view counts as unlisted and
        // the method throws `AssertionError`. When several rows hold the text, the first one is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }
}
