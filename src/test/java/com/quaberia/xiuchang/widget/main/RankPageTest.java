/*
 * Covers the rank screen in two ways. Tapping the side menu's rank entry must leave the plaza in
 * place with the rank menu hidden. The star and wealth rank views, added straight into the page
 * container, must each load and cache a ranking. The star ranking's first entry must be the star
 * with the most beans in the stub store. The wealth view, set to index 2, must cache the month
 * list and nothing under the total key. Each test gets a fresh main screen, and activities are
 * closed after it.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lorrovio.lib.CacheStore.Protocol.RankType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.RankRequestHelper;
import com.lorrovio.lib.model.RankStarResult;
import com.lorrovio.lib.model.RankWealthResult;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.widget.main.page.PlazaPage;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;

/**
 * The rank page. Its gift-rank list sets its background with the code's blank colour
 * (GiftRankListView: Color.parseColor("")), so the page cannot be built: the side menu's rank
 * entry leaves the main screen as it was. The star and wealth lists it would hold load on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest {

    private MainActivity main;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rankEntryCannotBuildThePageSoThePlazaStays() {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_page_container);
        View plaza = content.getChildAt(0);
        main.findViewById(R.id.rank_top_unlogin).performClick();
        assertSame(plaza, content.getChildAt(0));
        // The title bar's rank menu stays hidden, since no rank page is shown.
        assertEquals(View.GONE, main.getSupportActionBar().getCustomView().findViewById(R.id.main_rank_menu)
                .getVisibility());
        // Going back through the plaza entry must still leave a PlazaPage at index 0.
        main.findViewById(R.id.plaza_unlogin).performClick();
        assertTrue(content.getChildAt(0) instanceof PlazaPage);
    }

    @Test
    public void starAndWealthListsRankByTheStoreAndKeepTheirPeriods() {
        Store store = StubServers.store();
        // Shown where the rank page would show them, as their loads start once on screen.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_page_container);
        // Emptying the container first attaches the views to the activity's window, where the rank
        // page would have put them.
        content.removeAllViews();
        StarRankView stars = new StarRankView(main);
        content.addView(stars);
        // The rank type is bound before the index is chosen; the wait below expects the star
        // ranking's "total" entry once index 3 is selected.
        stars.bindRankType(RankType.RANK_STAR_TOP);
        stars.onIndexChanged(3);
        Screens.waitFor(() -> RankRequestHelper.getCachedRank(RankType.RANK_STAR_TOP, "total") != null);
        RankStarResult starRank = RankRequestHelper.getCachedRank(RankType.RANK_STAR_TOP, "total");
        // Finds the star with the most beans; get() throws if the store has no star.
        long most = store.users.values().stream().filter(u -> u.star).max(Comparator.comparingLong(u -> u.beans))
                .get().id;
        assertEquals(most, starRank.getData().get(0).getId());

        WealthRankView wealth = new WealthRankView(main);
        content.addView(wealth);
        // After index 2 the month list is expected in the app cache under "RankWealth_month".
        wealth.onIndexChanged(2);
        Screens.waitFor(() -> CacheManager.getAppCache().get("RankWealth_month") != null);
        RankWealthResult wealthRank = (RankWealthResult) CacheManager.getAppCache().get("RankWealth_month");
        assertTrue(wealthRank.getDataList().size() > 0);
        // The total key must stay empty, showing that only the chosen period was loaded.
        assertEquals(null, CacheManager.getAppCache().get("RankWealth_total"));
    }
}
