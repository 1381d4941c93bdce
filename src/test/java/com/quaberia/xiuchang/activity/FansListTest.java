package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.UserCardDialog;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.adapter.RankSpendAdapter;
import com.quaberia.xiuchang.widget.FansListViewPager;
import com.quaberia.xiuchang.widget.FansRankListView;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The fans list of a room: audience, month and total pages with their tabs; a row opens the user card. */
@RunWith(RobolectricTestRunner.class)
public class FansListTest {

    private static final long ROOM = 10001L;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndARankRowOpensTheUserCard() {
        Screens.logIn("guest@example.com", "abcdef");
        // In the room, as the live screen leaves its state; then the live menu's intent.
        RoomState.loadFromIntent(new Intent().putExtra("room_id", ROOM).putExtra("star_id", ROOM).putExtra("is_live", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class).putExtra("room_id", ROOM);
        FansListActivity fans = Robolectric.buildActivity(FansListActivity.class, intent).setup().get();
        FansListViewPager pager = (FansListViewPager) fans.findViewById(R.id.fans_list_pager);
        ScrollableTabGroup tabs = (ScrollableTabGroup) fans.findViewById(R.id.fans_list_navigation);
        assertEquals(3, pager.getAdapter().getCount());
        // The audience page loads first: the room's viewers, which the user card checks roles against.
        Screens.waitFor(() -> RoomState.getAudienceResult() != null);

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        FansRankListView month = page(pager, 1);
        Screens.waitFor(() -> rows(month).getCount() > 0);
        // By the coins spent in the room, most first.
        Store.Room room = StubServers.store().rooms.get(ROOM);
        List<Long> top = new ArrayList<Long>(room.fanSpend.keySet());
        top.sort((a, b) -> Long.compare(room.fanSpend.get(b), room.fanSpend.get(a)));
        String first = StubServers.store().users.get(top.get(0)).nick;
        ListView rows = month.getListView();
        assertTrue(Screens.texts(rows(month).getView(0, null, rows)).contains(first));

        rows.performItemClick(null, 0, 0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserCardDialog);
        assertTrue(Screens.texts(card.getWindow().getDecorView()).contains(first));
        card.dismiss();

        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedIndex());
        Screens.waitFor(() -> rows(page(pager, 2)).getCount() == Math.min(10, top.size()));
    }

    /** The page's own rows, without the list's header and footer. */
    private static RankSpendAdapter rows(FansRankListView page) {
        return (RankSpendAdapter) ((HeaderViewListAdapter) page.getListView().getAdapter()).getWrappedAdapter();
    }

    /**
     * The month (1) or total (2) page: the pager adds its pages in order as they come near, the
     * two rank pages after the audience page.
     */
    private static FansRankListView page(FansListViewPager pager, int position) {
        List<FansRankListView> ranks = new ArrayList<FansRankListView>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof FansRankListView) {
                ranks.add((FansRankListView) pager.getChildAt(i));
            }
        }
        return ranks.get(position - 1);
    }
}
