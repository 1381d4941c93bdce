/*
 * Logs the demo user in, enters two rooms from their plaza tiles one after the other, and opens
 * the recently-viewed tab. While both rooms are live, the last one entered must lead. After the
 * second room goes offline and the list is refreshed, the live room must lead. A long press on the
 * first room's cell then follows its star, and a second long press with a confirmed dialog
 * unfollows it; both steps are checked in the stub store. The live flag and the demo user's
 * following list are restored in finally.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.model.RoomListResult;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The plaza's recently-viewed tab: the rooms entered, live ones first, and following from it. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyViewedTest {

    /**
     * Assigned inside the test after the login, and read by enter().
     */
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Test
    public void enteredRoomsAreListedLiveFirstAndALongPressFollowsThenUnfollows() {
        Store store = StubServers.store();
        Store.User demo = store.userByName("demo@example.com");
        Store.Room first = store.rooms.get(10002L);
        Store.Room second = store.rooms.get(10004L);
        String firstNick = store.users.get(first.id).nick;
        String secondNick = store.users.get(second.id).nick;
        // The long id boxes into a call to remove(Object), which reports whether it was present;
        // starting unfollowed lets the first long press follow.
        boolean followed = demo.following.remove(first.id);
        try {
            Screens.logIn("demo@example.com", "123456");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The second room is entered last, so it should lead while both rooms are live.
            enter(first.id);
            enter(second.id);
            ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
            pager.setCurrentItem(4);
            MyRecentlyStarListView recent = null;
            // Scans every pager child and keeps the last recently-viewed page found; stays null if
            // none is present.
            for (int i = 0; i < pager.getChildCount(); i++) {
                recent = pager.getChildAt(i) instanceof MyRecentlyStarListView
                        ? (MyRecentlyStarListView) pager.getChildAt(i) : recent;
            }
            // Copied to an effectively final local so the lambdas below can use it.
            MyRecentlyStarListView list = recent;
            // The last entered first, while both are live.
            Screens.waitFor(() -> order(list, firstNick, secondNick) > 0);

            // Marks the second room offline in the store, then pulls the list again through its
            // refresh callback; the live room should now come first.
            second.live = false;
            list.onRefreshStarted(list.getListView());
            Screens.waitFor(() -> order(list, firstNick, secondNick) < 0);

            FavouritesTest.cellOf(list, firstNick).performLongClick();
            // This long press follows without a dialog; the wait needs both the store and the
            // app's follow state to agree.
            Screens.waitFor(() -> demo.following.contains(first.id) && StarStateSync.isFollowed(first.id));
            // On an already followed star, the long press asks for confirmation before
            // unfollowing.
            FavouritesTest.cellOf(list, firstNick).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(com.lorrovio.lib.R.id.confirm_button).performClick();
            Screens.waitFor(() -> !demo.following.contains(first.id));
        } finally {
            second.live = true;
            // The id is removed first and added back only if it was there at the start, so it
            // never appears twice.
            demo.following.remove(first.id);
            if (followed) {
                demo.following.add(first.id);
            }
        }
    }

    /** Enters the room from its plaza tile and leaves it again. */
    private void enter(long roomId) {
        RoomListView all = (RoomListView) ((ViewPager) main.findViewById(R.id.id_main_page_pager)).getChildAt(0);
        StarRoomListAdapter adapter = (StarRoomListAdapter)
                ((HeaderViewListAdapter) all.getListView().getAdapter()).getWrappedAdapter();
        Screens.waitFor(() -> adapter.getRoomListResult() != null);
        List<RoomListResult.Data> rooms = adapter.getRoomListResult().getDataList();
        int index = 0;
        // Linear search through the loaded rooms; it runs off the end with an exception if the
        // room is not among them.
        while (rooms.get(index).getId() != roomId) {
            index++;
        }
        // Each row holds two rooms, so room index 5 is in row 2 (5 / 2) as the right cell (5 % 2 =
        // 1).
        View row = adapter.getView(index / 2, null, all.getListView());
        // The app ignores a room tap within 500 ms (of the clock) of the one before.
        long start = System.currentTimeMillis();
        // Polls the wall clock, which is the clock the tap check reads.
        Screens.waitFor(() -> System.currentTimeMillis() - start > 500);
        row.findViewById(index % 2 == 0 ? R.id.id_image_left : R.id.id_image_right).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        // Builds the started LiveActivity from its intent and runs it through its whole lifecycle,
        // so the room is entered and left again.
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, started).setup();
        live.pause().stop().destroy();
    }

    /** Negative when the first name is listed before the second, positive when after, 0 until both are. */
    private static int order(View list, String a, String b) {
        List<String> texts = Screens.texts(list);
        // Example: with texts X, a, Y, b the result is 1 - 3 = -2; it stays 0 until both names are
        // shown.
        return texts.contains(a) && texts.contains(b) ? texts.indexOf(a) - texts.indexOf(b) : 0;
    }
}
