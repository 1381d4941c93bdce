/*
 * Opens the main screen logged out before each test, with BannerView.showBanner forced on. The
 * tests cover the side menu, the tab strip and pager following each other, and the all-rooms
 * list's order and paging. They also cover the empty-state texts of the favourites and
 * recently-viewed tabs and the banner strip's tap and close button. Helpers find pager pages by
 * type, unwrap the app's adapter from the list's header wrapper, and return the banner header only
 * once it has children. Rooms added to the stub store are removed again in finally.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.lorrovio.lib.model.RoomListResult;
import com.quaberia.stub.StubServers;
import com.quaberia.stub.Store;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.BannerActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.main.page.PlazaPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen's side menu and the plaza: its tabs, room lists and banners. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {

    /**
     * A fresh main screen is built before each test, so no test sees another's view state.
     */
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Before
    public void openMainScreen() {
        // The banner test's close button turns this static off, so it is reset before each test to
        // keep the banner shown.
        BannerView.showBanner = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void sideMenuIsTheLoggedOutOneAndItsPlazaEntryShowsThePlaza() {
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_menu_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_menu_unlogin).getVisibility());
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_page_container);
        View plaza = content.getChildAt(0);
        assertTrue(plaza instanceof PlazaPage);

        main.findViewById(R.id.plaza_unlogin).performClick();
        // Tapping the plaza entry while the plaza is showing keeps the same view instance rather
        // than building a new one.
        assertSame(plaza, content.getChildAt(0));
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
        ScrollableTabGroup tabs = (ScrollableTabGroup) main.findViewById(R.id.star_navigation);
        // Checked both ways: a tab tap moves the pager, and a pager move selects the tab.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4);
        assertEquals(4, tabs.getSelectedIndex());
    }

    @Test
    public void allRoomsPutTheLiveTopStarsFirstAndLoadTheNextPageAtTheEnd() {
        Store store = StubServers.store();
        // Adds fifty stars with ids from 30000 up, each with a room under the same id.
        List<Store.Room> added = addRooms(store, 50);
        try {
            RoomListView all = (RoomListView) pager().getChildAt(0);
            StarRoomListAdapter adapter = adapter(all);
            Screens.waitFor(() -> adapter.getRoomListResult() != null);
            List<RoomListResult.Data> rows = adapter.getRoomListResult().getDataList();
            // The live ones of the four stars with the most beans lead, by beans; only yesterday's
            // wonder-gift star, once its request has answered, is put before them.
            List<Long> top = new ArrayList<Long>(store.users.keySet());
            // Sorts every user id by beans, highest first, since b is compared before a.
            top.sort((a, b) -> Long.compare(store.users.get(b).beans, store.users.get(a).beans));
            top = top.subList(0, 4);
            // Example: if the four richest are A 900, B 700, C 500 and D 300 and C is not live,
            // the expected leading rows are A, B, D.
            top.removeIf(id -> !store.rooms.get(id).live);
            // When row 0 is the wonder-gift star, the expected rows shift by one; for rows W, A,
            // B, D the comparison starts at index 1.
            int first = rows.get(0).getId() == store.seed.wonderGiftStar ? 1 : 0;
            for (int i = 0; i < top.size(); i++) {
                assertEquals((long) top.get(i), rows.get(first + i).getId());
            }
            // The row count is taken before paging, so the wait below passes only once the next
            // page has been appended.
            int before = rows.size();
            assertFalse(all.isAllLoaded());

            // Calls the list's load-more callback directly instead of scrolling to the end.
            all.onLoadStarted(all.getListView());
            Screens.waitFor(() -> adapter.getRoomListResult().getDataList().size() > before);
        } finally {
            // One id removes both entries, because addRooms gave each room its star's id.
            for (Store.Room room : added) {
                store.rooms.remove(room.id);
                store.users.remove(room.id);
            }
        }
    }

    @Test
    public void favouritesAskToLogInAndRecentlyViewedIsEmpty() {
        pager().setCurrentItem(3);
        // The message argument lists the texts found, to show what was on screen when the check
        // fails.
        Screens.advance(5000);
        assertTrue(Screens.texts(page(MyFavStarListView.class)).toString(),
                Screens.texts(page(MyFavStarListView.class)).contains(main.getString(R.string.no_login_hint)));
        pager().setCurrentItem(4);
        Screens.advance(1500);
        assertTrue(Screens.texts(page(MyRecentlyStarListView.class)).toString(),
                Screens.texts(page(MyRecentlyStarListView.class)).contains(main.getString(R.string.no_recently)));
    }

    @Test
    public void bannerStripOpensItsLinkAndItsCloseButtonHidesIt() {
        RoomListView all = (RoomListView) pager().getChildAt(0);
        // Waits until the list's first child is a banner whose image strip holds one view per
        // seeded banner, which means every picture has joined.
        Screens.waitFor(() -> banner(all) != null && ((ViewGroup) banner(all).getChildAt(0)).getChildCount()
                == StubServers.store().seed.banners.size());
        BannerView banner = banner(all);
        ImageView first = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP 10 ms later at point (1, 1) inside the image, sent through
        // dispatchTouchEvent, form a tap.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), opened.getComponent().getClassName());
        // Pictures join the strip as they load: the tapped one is known by its tag, its picture URL.
        String clickUrl = null;
        // Matches the tapped image's tag against each banner's picture URL as the store serves it;
        // if none match, clickUrl stays null and the check below compares against null.
        for (Store.Banner each : StubServers.store().seed.banners) {
            if (StubServers.store().image(each.pic).equals(first.getTag())) {
                clickUrl = StubServers.store().link(each.url);
            }
        }
        assertEquals(clickUrl, opened.getStringExtra("click_url"));

        // Child 1 of the banner is taken as its close button; afterwards the list has no header
        // views left and the static flag is off.
        banner.getChildAt(1).performClick();
        assertEquals(0, all.getListView().getHeaderViewsCount());
        assertFalse(BannerView.showBanner);
    }

    /**
     * Looked up on every call instead of cached.
     */
    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.id_main_page_pager);
    }

    /**
     * The pager's page of this kind. The pager adds and removes pages as they come near, so its
     * child index is not the page's position.
     */
    private <T extends View> T page(Class<T> type) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (type.isInstance(pager().getChildAt(i))) {
                return type.cast(pager().getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the pager");
    }

    private static StarRoomListAdapter adapter(RoomListView list) {
        // The list's adapter is the HeaderViewListAdapter that wraps the app's adapter, so the
        // app's adapter has to be unwrapped.
        return (StarRoomListAdapter) ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter();
    }

    private static BannerView banner(RoomListView list) {
        // Only the list's first child can be the banner; null comes back until the list has a
        // child and until the banner has children of its own, so a wait can poll this.
        View header = list.getListView().getChildCount() > 0 ? list.getListView().getChildAt(0) : null;
        return header instanceof BannerView && ((BannerView) header).getChildCount() > 0 ? (BannerView) header : null;
    }

    /** More rooms than the first page holds, none live, so the plaza has a next page to load. */
    private static List<Store.Room> addRooms(Store store, int count) {
        List<Store.Room> rooms = new ArrayList<Store.Room>();
        for (int i = 0; i < count; i++) {
            Store.User star = new Store.User();
            // Room objects are left with their default fields apart from the id.
            star.id = 30000 + i;
            star.nick = "主播" + i;
            star.star = true;
            Store.Room room = new Store.Room();
            room.id = star.id;
            store.users.put(star.id, star);
            store.rooms.put(room.id, room);
            rooms.add(room);
        }
        return rooms;
    }
}
