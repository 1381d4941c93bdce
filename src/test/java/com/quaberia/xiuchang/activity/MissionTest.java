/*
 * Robolectric tests of the coin-earning screen, always reached as a user would, from an item of
 * the coin centre, with users logged in through ShopFixtures and their coins, sign days and awards
 * read back from the server's Store. Every paid action is confirmed with
 * ShopFixtures.enterAuthCode, and the tests then poll with Screens.waitFor until the grid or
 * mission list shows the new state. Two tests occupy the app's request threads with slowNetwork so
 * an answer reaches a screen that is already destroyed, then run Screens.settle to deliver it and
 * check that payment still happens and nothing throws.
 */
package com.quaberia.xiuchang.activity;

import static com.quaberia.xiuchang.activity.ShopFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.thread.ThreadPool;
import com.quaberia.stub.Store;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Earning coins: the daily sign-in calendar with its day-count awards, and the missions. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    @BeforeClass
    public static void servers() {
        // Runs once for the class, so all tests share one server store.
        Screens.startServers(0);
    }

    @Test
    public void signingInTodayMarksTheDayAndPaysItsCoins() {
        Store.User user = ShopFixtures.logInAs("signer@example.com", 0, 0, 0);
        CoinMissionActivity page = open(R.id.id_daily_attendance_item);
        GridView grid = (GridView) page.findViewById(R.id.id_daily_attendance_gridview);
        // Today's day of month from the device clock; the search starts at cell 7 and walks
        // forward with no upper bound until a cell's day text equals it.
        int today = Calendar.getInstance().get(Calendar.DATE);
        int position = 7;
        while (!String.valueOf(today).equals(text(row(grid, position), R.id.day_of_month_text))) {
            position++;
        }
        // Copied to a final local so the polling lambda can capture it.
        final int cell = position;
        assertEquals("签到", text(row(grid, cell), R.id.sign_item_text));

        row(grid, cell).performClick();
        ShopFixtures.enterAuthCode(user);
        Screens.waitFor(() -> "已签".equals(text(row(grid, cell), R.id.sign_item_text)));
        assertEquals(1, user.signDays.size());
        // One sign-in adds one sign day and 100 coins on the server.
        assertEquals(100, user.coins);
    }

    @Test
    public void threeSignedDaysUnlockTheFirstAwardOnly() throws Exception {
        // Sign days are stored as the yyyyMM month, a two-digit day, an underscore and the user
        // id, e.g. the month followed by 01_ and the id.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        Store.User user = ShopFixtures.logInAs("regular@example.com", 0, 0, 0, signer -> {
            for (String day : new String[] {"01", "02", "03"}) {
                signer.signDays.add(month + day + "_" + signer.id);
            }
        });
        CoinMissionActivity page = open(R.id.id_daily_attendance_item);
        Button three = (Button) page.findViewById(R.id.id_get_sign3day_award_btn);
        Screens.waitFor(() -> three.getVisibility() == View.VISIBLE);
        // With three signed days only the three-day button shows; the seven-day one stays
        // INVISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.id_get_sign7day_award_btn).getVisibility());

        three.performClick();
        ShopFixtures.enterAuthCode(user);
        Screens.waitFor(() -> !three.isEnabled());
        assertEquals(page.getString(R.string.daily_sign_received), three.getText().toString());
        assertEquals(100, user.coins);
        // The first award slot records the claim as 1.
        assertEquals(1, (int) user.signAwards.get(0));

        // Claimed again from a page left before the answer arrives: the award is paid, nothing crashes.
        user.signAwards.clear();
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(R.id.id_daily_attendance_item).performClick();
        // Built from the intent the centre started, so the test holds the controller to destroy
        // the page.
        ActivityController<CoinMissionActivity> again = Robolectric.buildActivity(CoinMissionActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        Button claim = (Button) again.get().findViewById(R.id.id_get_sign3day_award_btn);
        Screens.waitFor(() -> claim.isEnabled() && claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        // Blocking the pool after the tap queues the claim request sent by enterAuthCode behind
        // the three busy threads, so the page is destroyed before its answer; counting down then
        // frees the threads and settle delivers it, taking coins from 100 to 200.
        CountDownLatch network = slowNetwork();
        ShopFixtures.enterAuthCode(user);
        again.pause().stop().destroy();
        network.countDown();
        Screens.settle();
        assertEquals(200, user.coins);
    }

    @Test
    public void missionsShowTheirStateClaimPaysAndDoItOpensTheScreen() {
        Store.User user = ShopFixtures.logInAs("worker@example.com", 0, 0, 0, worker -> {
            worker.completedMissions.put("edit_nick", 0);
            worker.completedMissions.put("send_gift", 1);
        });
        CoinMissionActivity page = open(R.id.id_coin_mission_item);
        ListView list = ((RefreshLoadLayout) page.findViewById(R.id.id_mission_list)).getListView();
        // Android attaches the window in the same step as the resume; Robolectric may answer the
        // first load in between, which the fragment then ignores as not visible: a pull reloads.
        ((RefreshLoadLayout) page.findViewById(R.id.id_mission_list)).finishRefresh();
        // Four mission rows once footers are excluded, and the first-recharge header loaded, mark
        // the end of loading.
        Screens.waitFor(() -> list.getCount() - list.getFooterViewsCount() == 4
                && "首次充值任意金额，再送等额金币！".equals(text(page.findViewById(R.id.first_recharge_mission), R.id.first_recharge_text)));
        String[] titles = {"修改昵称", "关注一位主播", "首次充值", "送出一个礼物"};
        // Per these states, completedMissions value 0 shows the available label and value 1 the
        // invalid label, and missing entries show the do-task label.
        String[] states = {page.getString(R.string.available), page.getString(R.string.do_task),
                page.getString(R.string.do_task), page.getString(R.string.invalid)};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(list, i), R.id.id_task_name));
            assertEquals(states[i], text(row(list, i), R.id.id_task_item_img));
        }

        row(list, 0).findViewById(R.id.id_task_item_img).performClick();
        ShopFixtures.enterAuthCode(user);
        // After the claim, coins reach 200 and the claimed mission moves to index 2 with the
        // invalid label, so row 0 now holds the follow mission.
        Screens.waitFor(() -> user.coins == 200 && "修改昵称".equals(text(row(list, 2), R.id.id_task_name)));
        assertEquals(page.getString(R.string.invalid), text(row(list, 2), R.id.id_task_item_img));

        row(list, 0).findViewById(R.id.id_task_item_img).performClick();
        assertEquals(StarFollowingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Tapping do-task only opens the screen; the server records no completion.
        assertFalse(user.completedMissions.containsKey("add_following"));
    }

    @Test
    public void leavingTheMissionsBeforeTheFirstRechargeAnswerArrives() throws Exception {
        ShopFixtures.logInAs("worker@example.com", 0, 0, 0);
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(R.id.id_coin_mission_item).performClick();
        CountDownLatch network = slowNetwork();
        // The page is built and torn down at once while its first-recharge request waits behind
        // the busy threads.
        Robolectric.buildActivity(CoinMissionActivity.class, shadowOf(centre).getNextStartedActivity())
                .setup().pause().stop().destroy();
        network.countDown();
        // The first-recharge answer reaches the closed screen: it is dropped, nothing crashes.
        Screens.settle();
    }

    /** A slow network: the app's three request threads are busy until the latch is counted down. */
    private static CountDownLatch slowNetwork() throws ReflectiveOperationException {
        // Reads RequestBuilder's private static pool by reflection to submit blocking tasks to it.
        Field pool = RequestBuilder.class.getDeclaredField("sThreadPool");
        pool.setAccessible(true);
        CountDownLatch network = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            ((ThreadPool) pool.get(null)).submit(() -> {
                try {
                    // Each task waits at most 10 s, so the threads free themselves even if the
                    // latch is never counted down.
                    network.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool thread sees it.
                    Thread.currentThread().interrupt();
                }
            });
        }
        return network;
    }

    /** Opens the coin centre's item, which opens the earn-coins screen on its page. */
    private static CoinMissionActivity open(int item) {
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(item).performClick();
        // Screens.follow turns the intent the centre started into the earn-coins activity.
        return Screens.follow(centre, CoinMissionActivity.class);
    }

    private static String text(View parent, int id) {
        // Throws if the id is absent under parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
