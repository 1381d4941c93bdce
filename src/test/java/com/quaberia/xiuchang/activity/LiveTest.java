/*
 * Robolectric tests drive LiveActivity against servers started once for the class, opening every
 * screen through LiveScreens.open so the @After hook can destroy it, log out and zero the app's
 * static time stamps before the next test. Each test builds a room intent or taps a tile, then
 * polls RoomState (room id, star info, connection) and the VideoView with Screens.waitFor or
 * Screens.advance until the asynchronous start-up lands. It then checks what the screen shows or
 * which activity it starts. RoomState is read through static calls, so tests compare connection
 * objects by reference instead of assuming a fresh one.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.connection.RoomConnection;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.ui.RoomState;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;
import com.quaberia.xiuchang.widget.main.MyRecentlyStarListView;
import com.quaberia.xiuchang.widget.main.RoomListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import io.vov.vitamio.widget.VideoView;

/** The live room screen: opening a room, its start-up, switching star and leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @BeforeClass
    public static void servers() {
        // Runs once before any test of the class, so all tests share the same servers and their
        // seed rooms and users.
        Screens.startServers(0);
    }

    @After
    public void close() {
        LiveScreens.closeAll();
    }

    @Test
    public void aPlazaTileOpensItsRoomWhichTheRecentlyViewedTabThenLists() {
        // MainActivity gets a null intent; page 0 of its pager is taken to be the all-rooms
        // RoomListView.
        MainActivity main = LiveScreens.open(MainActivity.class, null).get();
        RoomListView all = (RoomListView) ((ViewPager) main.findViewById(R.id.id_main_page_pager)).getChildAt(0);
        // The list view wraps its adapter in a HeaderViewListAdapter; unwrapping it reaches the
        // StarRoomListAdapter that holds the loaded RoomListResult.
        StarRoomListAdapter adapter = (StarRoomListAdapter)
                ((HeaderViewListAdapter) all.getListView().getAdapter()).getWrappedAdapter();
        // The room list arrives asynchronously, and until then getRoomListResult returns null.
        Screens.waitFor(() -> adapter.getRoomListResult() != null);
        RoomListResult.Data first = adapter.getRoomListResult().getDataList().get(0);
        // The first seed room must be live, otherwise its tile would start the star zone rather
        // than the room.
        assertTrue(first.getIsLive());

        pauseBetweenTaps();
        // Each adapter row holds two tiles, left then right, so room 0 is the left tile of row 0.
        adapter.getView(0, null, all.getListView()).findViewById(R.id.id_image_left).performClick();
        // Robolectric records the started intent without launching it, so the room screen is built
        // by hand from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        LiveActivity live = LiveScreens.open(LiveActivity.class, started).get();
        assertEquals(first.getId(), RoomState.getRoomId());
        assertEquals(first.getNickName(), ((TextView) live.findViewById(R.id.id_live_star_name)).getText().toString());
        // Entering the room puts its star at the head of the cached recently-viewed list, matched
        // by the tile's xyStarId.
        RecentlyViewStarListResult recent = (RecentlyViewStarListResult) CacheManager.getAppCache().get("RecentlyViewStarList");
        assertEquals(first.getXyStarId(), recent.getUsers().get(0).getStarId());
        live.findViewById(R.id.id_live_back).performClick();

        // The recently-viewed tab lists the room and opens it again.
        ViewPager pages = (ViewPager) main.findViewById(R.id.id_main_page_pager);
        pages.setCurrentItem(4);
        Screens.advance(1000);
        MyRecentlyStarListView recentPage = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof MyRecentlyStarListView) {
                recentPage = (MyRecentlyStarListView) pages.getChildAt(i);
            }
        }
        android.widget.ListView recentList = recentPage.getListView();
        // The recent list may or may not have headers, so the wrapped adapter is unwrapped only
        // when present.
        android.widget.ListAdapter recentRows = recentList.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) recentList.getAdapter()).getWrappedAdapter() : recentList.getAdapter();
        Screens.waitFor(() -> recentRows.getCount() > 0);
        pauseBetweenTaps();
        recentRows.getView(0, null, recentList).findViewById(R.id.id_image_left).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getId(), started.getLongExtra("room_id", 0));

        // A room that is not on air leads to the star's zone instead.
        List<RoomListResult.Data> rooms = adapter.getRoomListResult().getDataList();
        // Linear scan for the first room that is not live; it runs past the end if every seed room
        // is live.
        int off = 0;
        while (rooms.get(off).getIsLive()) {
            off++;
        }
        pauseBetweenTaps();
        // Room index maps to row off / 2 and side off % 2; for example off = 3 gives row 1, right
        // tile.
        adapter.getView(off / 2, null, all.getListView())
                .findViewById(off % 2 == 0 ? R.id.id_image_left : R.id.id_image_right).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(StarZoneActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startUpPlaysTheStreamLoadsTheRoomAndConnects() {
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        VideoView video = (VideoView) live.findViewById(R.id.id_video_view);
        Screens.waitFor(video::isPlaying);
        // roomIntent uses the same id for room and star, so the star info's user id equals the
        // room id.
        assertEquals(10001L, RoomState.getStarInfo().getData().getUser().getId());
        // The star's level progress from the star info.
        assertTrue(String.join(" ", texts(live.findViewById(R.id.layout_star_level))).startsWith("距下一级还差"));
        // The sofa seat taken in the seed, and the welcome lines for a guest.
        Screens.waitFor(() -> Screens.texts(live.findViewById(R.id.id_live_sofa)).contains("阿宝"));
        // closeAll logged the previous user out, so the screen is entered as a guest and shows the
        // guest welcome lines.
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains(
                live.getString(R.string.welcome_message_line_two)));
    }

    @Test
    public void theStarTakingTheRoomOffTheAirStopsThePlayerUntilItIsBack() throws Exception {
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        VideoView video = (VideoView) live.findViewById(R.id.id_video_view);
        Screens.waitFor(video::isPlaying);
        // The star's own token in the path makes the server act for the star; call asserts the
        // answer has code 0.
        String star = StubServers.store().issueToken(StubServers.store().users.get(10001L));

        LiveScreens.call("roommanage/close_live/" + star);
        // The off-air state reaches the app asynchronously, hence the wait before the player and
        // toast checks.
        Screens.waitFor(() -> !RoomState.isLive());
        assertFalse(video.isPlaying());
        assertEquals(live.getString(R.string.live_is_closed), ShadowToast.getTextOfLatestToast());

        LiveScreens.call("roommanage/open_live/" + star);
        Screens.waitFor(video::isPlaying);
    }

    @Test
    public void aNewRoomIntentSwitchesStar() throws Exception {
        // Opened through the controller rather than enter, because the test later delivers a new
        // intent to the same instance.
        ActivityController<LiveActivity> controller = LiveScreens.open(LiveActivity.class,
                LiveScreens.roomIntent(10001L, "小雨"));
        LiveActivity live = controller.get();
        Screens.waitFor(() -> RoomState.getConnection() != null && RoomState.getConnection().isOpen());
        // Kept to prove later that the switch made a new connection and closed this one.
        RoomConnection first = RoomState.getConnection();
        // A second client joins room 10001 so a chat line can arrive from outside the app.
        RoomPeer peer = RoomPeer.join(10001L, 1024001L);
        try {
            peer.say("大家好");
            Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("大家好"));

            // newIntent plus resume switches the same activity; room id, star name and the cleared
            // public chat are checked at once, while the new connection is awaited.
            controller.newIntent(LiveScreens.roomIntent(10002L, "晴天")).resume();
            assertEquals(10002L, RoomState.getRoomId());
            assertEquals("晴天", ((TextView) live.findViewById(R.id.id_live_star_name)).getText().toString());
            assertFalse(LiveScreens.lines(live, R.id.public_chat_window).contains("大家好"));
            Screens.waitFor(() -> RoomState.getConnection() != null && RoomState.getConnection() != first
                    && RoomState.getConnection().isOpen());
            assertTrue(first.isClosed());
        } finally {
            // In finally so the peer's connection closes even when an assertion fails.
            peer.closeBlocking();
        }
    }

    @Test
    public void backStopsTheStreamAndTheRoomClosesItsConnection() {
        ActivityController<LiveActivity> controller = LiveScreens.open(LiveActivity.class,
                LiveScreens.roomIntent(10001L, "小雨"));
        LiveActivity live = controller.get();
        VideoView video = (VideoView) live.findViewById(R.id.id_video_view);
        Screens.waitFor(() -> video.isPlaying() && RoomState.getConnection() != null
                && RoomState.getConnection().isOpen());
        // Kept before destroy because RoomState may no longer point at this connection afterwards.
        RoomConnection connection = RoomState.getConnection();

        // The first back slides the title and the sofa row away; the second leaves.
        live.onBackPressed();
        // The 500 ms advance runs the first press's effect before the second press.
        Screens.advance(500);
        assertFalse(live.isFinishing());
        live.onBackPressed();
        assertTrue(live.isFinishing());
        assertFalse(video.isPlaying());
        // Finishing alone does not destroy the activity under Robolectric; the lifecycle is driven
        // by hand, and the connection is awaited to close only after that.
        controller.pause().stop().destroy();
        Screens.waitFor(connection::isClosed);
    }

    @Test
    public void theTitleBackButtonDisconnectsAndOpensTheMainScreenWhenLast() {
        // Screens of earlier tests went with their application.
        for (Activity old : PermissionChecker.getInstance().getActivityStack()) {
            // PermissionChecker keeps a static activity stack; removing the earlier tests' entries
            // leaves this room as the only screen, which is the case where back starts
            // MainActivity.
            PermissionChecker.getInstance().onActivityDestroyed(old);
        }
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        RoomConnection connection = RoomState.getConnection();

        live.findViewById(R.id.id_live_back).performClick();
        assertTrue(live.isFinishing());
        Screens.waitFor(connection::isClosed);
        assertEquals(MainActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationsCloseActionLeavesTheRoom() {
        LiveActivity live = LiveScreens.open(LiveActivity.class, LiveScreens.roomIntent(10001L, "小雨")).get();
        live.sendBroadcast(new Intent("action_close_live_from_notify"));
        // The 100 ms advance lets the registered receiver handle the close broadcast.
        Screens.advance(100);
        assertTrue(live.isFinishing());
    }

    @Test
    public void playingInTheBackgroundShowsTheOngoingNotification() {
        ActivityController<LiveActivity> controller = LiveScreens.open(LiveActivity.class,
                LiveScreens.roomIntent(10001L, "小雨"));
        VideoView video = (VideoView) controller.get().findViewById(R.id.id_video_view);
        Screens.waitFor(video::isPlaying);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The app goes to the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // With the shadow ActivityManager reporting the process at background importance, stopping
        // the playing screen and advancing 600 ms must post notification id 19.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        Screens.advance(600);
        assertNotNull(shadowOf(notifications).getNotification(19));

        // Coming back to the foreground through start and resume must cancel that notification
        // again.
        controller.start().resume();
        assertNull(shadowOf(notifications).getNotification(19));
    }

    /** The app ignores a room tap within 500 ms (of the clock) of the one before. */
    private static void pauseBetweenTaps() {
        // Polls on the wall clock until strictly more than 500 ms have passed, so exactly 500
        // keeps waiting.
        long start = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - start > 500);
    }

    /** Texts under a view, shown or not. */
    private static List<String> texts(View view) {
        // Depth-first over the tree, including hidden views and every TextView subclass such as
        // buttons.
        List<String> out = new java.util.ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
