/*
 * Robolectric tests of family details, applications, topics, member management, settings, leaving,
 * dismissing and family creation, driven through the screens against shared stub servers and their
 * in-memory store. Most tests open a family with openFromList, which goes through the main
 * screen's family page and keeps the details controller in a static field so a test can pause and
 * resume the screen. The listOf and shown helpers then read the rows the details list displays.
 * Every test that changes the store saves the affected values first and puts them back in a
 * finally block, because later tests read the same seed. Helpers manage, familyMenu, tapCreate and
 * submit drive the member long-press menu, the details popup menu and the two create screens.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrovio.lib.model.BaseListResult;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.family.FamilyListLayout;
import com.quaberia.xiuchang.widget.main.FamilyListView;
import com.quaberia.xiuchang.widget.main.page.FamilyPage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Family details, joining a family and managing it, from the family page and the details menu. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @BeforeClass
    public static void servers() {
        // Runs once for the class, so all tests share the same stub store.
        Screens.startServers(0);
    }

    /** Screens left open by earlier test classes would still answer the family events. */
    @Before
    @After
    public void close() {
        // Annotated both @Before and @After, so it runs on entry to and exit from every test.
        Screens.closeActivities();
    }

    static Store store() {
        // The one store every helper and assertion reads and changes, which is why tests restore
        // what they change.
        return StubServers.store();
    }

    /** Opens the family with this id from the family page's list, logged in as the user. */
    static FamilyDetailsActivity openFromList(String name, String password, long familyId) {
        Screens.logIn(name, password);
        // Builds and sets up the main screen; the family button below puts a FamilyPage as the
        // first child of the page container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_family).performClick();
        FamilyPage page = (FamilyPage) ((ViewGroup) main.findViewById(R.id.main_page_container)).getChildAt(0);
        FamilyListView list = (FamilyListView) page.getChildAt(0);
        ListView rows = list.getListView();
        // The family list fills only once its result arrives, so the search below must wait for
        // it.
        Screens.waitFor(() -> list.getAdapter().getListResult() != null);
        List<?> data = list.getAdapter().getListResult().getDataList();
        // Finds the row whose family id matches and clicks a freshly built view for it. If no row
        // matches, nothing is clicked, the next started activity is null, and reading its
        // component fails.
        for (int i = 0; i < data.size(); i++) {
            if (((com.lorrovio.lib.model.FamilyListResult.Data) data.get(i)).getId() == familyId) {
                list.getAdapter().getView(i, null, rows).performClick();
                break;
            }
        }
        // Robolectric records started activities instead of launching them, so the details screen
        // is built here from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Overwritten by every call, so it always belongs to the details screen opened last.
        controller = Robolectric.buildActivity(FamilyDetailsActivity.class, intent).setup();
        return controller.get();
    }

    /** The controller of the details screen openFromList opened last, to pause and resume it. */
    static ActivityController<FamilyDetailsActivity> controller;

    static Store.Family family(long id) {
        // The first seed family with this id; findFirst().get() throws NoSuchElementException when
        // there is none.
        return store().seed.families.stream().filter(f -> f.id == id).findFirst().get();
    }

    static FamilyListLayout listOf(FamilyDetailsActivity details) {
        // The details list is the first child of the id_linear_view container.
        return (FamilyListLayout) ((ViewGroup) details.findViewById(R.id.id_linear_view)).getChildAt(0);
    }

    static BaseListResult shown(FamilyListLayout layout) {
        // Unwraps the header-and-footer wrapper to reach the BaseListAdapter and returns its
        // loaded result, which is null until the first load finishes.
        return ((com.quaberia.xiuchang.adapter.BaseListAdapter) ((android.widget.HeaderViewListAdapter) layout.getListView()
                .getAdapter()).getWrappedAdapter()).getListResult();
    }

    @Test
    public void detailsShowHeaderAndTheTopicStarAndMemberTabs() {
        Store.Family family = family(1);
        FamilyDetailsActivity details = openFromList("demo@example.com", "123456", 1);
        FamilyListLayout layout = listOf(details);
        Store.User leader = store().users.get(family.leader);
        // The header has loaded once it shows the leader's nick through the
        // family_leader_nick_name format.
        Screens.waitFor(() -> Screens.texts(layout).contains(details.getString(R.string.family_leader_nick_name, leader.nick)));
        // The list shown first, before any tab is tapped, holds exactly one row for family 1.
        Screens.waitFor(() -> shown(layout) != null && shown(layout).getDataList().size() == 1);
        assertTrue(Screens.texts(layout).contains("欢迎加入星光家族"));
        // Its places in the popularity (support) and star tabs, and a wealth place among the three.
        assertTrue(Screens.texts(layout).stream().anyMatch(t -> t.matches("人气排名第2名，主播排名第1名，财富排名第[123]名")));
        ScrollableTabGroup floating = (ScrollableTabGroup) details.findViewById(R.id.family_details_navigation);
        // The member tab's label is formatted with the seed member count.
        assertTrue(Screens.texts(floating).contains(details.getString(R.string.family_member_tab, family.members.size())));
        // The members tab: the big leader first.
        floating.getChildAt(2).performClick();
        Screens.waitFor(() -> shown(layout) != null && shown(layout).getDataList().size() == family.members.size());
        assertTrue(Screens.texts(layout).contains(leader.nick));
        // The stars tab.
        floating.getChildAt(1).performClick();
        Screens.waitFor(() -> shown(layout) != null && shown(layout).getDataList().size() == 3);
    }

    @Test
    public void aNonMemberAppliesOnceAndASecondApplicationGetsThePendingMessage() {
        Store.User plain = store().userByName("plain@example.com");
        try {
            FamilyDetailsActivity details = openFromList("plain@example.com", "plain123", 3);
            // A plain user who is not a member applies to family 3 through the details menu.
            shadowOf(details).clickMenuItem(R.id.action_add_member);
            Screens.waitFor(() -> details.getString(R.string.apply_family_success).equals(ShadowToast.getTextOfLatestToast()));
            // New applications are appended, so the last record is this one; it starts at status
            // 0.
            Store.ApplyRecord apply = store().seed.applies.get(store().seed.applies.size() - 1);
            assertEquals(plain.id, apply.userId);
            assertEquals(3, apply.familyId);
            assertEquals(0, apply.status);
            details.finish();
            // Opened again, the screen asks the server, which answers 30443.
            FamilyDetailsActivity again = openFromList("plain@example.com", "plain123", 2);
            // Cleared so that the toast awaited below comes from this tap and not from the earlier
            // success.
            ShadowToast.reset();
            shadowOf(again).clickMenuItem(R.id.action_add_member);
            Screens.waitFor(() -> again.getString(R.string.applying_family_prompt).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, store().seed.applies.stream().filter(a -> a.userId == plain.id).count());
        } finally {
            // Removes every application of this user, so later tests see the seed without them.
            store().seed.applies.removeIf(a -> a.userId == plain.id);
        }
    }

    @Test
    public void aMemberWritesATopicWithTheAuthCode() {
        Store.User demo = store().userByName("demo@example.com");
        // Family 1's topic count before posting; the tab label and the count check below are based
        // on it.
        int before = (int) store().seed.topics.stream().filter(t -> t.familyId == 1).count();
        try {
            FamilyDetailsActivity details = openFromList("demo@example.com", "123456", 1);
            ScrollableTabGroup floating = (ScrollableTabGroup) details.findViewById(R.id.family_details_navigation);
            // The topic tab's label is formatted with the topic count, so this waits until the
            // header has loaded.
            Screens.waitFor(() -> Screens.texts(floating).contains(details.getString(R.string.family_topic_tab, before)));
            shadowOf(details).clickMenuItem(R.id.action_write_topic);
            FamilyAddTopicActivity add = Screens.follow(details, FamilyAddTopicActivity.class);
            ((EditText) add.findViewById(R.id.title)).setText("周末聚会");
            ((EditText) add.findViewById(R.id.content)).setText("周六晚上八点直播间见。");
            // Confirming the topic opens the auth code dialog that the next lines fill in.
            shadowOf(add).clickMenuItem(R.id.action_confirm);
            // A wrong code gives the code's message and posts nothing.
            ((EditText) ShopFixtures.latestDialog().findViewById(R.id.id_auth_code_edittext)).setText("0");
            ShopFixtures.tapInDialog(R.id.id_positive_button);
            Screens.waitFor(() -> add.getString(R.string.auth_code_error).equals(ShadowToast.getTextOfLatestToast()));
            // The wrong code left the store's topic count unchanged.
            assertEquals(before, store().seed.topics.stream().filter(t -> t.familyId == 1).count());
            shadowOf(add).clickMenuItem(R.id.action_confirm);
            // Confirms again and enters this user's code through the shop helper, which lets the
            // post through.
            ShopFixtures.enterAuthCode(demo);
            Screens.waitFor(add::isFinishing);
            assertEquals(add.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
            // Topics are appended, so the last one is the new post.
            Store.Topic topic = store().seed.topics.get(store().seed.topics.size() - 1);
            assertEquals("周末聚会", topic.title);
            assertEquals(demo.id, topic.userId);
            // Back on the details, the list and the count show it.
            controller.pause().resume();
            FamilyListLayout layout = listOf(details);
            Screens.waitFor(() -> Screens.texts(layout).contains("周末聚会")
                    && Screens.texts(floating).contains(details.getString(R.string.family_topic_tab, before + 1)));
        } finally {
            // Removes by title, so the post is cleaned up even if assertions after it failed.
            store().seed.topics.removeIf(t -> "周末聚会".equals(t.title));
        }
    }

    /** Long-presses the member row at this position and picks the menu entry. */
    static void manage(FamilyListLayout layout, int position, int entry) {
        // The long press goes to the row's member info view, and the menu it opens is a dialog
        // holding the library's list.
        ShopFixtures.row(layout.getListView(), position).findViewById(R.id.id_family_member_info).performLongClick();
        ListView menu = (ListView) ShopFixtures.latestDialog().findViewById(com.lorrovio.lib.R.id.list);
        // The entry index is passed as both the position and the id.
        menu.performItemClick(null, entry, entry);
    }

    @Test
    public void theBigLeaderPromotesAndKicksAMember() {
        Store.Family family = family(1);
        // A copy of the member ids, so the finally block can restore the list after the kick.
        List<Long> members = new ArrayList<Long>(family.members);
        Store.User member = store().users.get(10002L);
        try {
            // fan1 opens family 1 as its big leader.
            FamilyDetailsActivity details = openFromList("fan1@example.com", "fan111", 1);
            FamilyListLayout layout = listOf(details);
            ScrollableTabGroup floating = (ScrollableTabGroup) details.findViewById(R.id.family_details_navigation);
            Screens.waitFor(() -> Screens.texts(floating).contains(details.getString(R.string.family_member_tab, members.size())));
            // The topics first, as a user sees them: a tab tapped while they load shows nothing until pulled.
            Screens.waitFor(() -> shown(layout) != null);
            floating.getChildAt(2).performClick();
            Screens.waitFor(() -> shown(layout) != null && shown(layout).getDataList().size() == members.size());
            // Walks the member rows until the target's id appears; if the member is absent, get
            // throws IndexOutOfBoundsException.
            int row = 0;
            while (((com.lorrovio.lib.model.FamilyMemberData) shown(layout).getDataList().get(row)).getId() != member.id) {
                row++;
            }
            // Entry 1 of the big leader's menu promotes the member to leader.
            manage(layout, row, 1);
            Screens.waitFor(() -> details.getString(R.string.success_to_choose_leader).equals(ShadowToast.getTextOfLatestToast()));
            // Family 1's leader list now holds exactly this one member.
            assertEquals(java.util.Collections.singletonList(member.id), family.leaders);
            // Promoted, the member follows the big leader; as a leader the menu's first entry still kicks.
            assertEquals(member.id, ((com.lorrovio.lib.model.FamilyMemberData) shown(layout).getDataList().get(1)).getId());
            // Entry 0, on row 1 where the member now sits, kicks them.
            manage(layout, 1, 0);
            Screens.waitFor(() -> Screens.texts(floating).contains(details.getString(R.string.family_member_tab, members.size() - 1)));
            // The kick removes the member from both the members and the leaders.
            assertTrue(!family.members.contains(member.id) && family.leaders.isEmpty());
            assertEquals(members.size() - 1, shown(layout).getDataList().size());
        } finally {
            // Puts back the saved members and empties the leader list.
            family.members.clear();
            family.members.addAll(members);
            family.leaders.clear();
        }
    }

    @Test
    public void aLongPressOnAMemberOpensTheMenuAndNotTheProfile() {
        Store.Family family = family(1);
        FamilyDetailsActivity details = openFromList("fan1@example.com", "fan111", 1);
        FamilyListLayout layout = listOf(details);
        Screens.waitFor(() -> shown(layout) != null);
        ((ViewGroup) details.findViewById(R.id.family_details_navigation)).getChildAt(2).performClick();
        Screens.waitFor(() -> shown(layout) != null && shown(layout).getDataList().size() == family.members.size());
        // The big leader holds a finger on a member's row, then lifts it.
        View info = ShopFixtures.row(layout.getListView(), 1).findViewById(R.id.id_family_member_info);
        // Presses at (5, 5) with down time and event time 0.
        info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the clock past the tap timeout plus the long-press timeout, so the long press
        // fires while the finger is still down.
        Screens.advance(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
        info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Gives a click after the release 100 ms to run; the assertions below show that the menu
        // opened and no profile screen was started.
        Screens.advance(100);
        assertTrue(ShopFixtures.latestDialog().isShowing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Taps the details menu's "more" action view and picks the popup's entry at this index. */
    static void familyMenu(FamilyDetailsActivity details, int entry) {
        try {
            // Reads two private fields by reflection, the "more" menu item and its popup; a
            // missing field surfaces as an IllegalStateException.
            java.lang.reflect.Field more = FamilyDetailsActivity.class.getDeclaredField("mMoreMenuItem");
            java.lang.reflect.Field popup = FamilyDetailsActivity.class.getDeclaredField("mTopMenuPopWindow");
            more.setAccessible(true);
            popup.setAccessible(true);
            // Clicking the item's action view shows the popup, whose list is then clicked at the
            // entry's position.
            android.support.v4.view.MenuItemCompat.getActionView((android.view.MenuItem) more.get(details)).performClick();
            ListView list = ((com.quaberia.xiuchang.widget.family.FamilyMenuPopup) popup.get(details)).getList().getListView();
            list.performItemClick(null, entry, entry);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theBigLeaderPassesAnApplicationInPlaceAndOpensTheApplicant() {
        Store.Family family = family(1);
        Store.User plain = store().userByName("plain@example.com");
        // A fresh application from the plain user to family 1, which the finally block removes
        // again.
        Store.ApplyRecord apply = new Store.ApplyRecord();
        apply.id = "family-test";
        apply.userId = plain.id;
        apply.familyId = 1;
        store().seed.applies.add(apply);
        try {
            FamilyDetailsActivity details = openFromList("fan1@example.com", "fan111", 1);
            Screens.waitFor(() -> Screens.texts(details.findViewById(R.id.family_details_navigation))
                    .contains(details.getString(R.string.family_member_tab, family.members.size())));
            familyMenu(details, 0);
            FamilyApplyListActivity applies = Screens.follow(details, FamilyApplyListActivity.class);
            ListView list = ((com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout)
                    applies.findViewById(R.id.apply_list)).getListView();
            // Counts only data rows, leaving out the list's headers and footers, so the wait ends
            // once an application has loaded.
            Screens.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
            View row = ShopFixtures.row(list, 0);
            assertTrue(Screens.texts(row).contains(plain.nick));
            row.findViewById(R.id.id_handle_pass_btn).performClick();
            // Passing keeps the row in place and changes its text to the handled-pass message.
            Screens.waitFor(() -> Screens.texts(ShopFixtures.row(list, 0))
                    .contains(applies.getString(R.string.handle_pass_family_apply_text)));
            // Passing sets the record to status 1 and adds the applicant to the family's members.
            assertEquals(1, apply.status);
            assertTrue(family.members.contains(plain.id));
            ShopFixtures.row(list, 0).performClick();
            // Clicking the row opens the applicant's zone, with their id in the other_user_id
            // extra.
            assertEquals(plain.id, Screens.follow(applies, OtherUserZoneActivity.class).getIntent()
                    .getLongExtra("other_user_id", 0));
        } finally {
            // Removes the added record and the applicant's membership, so family 1 keeps its seed
            // members.
            store().seed.applies.remove(apply);
            family.members.remove(plain.id);
        }
    }

    @Test
    public void theBigLeaderChangesTheCoverAndTheNotice() {
        Store.Family family = family(1);
        // The cover and notice are saved first and written back in finally.
        String pic = family.pic;
        String notice = family.notice;
        try {
            FamilyDetailsActivity details = openFromList("fan1@example.com", "fan111", 1);
            Screens.waitFor(() -> Screens.texts(details.findViewById(R.id.family_details_navigation))
                    .contains(details.getString(R.string.family_member_tab, family.members.size())));
            // For the big leader, entry 1 of the popup opens the settings screen, which is built
            // from the recorded intent.
            familyMenu(details, 1);
            Intent intent = shadowOf(details).getNextStartedActivity();
            assertEquals(FamilySettingsActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<FamilySettingsActivity> settings = Robolectric.buildActivity(FamilySettingsActivity.class, intent).setup();
            settings.get().findViewById(R.id.layout_setting_family_cover).performClick();
            UserZoneTest.pickFromGallery(settings);
            Screens.waitFor(() -> settings.get().getString(R.string.upload_pic_success).equals(ShadowToast.getTextOfLatestToast()));
            // The new cover is an uploaded image under the store's base URL; the message argument
            // shows the actual value if this fails.
            assertTrue(family.pic, family.pic.startsWith(store().baseUrl + "img/upload_"));

            settings.get().findViewById(R.id.layout_setting_family_notice).performClick();
            FamilyNoticeSettingActivity edit = Screens.follow(settings.get(), FamilyNoticeSettingActivity.class);
            ((EditText) edit.findViewById(R.id.edt_family_notice)).setText("本周六家族聚会");
            edit.findViewById(R.id.btn_modify_family_notice).performClick();
            Screens.waitFor(edit::isFinishing);
            assertEquals("本周六家族聚会", family.notice);
            // Pausing and resuming the settings screen lets the assertion find the new notice in
            // its content.
            settings.pause().resume();
            assertTrue(Screens.texts(settings.get().findViewById(android.R.id.content)).contains("本周六家族聚会"));
        } finally {
            family.pic = pic;
            family.notice = notice;
        }
    }

    @Test
    public void aMemberLeavesAndTheBigLeaderDismissesAfterConfirming() {
        Store.Family one = family(1);
        Store.Family two = family(2);
        List<Long> members = new ArrayList<Long>(one.members);
        int index = store().seed.families.indexOf(two);
        // Saves the status of every application, since the finally block writes all of them back.
        java.util.Map<Store.ApplyRecord, Integer> statuses = new java.util.HashMap<Store.ApplyRecord, Integer>();
        store().seed.applies.forEach(a -> statuses.put(a, a.status));
        try {
            FamilyDetailsActivity details = openFromList("demo@example.com", "123456", 1);
            Screens.waitFor(() -> Screens.texts(details.findViewById(R.id.family_details_navigation))
                    .contains(details.getString(R.string.family_member_tab, members.size())));
            // For the demo user, a member of family 1, entry 0 of the popup asks for confirmation
            // before leaving, naming the family.
            familyMenu(details, 0);
            assertTrue(Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView())
                    .contains(details.getString(R.string.confirm_exit_family_content_text, one.name)));
            ShopFixtures.tapInDialog(com.lorrovio.lib.R.id.confirm_button);
            Screens.waitFor(details::isFinishing);
            assertEquals(details.getString(R.string.exit_family_success, one.name), ShadowToast.getTextOfLatestToast());
            assertTrue(!one.members.contains(store().userByName("demo@example.com").id));

            // fan2 opens family 2 as its big leader.
            FamilyDetailsActivity leader = openFromList("fan2@example.com", "fan222", 2);
            Screens.waitFor(() -> Screens.texts(leader.findViewById(R.id.family_details_navigation))
                    .contains(leader.getString(R.string.family_member_tab, two.members.size())));
            // Entry 2 of the big leader's popup asks for confirmation before dismissing the
            // family.
            familyMenu(leader, 2);
            assertTrue(Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView())
                    .contains(leader.getString(R.string.close_family_content)));
            ShopFixtures.tapInDialog(com.lorrovio.lib.R.id.confirm_button);
            Screens.waitFor(leader::isFinishing);
            assertEquals(leader.getString(R.string.close_family_success), ShadowToast.getTextOfLatestToast());
            // Dismissing removes the family from the seed list.
            assertTrue(!store().seed.families.contains(two));
        } finally {
            one.members.clear();
            one.members.addAll(members);
            // Reinserts family 2 at its old index, so the seed order and family(2) lookups are the
            // same for later tests.
            if (!store().seed.families.contains(two)) {
                store().seed.families.add(index, two);
            }
            statuses.forEach((a, status) -> a.status = status);
        }
    }

    /** FamilyCreateActivity as the host starts it, logged in as the user; taps its create button. */
    static FamilyCreateActivity tapCreate(String name, String password) {
        Screens.logIn(name, password);
        // Starts the create screen directly from an explicit intent.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FamilyCreateActivity.class);
        FamilyCreateActivity create = Robolectric.buildActivity(FamilyCreateActivity.class, intent).setup().get();
        Store.User user = store().userByName(name);
        // Waits until the session's coin balance matches the store, so the tap below runs with the
        // user's loaded info.
        Screens.waitFor(() -> com.lorrovio.lib.helper.UserSession.getUserInfo().getData().getFinance().getCoinCount() == user.coins);
        create.findViewById(R.id.id_create_family_btn).performClick();
        return create;
    }

    static void submit(FamilyCreateDetailsActivity details, String name) {
        // Clears the last toast so that waits on a toast only match this submit's answer.
        ShadowToast.reset();
        ((EditText) details.findViewById(R.id.id_family_name_edit)).setText(name);
        ((EditText) details.findViewById(R.id.id_family_badage_name)).setText("新秀");
        details.findViewById(R.id.id_create_family_btn).performClick();
    }

    @Test
    public void creatingAFamilyChecksLevelThenSubmitsAndShowsTheCodesAnswers() {
        // The plain user does not meet the level check, so the create tap only shows a toast.
        assertEquals(tapCreate("plain@example.com", "plain123").getString(R.string.create_family_level_negative),
                ShadowToast.getTextOfLatestToast());
        // Closes the plain user's screens and clears the toast before the VIP tries.
        Screens.closeActivities();
        ShadowToast.reset();

        Store.User vip = store().userByName("vip@example.com");
        long coins = vip.coins;
        long spend = vip.coinSpend;
        // Sets the VIP's coins and coin spend for the tries below; the finally block restores
        // both.
        vip.coins = 40000;
        vip.coinSpend = 10000000;
        try {
            FamilyCreateActivity create = tapCreate("vip@example.com", "vip123");
            FamilyCreateDetailsActivity details = Screens.follow(create, FamilyCreateDetailsActivity.class);
            submit(details, "星光家族");
            // The name 星光家族 gets the family_created_prompt toast.
            Screens.waitFor(() -> details.getString(R.string.family_created_prompt, "星光家族")
                    .equals(ShadowToast.getTextOfLatestToast()));
            // The server's balance fell meanwhile: too few coins offers a recharge.
            vip.coins = 100;
            submit(details, "新秀家族");
            Screens.waitFor(() -> Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView())
                    .contains(details.getString(R.string.fail_to_create_family_not_enough_money)));
            vip.coins = 40000;
            submit(details, "新秀家族");
            Screens.waitFor(details::isFinishing);
            // The request waits for verification and is stored as the first create request.
            assertEquals(details.getString(R.string.verify_created_family_waiting), ShadowToast.getTextOfLatestToast());
            assertEquals("新秀家族", store().familyRequests.get(0).name);
            // The accepted request took 30000 coins: 40000 before, 10000 after.
            assertEquals(10000, vip.coins);
            // A second request while the first waits: the code's prompt to withdraw it.
            vip.coins = 40000;
            FamilyCreateDetailsActivity again = Screens.follow(tapCreate("vip@example.com", "vip123"),
                    FamilyCreateDetailsActivity.class);
            submit(again, "又一个家族");
            Screens.waitFor(() -> Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView())
                    .contains(again.getString(R.string.disapply_to_create_family, "")));
        } finally {
            // Clears the create requests and restores the VIP's coins and spend.
            store().familyRequests.clear();
            vip.coins = coins;
            vip.coinSpend = spend;
        }
    }
}
