/*
 * Opens the search screen from the main screen's search menu item before each test and drives its
 * toolbar search field. The first test adds fifteen stars with rooms to the shared store. It
 * searches a numeric room id, then a name prefix, and checks the listed room ids page by page; a
 * finally block removes the added entries so later tests see the store as seeded. found() reads
 * the ids from the wrapped room adapter and leaves out the wonder-gift star. The second test
 * presses the search button with nothing typed and expects the input-hint toast.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.HeaderViewListAdapter;

import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.widget.StyledSearchView;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;
import com.quaberia.xiuchang.widget.search.SearchResultView;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search, opened from the main screen's action bar: by room id, by name, the next page, an empty query. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity search;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Before
    public void openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_search);
        search = Screens.follow(main, SearchActivity.class);
    }

    @Test
    public void aNumberFindsThatRoomAndOtherTextSearchesNamesPageByPage() {
        Store store = StubServers.store();
        List<Long> added = new ArrayList<Long>();
        // Ids 31000 to 31014, each a star with a room of the same id, named by a shared prefix
        // plus the index.
        for (int i = 0; i < 15; i++) {
            Store.User star = new Store.User();
            star.id = 31000 + i;
            star.nick = "搜索主播" + i;
            star.star = true;
            Store.Room room = new Store.Room();
            room.id = star.id;
            store.users.put(star.id, star);
            store.rooms.put(room.id, room);
            added.add(star.id);
        }
        // try/finally: even a failed wait removes the added users and rooms from the store.
        try {
            SearchResultView result = (SearchResultView) search.findViewById(R.id.result);
            StyledSearchView field = (StyledSearchView) searchItem().getActionView();
            // The second argument submits the query. A purely numeric query finds that room id,
            // here room 10003 alone.
            field.setQuery("10003", true);
            Screens.waitFor(() -> found(result).equals(Arrays.asList(10003L)));

            field.setQuery("搜索主播", true);
            // The first page holds 10 rooms in the order they were added: ids 31000 to 31009.
            Screens.waitFor(() -> found(result).equals(added.subList(0, 10)));
            // Calls the load-more hook directly, as reaching the list's end would; the next page
            // adds the other 5, so all 15 are listed.
            result.onLoadStarted(result.getListView());
            Screens.waitFor(() -> found(result).equals(added));
        } finally {
            for (long id : added) {
                store.rooms.remove(id);
                store.users.remove(id);
            }
        }
    }

    @Test
    public void searchButtonWithNothingTypedAsksForText() {
        // Called for its wait alone, so the field is expanded before the search button is looked
        // up.
        searchItem();
        Toolbar bar = (Toolbar) search.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem button = bar.getMenu().findItem(R.id.action_do_search);
        button.getActionView().findViewById(R.id.btn_do_search).performClick();
        assertEquals(search.getString(R.string.search_input_hint), ShadowToast.getTextOfLatestToast());
    }

    /** The search field's menu item, which the screen expands as it opens. */
    private MenuItem searchItem() {
        Toolbar bar = (Toolbar) search.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        Screens.waitFor(item::isActionViewExpanded);
        return item;
    }

    /**
     * The rooms listed, by id, but yesterday's wonder-gift star, which the list's adapter puts
     * first whenever that star is live.
     */
    private static List<Long> found(SearchResultView view) {
        // Unwraps the header/footer adapter to the room adapter; before any answer the result is
        // null and this returns an empty list.
        RoomListResult result = ((StarRoomListAdapter) ((HeaderViewListAdapter) view.getListView().getAdapter())
                .getWrappedAdapter()).getRoomListResult();
        List<Long> ids = new ArrayList<Long>();
        for (RoomListResult.Data row : result == null ? new ArrayList<RoomListResult.Data>() : result.getDataList()) {
            // The wonder-gift star is dropped whatever the query, so the expected lists hold only
            // the searched rooms.
            if (row.getId() != StubServers.store().seed.wonderGiftStar) {
                ids.add(row.getId());
            }
        }
        return ids;
    }
}
