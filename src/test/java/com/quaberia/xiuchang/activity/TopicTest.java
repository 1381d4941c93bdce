/*
 * Robolectric tests cover family topics and official topics against the stub store. Family topic
 * screens are reached through `FamilyTest.openFromList` and official ones from `MainActivity`.
 * Tests that add records remember the size of the seed list they grow and trim it back in
 * `finally`, and the deletion test puts the removed topic back at its old index. Shared helpers
 * carry the steps: `adapterOf` unwraps a list's header adapter, `commit` types, submits and enters
 * the auth code, and `pickCategory` reaches the category popup through reflection and the
 * depth-first `find`.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.quaberia.xiuchang.widget.family.FamilyListLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Family topics' comments and replies, and official topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @BeforeClass
    public static void servers() {
        // The servers start once for the class; store changes are undone inside each test.
        Screens.startServers(0);
    }

    @After
    public void close() {
        // Only screens are closed here; the seed lists are restored by each test's `finally`
        // block.
        Screens.closeActivities();
    }

    static Store store() {
        return StubServers.store();
    }

    static BaseListAdapter adapterOf(ListView list) {
        // The cast assumes the list wraps its adapter in a `HeaderViewListAdapter`, which a
        // `ListView` does when it has header or footer views.
        return (BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Types the content into the add/reply screen, taps commit and gives the right auth code. */
    static void commit(android.app.Activity screen, Store.User user, String content) {
        ((EditText) screen.findViewById(R.id.content)).setText(content);
        // The auth code is supplied after the commit tap, for the given user.
        screen.findViewById(R.id.btn_commit).performClick();
        ShopFixtures.enterAuthCode(user);
        // The screen finishing is the sign that the commit went through; the toast is checked only
        // after that.
        Screens.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicShowsItsCommentsTakesACommentAndAReply() {
        Store.User demo = store().userByName("demo@example.com");
        // New comments are appended at index `before`, then `before + 1`. The `finally` block
        // keeps removing at `before` until the list is back to its starting size.
        int before = store().seed.comments.size();
        try {
            FamilyDetailsActivity details = FamilyTest.openFromList("demo@example.com", "123456", 1);
            FamilyListLayout layout = FamilyTest.listOf(details);
            Screens.waitFor(() -> FamilyTest.shown(layout) != null && FamilyTest.shown(layout).getDataList().size() > 0);
            // A row view is built from the adapter for item 0 and clicked directly, without being
            // attached to the list.
            adapterOf(layout.getListView()).getView(0, null, layout.getListView()).performClick();
            FamilyCommentsActivity comments = Screens.follow(details, FamilyCommentsActivity.class);
            ListView list = ((RefreshLoadLayout) comments.findViewById(R.id.family_comment_list)).getListView();
            // The wait requires both the topic's text and exactly one comment before that
            // comment's row is inspected.
            Screens.waitFor(() -> Screens.texts(list).contains("大家好，这里是星光家族。")
                    && adapterOf(list).getCount() == 1);
            assertTrue(Screens.texts(adapterOf(list).getView(0, null, list)).contains("欢迎欢迎"));

            // The reply menu item opens the add-comment screen, whose text becomes the next seeded
            // comment.
            shadowOf(comments).clickMenuItem(R.id.action_reply);
            commit(Screens.follow(comments, FamilyAddCommentActivity.class), demo, "我来报到");
            assertEquals("我来报到", store().seed.comments.get(before).content);

            // A tap on a comment replies to it.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            // The tap was at the first position after the headers, so the reply must point to that
            // comment, "c1", in topic "t1".
            commit(Screens.follow(comments, FamilyReplyCommentActivity.class), demo, "同欢迎");
            Store.Comment reply = store().seed.comments.get(before + 1);
            assertEquals("c1", reply.replyTo);
            assertEquals("t1", reply.topicId);
        } finally {
            // Removing at `before` each time drops the added comments in order, whatever their
            // number.
            while (store().seed.comments.size() > before) {
                store().seed.comments.remove(before);
            }
        }
    }

    @Test
    public void aTopicDeletedMeanwhileClosesItsCommentsScreen() {
        FamilyDetailsActivity details = FamilyTest.openFromList("demo@example.com", "123456", 1);
        FamilyListLayout layout = FamilyTest.listOf(details);
        Screens.waitFor(() -> FamilyTest.shown(layout) != null && FamilyTest.shown(layout).getDataList().size() > 0);
        // The topic is removed only after the list has loaded it, so its row still shows. Its
        // index is kept so it can be reinserted at the same place.
        Store.Topic topic = store().topic("t1");
        int index = store().seed.topics.indexOf(topic);
        store().seed.topics.remove(topic);
        try {
            // Opening the comments of a topic the store no longer has must make that screen finish
            // with the deletion toast.
            adapterOf(layout.getListView()).getView(0, null, layout.getListView()).performClick();
            FamilyCommentsActivity comments = Screens.follow(details, FamilyCommentsActivity.class);
            Screens.waitFor(comments::isFinishing);
            assertEquals("话题已删除！", ShadowToast.getTextOfLatestToast());
        } finally {
            store().seed.topics.add(index, topic);
        }
    }

    /** Picks the category at this index in the list screen's category menu (the action bar's PopupMenuView). */
    static void pickCategory(OfficialTopicListActivity topics, int index) {
        // If the decor view holds no `PopupMenuView`, `find` returns null and the click fails with
        // a `NullPointerException`.
        com.quaberia.xiuchang.widget.PopupMenuView menu = find(topics.getWindow().getDecorView(),
                com.quaberia.xiuchang.widget.PopupMenuView.class);
        menu.performClick();
        try {
            // The popup's `ListView` is reached through the private `mPopup` `PopupWindow` field;
            // the item is clicked with the same value as position and id.
            java.lang.reflect.Field popup = menu.getClass().getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListView items = (ListView) ((android.widget.PopupWindow) popup.get(menu)).getContentView();
            items.performItemClick(null, index, index);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The search is depth-first and pre-order, and it includes the starting view itself. It
     * returns the first match, or null when the tree holds none.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void officialTopicsListByCategoryTakeANewTopicAndShowCommentsAndReplies() {
        Store.User demo = store().userByName("demo@example.com");
        // The new topic is expected at index `before`, and the `finally` block trims back to this
        // size.
        int before = store().seed.topics.size();
        try {
            Screens.logIn("demo@example.com", "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_official_topic).performClick();
            OfficialTopicListActivity topics = Screens.follow(main, OfficialTopicListActivity.class);
            android.view.ViewGroup container = (android.view.ViewGroup) topics.findViewById(R.id.container);
            Screens.waitFor(() -> Screens.texts(container).contains("官方公告：新春活动"));
            // The product category has none; the action category has it.
            pickCategory(topics, 4);
            Screens.waitFor(() -> !Screens.texts(container).contains("官方公告：新春活动"));
            pickCategory(topics, 3);
            Screens.waitFor(() -> Screens.texts(container).contains("官方公告：新春活动"));

            shadowOf(topics).clickMenuItem(R.id.action_add_official_topic);
            OfficialAddTopicActivity add = Screens.follow(topics, OfficialAddTopicActivity.class);
            // Picking this label makes the stored topic's label equal the "product" string.
            add.findViewById(R.id.label_product).performClick();
            ((EditText) add.findViewById(R.id.title)).setText("希望增加夜间模式");
            ((EditText) add.findViewById(R.id.content)).setText("晚上看直播太亮了。");
            shadowOf(add).clickMenuItem(R.id.action_confirm);
            // As in `commit`, the auth code comes after the confirm tap, and the screen finishing
            // marks success.
            ShopFixtures.enterAuthCode(demo);
            Screens.waitFor(add::isFinishing);
            Store.Topic topic = store().seed.topics.get(before);
            assertEquals("希望增加夜间模式", topic.title);
            assertEquals(add.getString(R.string.product), topic.label);
            assertTrue(topic.official);

            // A topic's row opens its comments and replies.
            ListView list = ((RefreshLoadLayout) container.getChildAt(0)).getListView();
            // The first row after the headers is opened; the wait below identifies its thread by
            // the topic's text and a comment.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            OfficialCommentsActivity comments = Screens.follow(topics, OfficialCommentsActivity.class);
            ListView rows = ((RefreshLoadLayout) comments.findViewById(R.id.official_comment_list)).getListView();
            Screens.waitFor(() -> Screens.texts(rows).contains("新春活动开始啦。") && Screens.texts(rows).contains("好活动"));
            // A reply names the one it answers.
            assertTrue(Screens.texts(ShopFixtures.row(rows, 1)).contains("回复 演示用户 : 同感"));
        } finally {
            // Trimming at `before` removes the topic added by this test, and any others added,
            // even when a step above failed.
            while (store().seed.topics.size() > before) {
                store().seed.topics.remove(before);
            }
        }
    }
}
