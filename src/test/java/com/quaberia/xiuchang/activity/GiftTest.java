/*
 * Runs the gift flows of star 10001's live room under Robolectric against the stub servers and
 * checks each one on the screen and in the stub store. Each test logs in with enter, opens the
 * gift dialog, chooses a gift with pick and sends it. It then waits for balances, chat lines,
 * notifications or the marquee. The store is shared with other test classes, so save copies the
 * state the tests change before each test. Afterwards close lets the app's late requests land and
 * then puts that state back.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.UserSession;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;
import com.quaberia.xiuchang.widget.GiftShapeAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Gifts in the live room: the gift dialog, the quick icon, the bag, the fortune gift and others' gifts. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * Filled by a static call so the servers are running before any test reads the store; save
     * relies on it being set.
     */
    private static final Store store = store();
    /**
     * Per user id: coins, coin spend and beans, in that index order, which close reads back by the
     * same indexes.
     */
    private final Map<Long, long[]> saved = new HashMap<Long, long[]>();
    private final Map<Long, Map<String, Integer>> missions = new HashMap<Long, Map<String, Integer>>();
    private Map<String, Long> bag;
    private Map<Long, Long> fanSpend;
    private Map<Long, Long> liveSpend;
    private int records;
    private RoomPeer peer;

    private static Store store() {
        Screens.startServers(0);
        return StubServers.store();
    }

    /** Balances, the bag and the gift records go back as they were: other tests read them. */
    @Before
    public void save() {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                saved.put(u.id, new long[] { u.coins, u.coinSpend, u.beans });
                missions.put(u.id, new HashMap<String, Integer>(u.completedMissions));
            }
            bag = new HashMap<String, Long>(user(20001).bag);
            // Only the log's length is kept; close removes whatever entries were added past it.
            records = store.seed.giftLog.size();
            fanSpend = new HashMap<Long, Long>(store.rooms.get(10001L).fanSpend);
            liveSpend = new HashMap<Long, Long>(store.rooms.get(10001L).liveSpend);
        }
    }

    @After
    public void close() throws InterruptedException {
        // A gift still flying lands (only one flies at a time), and the requests the last gift set
        // off (user info, bag, missions) land before the next login.
        Screens.advance(3000);
        long end = System.currentTimeMillis() + 1000;
        // Waits one second of real time, letting requests answered on other threads finish.
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        if (peer != null) {
            peer.closeBlocking();
        }
        // A dialog left open is dismissed so the next test cannot find it as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LiveScreens.closeAll();
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                long[] s = saved.get(u.id);
                u.coins = s[0];
                u.coinSpend = s[1];
                u.beans = s[2];
                restore(u.completedMissions, missions.get(u.id));
            }
            // Drops the gift records this test appended, keeping the first records entries.
            store.seed.giftLog.subList(records, store.seed.giftLog.size()).clear();
            restore(user(20001).bag, bag);
            restore(store.rooms.get(10001L).fanSpend, fanSpend);
            restore(store.rooms.get(10001L).liveSpend, liveSpend);
        }
    }

    @Test
    public void aGiftFromTheDialogIsPaidForFliesShowsInTheRoomAndTheQuickIconSendsItAgain() {
        LiveActivity live = enter("demo@example.com", "123456");
        live.findViewById(R.id.id_gift_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        assertEquals(Arrays.asList("热门", "幸运", "豪华", "背包"), Screens.texts(dialog.findViewById(R.id.gift_category)));
        pick(dialog, "热门", "棒棒糖", 3);
        assertEquals("小雨", ((TextView) dialog.findViewById(R.id.target_text)).getText().toString());
        dialog.findViewById(R.id.send_button).performClick();

        // The session balance falls at once: 3 lollipops at 50 coins each take the demo user from
        // 5000 to 4850.
        assertEquals(4850, UserSession.getUserInfo().getData().getFinance().getCoinCount());
        ViewGroup decor = (ViewGroup) live.getWindow().getDecorView();
        // The flying gift image was added last, so it is the decor view's final child.
        View flying = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(flying instanceof ImageView && flying.getAnimation() != null);
        Screens.waitFor(() -> chat(live).contains("3个棒棒糖"));
        assertEquals(4850, user(20001).coins);
        // The star gains 150 beans for the 150 coins spent.
        assertEquals(saved.get(10001L)[2] + 150, user(10001).beans);
        assertTrue(Screens.texts(live.findViewById(R.id.gift_notification)).containsAll(Arrays.asList("演示用户", "送给小雨", "3个棒棒糖")));
        Screens.waitFor(() -> live.findViewById(R.id.live_marquee).getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(live.findViewById(R.id.live_marquee)).contains("3个棒棒糖"));
        Screens.advance(2500);
        // After 2.5 s of clock time the flying image has been taken off the screen.
        assertTrue(flying.getParent() == null);

        View icon = live.findViewById(R.id.send_gift_icon);
        // The quick icon repeats the last gift with its count, so one tap costs another 150 coins:
        // 4850 - 150 = 4700.
        assertEquals(Arrays.asList("×3"), Screens.texts(icon));
        icon.performClick();
        Screens.waitFor(() -> user(20001).coins == 4700);
    }

    @Test
    public void aBagGiftIsCountedDownAndTheFortuneGiftsAwardsShowInTheChat() throws Exception {
        LiveActivity live = enter("demo@example.com", "123456");
        // The bag must be loaded before the dialog opens so that the bag page lists its gifts.
        Screens.waitFor(() -> GiftManager.getBagGiftResult() != null);
        peer = RoomPeer.join(10001L, 1024001L);
        live.findViewById(R.id.id_gift_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        // The tile shows the name, the value and the 5 held; sending 2 leaves 3, and a bag gift
        // takes no coins, so the balance stays at 5000.
        assertEquals(Arrays.asList("玫瑰", "价值10金币", "5"), pick(dialog, "背包", "玫瑰", 2));
        dialog.findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> user(20001).bag.get("1") == 3);
        assertEquals(5000, user(20001).coins);

        live.findViewById(R.id.id_gift_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        assertTrue(pick(dialog, "背包", "玫瑰", 1).contains("3"));
        // The fortune is shared among the room's other viewers: only 阿宝, once earlier tests' viewers have left.
        Screens.waitFor(() -> store.roomServer.viewers(10001L).size() == 2);
        pick(dialog, "幸运", "财神", 1);
        // Picking the fortune gift shows the luck title.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_luck_gift_title).getVisibility());
        dialog.findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> chat(live).contains("阿宝被演示用户召唤的财神砸中，获得50个金币"));
        assertTrue(chat(live).contains("财神，1位观众将获得金币"));
        assertEquals(saved.get(1024001L)[0] + 50, user(1024001).coins);
        // The demo user pays 100 coins for the fortune gift, 5000 - 100 = 4900, while 阿宝 gets the
        // 50 awarded.
        assertEquals(4900, user(20001).coins);
    }

    @Test
    public void anotherViewersGiftShowsInTheChatBubbleShapeAnimationAndMarqueeAndTheirCardSendsOneBack() throws Exception {
        LiveActivity live = enter("demo@example.com", "123456");
        // The system creates the shape view's surface (a stand-in holder that counts the frames drawn).
        GiftShapeAnimationView shape = (GiftShapeAnimationView) live.findViewById(R.id.gift_shape_animation);
        AtomicInteger frames = new AtomicInteger();
        Bitmap frame = Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888);
        // The holder gives out canvases over one bitmap and counts each posted frame, so frames
        // tells whether the shape animation drew anything.
        SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames.incrementAndGet();
            }
        };
        // Copies the callbacks the view registered on its own holder and tells each of them that
        // the new surface exists.
        List<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>(
                shadowOf(shape).getFakeSurfaceHolder().getCallbacks());
        callbacks.forEach(c -> c.surfaceCreated(surface));
        try {
            peer = RoomPeer.join(10001L, 1024001L);
            // Sends the gift as 阿宝 through the stub server's HTTP API rather than the app: 10 of
            // gift 5 to user 10001, with the marquee on.
            LiveScreens.call("room/send_gift/" + peer.user.token + "/10001/5?count=10&user_id=10001&marquee=yes");
            Screens.waitFor(() -> chat(live).contains("小雨10个跑车"));
            assertTrue(chat(live).contains("阿宝送给"));
            assertTrue(Screens.texts(live.findViewById(R.id.gift_notification)).containsAll(Arrays.asList("阿宝", "10个跑车")));
            Screens.waitFor(() -> frames.get() > 0);
            Screens.waitFor(() -> live.findViewById(R.id.gift_animation).getVisibility() == View.VISIBLE);
            Screens.waitFor(() -> Screens.texts(live.findViewById(R.id.live_marquee)).contains("阿宝"));
        } finally {
            // Destroying the surface in finally stops drawing on it once the test moves on, even
            // after a failed wait.
            callbacks.forEach(c -> c.surfaceDestroyed(surface));
        }

        // Tapping the name opens the viewer's card, whose send-gift button opens the gift dialog
        // aimed at that viewer.
        LiveScreens.tapName(live, R.id.integrated_channels_chat_window, "阿宝");
        ShadowDialog.getLatestDialog().findViewById(AppResources.id.send_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        assertEquals("阿宝", ((TextView) dialog.findViewById(R.id.target_text)).getText().toString());
        pick(dialog, "热门", "玫瑰", 1);
        dialog.findViewById(R.id.send_button).performClick();
        // A rose, shown as worth 10 coins, gives 阿宝 10 beans.
        Screens.waitFor(() -> user(1024001).beans == saved.get(1024001L)[2] + 10);
    }

    @Test
    public void tooFewCoinsGiveThePromptAndTheRechargeScreen() {
        LiveActivity live = enter("guest@example.com", "abcdef");
        // The menu key opens the gift dialog, as the gift button does in the other tests.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        pick(dialog, "豪华", "跑车", 1);
        dialog.findViewById(R.id.send_button).performClick();
        assertEquals(live.getString(com.lorrovio.lib.R.string.NOT_ENOUGH_COINS), ShadowToast.getTextOfLatestToast());
        Screens.follow(live, PayActivity.class);
        // The failed send leaves the 100-coin balance unchanged, both in the session and in the
        // store.
        assertEquals(100, UserSession.getUserInfo().getData().getFinance().getCoinCount());
        assertEquals(100, user(20002).coins);
    }

    @Test
    public void aCountOfNoneIsRefusedAndTheDialogStaysOpenToCorrectIt() {
        LiveActivity live = enter("demo@example.com", "123456");
        live.findViewById(R.id.id_gift_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        pick(dialog, "热门", "棒棒糖", 0);
        dialog.findViewById(R.id.send_button).performClick();
        assertEquals(live.getString(AppResources.string.gift_count_invalid), ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog is still open, so the count can be corrected without
        // picking the gift again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aGiftThatLiftsTheStarALevelIsToldInTheChatAndTheNameOpensACardWithTheirSpendLevel() {
        long beans = user(10001).beans;
        // Raises the star's beans in steps of 50 until a 150-coin gift would cross into the next
        // wealth level. With 1000 beans and a level starting at 1300, the loop stops at 1150,
        // since 1100 + 150 was still below it.
        while (LevelUtil.getWealthLevelInfo(beans + 150).getLevel() == LevelUtil.getWealthLevelInfo(user(10001).beans).getLevel()) {
            beans += 50;
        }
        user(10001).beans = beans;
        long starLevel = LevelUtil.getWealthLevelInfo(beans + 150).getLevel();
        // The card shows the level computed from coin spend, not the wealth level the gift
        // reaches.
        int spendLevel = (int) LevelUtil.getLevelInfo(user(10001).coinSpend).getLevel();
        LiveActivity live = enter("demo@example.com", "123456");
        live.findViewById(R.id.id_gift_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.advance(100);
        pick(dialog, "热门", "棒棒糖", 3);
        dialog.findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> chat(live).contains("小雨 升级到" + starLevel + "级"));
        LiveScreens.tapName(live, R.id.integrated_channels_chat_window, "小雨");
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(AppResources.id.user_level);
        assertEquals(LevelUtil.getLevelIcon(spendLevel), shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /** Logs in, enters the live room 10001 and waits for the gift list. */
    private static LiveActivity enter(String name, String password) {
        LiveScreens.logIn(name, password);
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        // Waiting for the gift list means the dialog's pages are filled by the time pick reads
        // them.
        Screens.waitFor(() -> GiftManager.getGiftListResult() != null);
        return live;
    }

    /**
     * Taps the category's tab of the gift dialog and the gift on its page, types the count, and
     * returns the texts of the gift's tile.
     */
    private static List<String> pick(Dialog dialog, String category, String gift, int count) {
        ViewGroup tabs = dialog.findViewById(R.id.gift_category);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Taps only a tab whose texts contain the category and that is not already selected.
            if (Screens.texts(tabs.getChildAt(i)).contains(category) && !tabs.getChildAt(i).isSelected()) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Half a second of clock time lets the pager show the chosen category's page.
        Screens.advance(500);
        ViewPager pager = dialog.findViewById(R.id.id_gift_content_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gift_grid_view);
            // The page on screen is the one at the pager's current item.
            for (int j = 0; pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && j < grid.getAdapter().getCount(); j++) {
                // A new tile is built from the adapter for each position, and clicking it selects
                // that gift.
                View tile = grid.getAdapter().getView(j, null, grid);
                if (Screens.texts(tile).contains(gift)) {
                    tile.performClick();
                    ((EditText) dialog.findViewById(R.id.count_edit)).setText(String.valueOf(count));
                    return Screens.texts(tile);
                }
            }
        }
        // Reached when no tile on the current page has the gift's name.
        throw new AssertionError(gift + " is not on the " + category + " page");
    }

    private static String chat(LiveActivity live) {
        return LiveScreens.lines(live, R.id.integrated_channels_chat_window);
    }

    /**
     * Empties the map and refills it with the saved entries, so keys the test added are removed
     * too.
     */
    private static <K, V> void restore(Map<K, V> map, Map<K, V> saved) {
        map.clear();
        map.putAll(saved);
    }

    private static Store.User user(long id) {
        return store.users.get(id);
    }
}
