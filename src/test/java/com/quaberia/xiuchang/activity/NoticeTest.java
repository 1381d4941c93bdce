/*
 * Drives the notices-and-reminders screen against the stub servers. Each test logs in as the demo
 * user and opens the screen through the main screen's notice menu item. It then taps and
 * long-presses rows and checks both the activities started and the stub store. Setup snapshots the
 * demo user's notice and reminder lists before anything changes them, and teardown puts the
 * snapshots back and clears the read flags and unreminded topics, so the shared store reads the
 * same for the next test. Helpers reach each pager page's list by fragment tag, count adapter rows
 * without the footer, and pick options in the long-press dialog.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Notices and reminders, opened from the main screen's action bar while logged in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The store's own user object, not a copy, so deletes and read marks made through the screen
     * show up here and restore() can undo them.
     */
    private Store.User demo;
    /**
     * Snapshots taken before the screen opens. The tests index into these, not the live lists,
     * because a deleted row shrinks the live list.
     */
    private List<Store.Notice> notices;
    private List<Store.Remind> reminds;
    private NoticeRemindActivity screen;

    @BeforeClass
    public static void servers() {
        // Started once for the class, so the servers and their store live across tests; this is
        // why restore() must reset what each test changes.
        Screens.startServers(0);
    }

    @Before
    public void openNotices() {
        demo = StubServers.store().userByName("demo@example.com");
        // Copied before login and opening, so the snapshot holds every notice even after a test
        // deletes one.
        notices = new ArrayList<Store.Notice>(demo.notices);
        reminds = new ArrayList<Store.Remind>(demo.reminds);
        Screens.logIn("demo@example.com", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_notice);
        screen = Screens.follow(main, NoticeRemindActivity.class);
    }

    @After
    public void restore() {
        Screens.closeActivities();
        // Refills the lists in their original order and clears the read marks the taps set;
        // without this a later test would see one row fewer and rows already read.
        demo.notices.clear();
        demo.notices.addAll(notices);
        for (Store.Notice notice : notices) {
            notice.read = false;
        }
        demo.reminds.clear();
        demo.reminds.addAll(reminds);
        for (Store.Remind remind : reminds) {
            remind.read = false;
        }
        // The stop-reminding option adds a topic id here; clearing it lets topics remind again in
        // later tests.
        demo.unremindedTopics.clear();
    }

    @Test
    public void noticeTapOpensItAndMarksItReadAndALongPressDeletesIt() {
        ListView list = list(0);
        // The list shows newest first, so row 0 holds the last notice of the snapshot; waiting on
        // its title as well as the count makes sure the rows are bound, not just counted.
        Store.Notice newest = notices.get(notices.size() - 1);
        Screens.waitFor(() -> rows(list) == notices.size() && Screens.texts(list.getChildAt(0))
                .contains(newest.title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoticeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(newest.content, info.getStringExtra("notice_content"));
        // The read mark reaches the store after the tap, so it is waited for rather than asserted
        // at once.
        Screens.waitFor(() -> newest.read);

        // The long-click listener is called directly with row 0; option 0 of the dialog it opens
        // deletes the notice.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        pick(0);
        Screens.waitFor(() -> !demo.notices.contains(newest) && rows(list) == notices.size() - 1);
    }

    @Test
    public void reminderTapOpensTheTopicOrTheDeletedNoteAndALongPressStopsOrDeletes() {
        // Tab 1 is the reminders page; the pager's current item confirms the tab click moved it.
        ScrollableTabGroup tabs = (ScrollableTabGroup) screen.findViewById(R.id.notice_remind_tabs);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.notice_remind_viewpager)).getCurrentItem());
        ListView list = list(1);
        // More children than reminders means the footer is laid out too, so every reminder row has
        // a view to click.
        Screens.waitFor(() -> rows(list) == reminds.size() && list.getChildCount() > reminds.size());
        // Newest first: the deleted topic's reminder, the official topic's, the family topic's.
        List<String> opened = new ArrayList<String>();
        // Each row is clicked and its started intent taken before the next click, so the class
        // names follow row order.
        for (int i = 0; i < reminds.size(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            opened.add(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(DeletedTopicActivity.class.getName(), OfficialCommentsActivity.class.getName(),
                FamilyCommentsActivity.class.getName()), opened);
        Screens.waitFor(() -> reminds.stream().allMatch(r -> r.read));

        // Rows run in reverse of the snapshot, so reminds.get(0), the family topic's reminder,
        // sits at row 2.
        Store.Remind family = reminds.get(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        // Option 1 stops reminding for the topic and keeps the row; option 0 on the same row then
        // deletes it, and the topic stays unreminded.
        pick(1);
        Screens.waitFor(() -> demo.unremindedTopics.contains(family.topicId));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        pick(0);
        Screens.waitFor(() -> !demo.reminds.contains(family) && rows(list) == reminds.size() - 1);
        assertTrue(demo.unremindedTopics.contains(family.topicId));
    }

    /** The list of the pager's page (0 notices, 1 reminders). */
    private ListView list(int page) {
        // Gives the pager time to create its fragments; the tag follows the FragmentPagerAdapter
        // scheme of switcher, pager id and page index.
        Screens.advance(100);
        String tag = "android:switcher:" + R.id.notice_remind_viewpager + ":" + page;
        return ((RefreshLoadLayout) screen.getSupportFragmentManager().findFragmentByTag(tag).getView()).getListView();
    }

    /** The rows the list's adapter holds (the list itself has a load-more footer too). */
    private static int rows(ListView list) {
        // The wrapped adapter leaves the footer out: with 3 reminders the list reports 4 entries
        // and this returns 3.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Picks the option at this position in the selector dialog a long press opened. */
    private static void pick(int position) {
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(com.lorrovio.lib.R.id.list);
        // Clicks by position with a null view; the options list uses the library's own id, not the
        // app's.
        options.performItemClick(null, position, position);
    }
}
