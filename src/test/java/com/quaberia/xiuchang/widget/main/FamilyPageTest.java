/*
 * Logs a user in, opens the main screen, and taps the family button; the page's first child is the
 * list, and its second child is the floating tab row. The tests cover paging the list from 30 rows
 * to the full count, switching the list by type from both the header tabs and the floating tabs,
 * the header for a pending application and its withdraw button, the header for the user's own
 * family opening its details, and a page that stops reacting to type-change events once the main
 * screen is destroyed. After each test, pending loads are settled before the activities close.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.FamilyListResult;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.AboutActivity;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.main.page.FamilyPage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The family page, from the logged-in side menu: its lists by type, and the header of my family or my application. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPageTest {

    /**
     * These are set by openFamilies, or directly by the last test, which opens the page its own
     * way.
     */
    private MainActivity main;
    private FamilyPage page;
    private FamilyListView list;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        // The list's load still running is answered here, not in the next test after its login.
        Screens.settle();
        Screens.closeActivities();
    }

    private void openFamilies(String name, String password) {
        Screens.logIn(name, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_family).performClick();
        // The container's first child is the family page, and the page's first child is its list.
        page = (FamilyPage) ((ViewGroup) main.findViewById(R.id.main_page_container)).getChildAt(0);
        list = (FamilyListView) page.getChildAt(0);
    }

    @Test
    public void tabsListFamiliesByTypeAndTheListLoadsMoreAndFloatsItsTabs() {
        Store store = StubServers.store();
        List<Store.Family> added = new ArrayList<Store.Family>();
        // Adds 35 families with ids 900 to 934, so the total goes past the first page of 30 and a
        // second load is needed.
        for (int i = 0; i < 35; i++) {
            Store.Family family = new Store.Family();
            family.id = 900 + i;
            family.name = "家族" + i;
            added.add(family);
        }
        store.seed.families.addAll(added);
        try {
            openFamilies("demo@example.com", "123456");
            Screens.waitFor(() -> rows() != null && rows().size() == 30);
            // The header counts every family, the seeded ones plus the 35 added here.
            assertEquals(main.getString(R.string.all_family) + " (" + store.seed.families.size() + ")",
                    ((TextView) list.getHeadView().findViewById(R.id.all_family)).getText().toString());
            // Calls the load-more handler directly instead of scrolling to the end of the list.
            list.onLoadStarted(list.getListView());
            Screens.waitFor(() -> rows().size() == store.seed.families.size());

            // The star tab: the family with the most stars (the first) leads.
            ((ViewGroup) list.getHeadView().findViewById(R.id.family_navigation)).getChildAt(2).performClick();
            // rows() is null while the tab's new load is in flight, so the test checks it before
            // the size and the first id.
            Screens.waitFor(() -> rows() != null && rows().size() == 30 && rows().get(0).getId() == 1);

            // Scrolled past the header, the floating tabs show and switch the list too: support, the second first.
            list.getListView().setSelection(10);
            // setSelection(10) scrolls the header out of view, and advancing 100 ms lets the
            // scroll handling show the floating tabs.
            Screens.advance(100);
            ScrollableTabGroup floating = (ScrollableTabGroup) page.getChildAt(1);
            assertEquals(View.VISIBLE, floating.getVisibility());
            // The floating row mirrors the header's choice, so it already marks index 2.
            assertEquals(2, floating.getSelectedIndex());
            floating.getChildAt(1).performClick();
            Screens.waitFor(() -> rows() != null && rows().get(0).getId() == 2);
        } finally {
            // Removes the added families even if an assertion fails, so the other tests see only
            // the seed.
            store.seed.families.removeAll(added);
        }
    }

    @Test
    public void headerShowsMyPendingApplicationWhoseButtonWithdrawsIt() {
        // Picks the first application with status 0, the one the guest's header should show; get()
        // throws if there is none.
        Store.ApplyRecord pending = StubServers.store().seed.applies.stream().filter(a -> a.status == 0)
                .findFirst().get();
        try {
            openFamilies("guest@example.com", "abcdef");
            View head = list.getHeadView();
            View cancel = head.findViewById(R.id.cancle_applying_family);
            Screens.waitFor(() -> cancel.getVisibility() == View.VISIBLE);
            assertTrue(Screens.texts(head).contains(main.getString(R.string.family_applying_status,
                    main.getString(R.string.family_apply_status_untreated))));
            assertTrue(Screens.texts(head).contains(main.getString(R.string.family_applying_time,
                    new SimpleDateFormat("yyyy.MM.dd HH:mm").format(pending.lastModify))));
            cancel.performClick();
            Screens.waitFor(() -> main.getString(R.string.success_to_disaplly_family)
                    .equals(ShadowToast.getTextOfLatestToast()) && cancel.getVisibility() == View.INVISIBLE);
            // Withdrawing the application sets the store record to status 6.
            assertEquals(6, pending.status);
        } finally {
            // Puts the application back to pending for any later test.
            pending.status = 0;
        }
    }

    @Test
    public void headerShowsMyFamilyAndOpensIt() {
        openFamilies("demo@example.com", "123456");
        Store.Family mine = StubServers.store().familyOf(StubServers.store().userByName("demo@example.com").id);
        View head = list.getHeadView();
        Screens.waitFor(() -> Screens.texts(head).contains(mine.name));
        head.findViewById(R.id.my_family).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra defaults to 0, so a missing family_id fails against the family's real id.
        assertEquals(mine.id, details.getLongExtra("family_id", 0));
    }

    @Test
    public void aPageFirstChosenAfterAnotherScreenClosedStopsListeningWhenTheMainScreenCloses() {
        Screens.logIn("demo@example.com", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Pausing the main screen, opening and fully destroying another activity, and then
        // resuming happens before the family page is first chosen.
        controller.pause();
        Robolectric.buildActivity(AboutActivity.class).setup().pause().stop().destroy();
        controller.resume();
        main.findViewById(R.id.btn_family).performClick();
        page = (FamilyPage) ((ViewGroup) main.findViewById(R.id.main_page_container)).getChildAt(0);
        list = (FamilyListView) page.getChildAt(0);
        ScrollableTabGroup tabs = (ScrollableTabGroup) list.getHeadView().findViewById(R.id.family_navigation);
        int shown = tabs.getSelectedIndex();
        controller.pause().stop().destroy();
        // Posts a change to a different tab after the main screen is destroyed; the unchanged
        // selection shows the page no longer listens.
        EventBus.getInstance().post(EventType.FAMILY_TYPE_CHANGE, shown + 1);
        assertEquals(shown, tabs.getSelectedIndex());
    }

    private List<FamilyListResult.Data> rows() {
        // The list result stays null until the first load answers, so rows() returns null rather
        // than throwing.
        FamilyListResult result = (FamilyListResult) list.getAdapter().getListResult();
        return result == null ? null : result.getDataList();
    }
}
