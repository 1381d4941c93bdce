/*
 * Logs the demo user in against the stub store and opens the favourites tab. It waits until every
 * followed star's nick is shown, then long-presses the last followed star's cell and confirms the
 * dialog to unfollow it. The unfollow is checked both on screen and in the store. The store
 * outlives the test, so the finally block puts the follow back. A reset before each test clears
 * the favourites throttle, and cellOf is also used by RecentlyViewedTest to find a star's cell.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorrovio.lib.helper.UserSession2;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The plaza's favourites tab, logged in: the stars followed, and unfollowing one with a long press. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    /**
     * Each test starts the app afresh, but the favourites request's throttle (none for 30 s after
     * a follow or an unfollow) is a static that outlives an earlier test's follows.
     */
    @Before
    public void freshThrottle() throws Exception {
        // getDeclaredField together with setAccessible reaches the field whatever its declared
        // access.
        Field last = UserSession2.class.getDeclaredField("lastFavRequestTime");
        last.setAccessible(true);
        // The null target works only because the field is static; zero puts the last request long
        // past, so the throttle window has always ended.
        last.setLong(null, 0);
    }

    @Test
    public void tabListsTheFollowedStarsAndALongPressUnfollowsOne() {
        Store store = StubServers.store();
        Store.User demo = store.userByName("demo@example.com");
        // The last followed id is read before anything changes, so the finally block knows exactly
        // which follow to restore.
        long last = demo.following.get(demo.following.size() - 1);
        String lastNick = store.users.get(last).nick;
        try {
            Screens.logIn("demo@example.com", "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
            // Item 3 is the favourites tab, the same position PlazaTest uses for
            // MyFavStarListView.
            pager.setCurrentItem(3);
            MyFavStarListView favourites = page(pager);
            // Returns false at the first followed star whose nick is not yet shown; an empty
            // following list would pass at once.
            Screens.waitFor(() -> {
                for (long id : demo.following) {
                    if (!Screens.texts(favourites).contains(store.users.get(id).nick)) {
                        return false;
                    }
                }
                return true;
            });

            // The cell is looked up only after the wait, because before that the star's name may
            // not be in any cell yet.
            View cell = cellOf(favourites, lastNick);
            cell.performLongClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(com.lorrovio.lib.R.id.confirm_button).performClick();
            Screens.waitFor(() -> !Screens.texts(favourites).contains(lastNick));
            assertFalse(demo.following.contains(last));
        } finally {
            // Restores only when the follow is really gone, so a failure before the unfollow
            // leaves the list as it was.
            if (!demo.following.contains(last)) {
                demo.following.add(last);
                // The room's follower count is raised with the restored follow, keeping the two in
                // step.
                store.rooms.get(last).followers++;
            }
        }
    }

    private static MyFavStarListView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof MyFavStarListView) {
                return (MyFavStarListView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no favourites page");
    }

    /** The room cell (a row's left or right half) on screen under the view that shows this star's name. */
    static View cellOf(View view, String nick) {
        // A view matches only if it is a left or right room cell, is visible, and shows the nick
        // somewhere inside it.
        if ((view.getId() == R.id.id_image_left || view.getId() == R.id.id_image_right)
                && view.getVisibility() == View.VISIBLE && Screens.texts(view).contains(nick)) {
            return view;
        }
        // Depth-first over the children in order; the first match wins, and null comes back when
        // no cell in the subtree matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = cellOf(((ViewGroup) view).getChildAt(i), nick);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }
}
