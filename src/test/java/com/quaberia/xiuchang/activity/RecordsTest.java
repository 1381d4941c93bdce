/*
 * Exercises the coin centre's three record screens against the stub store: recharges, gifts sent
 * and gifts received. Each test logs in an account through ShopFixtures, seeds payments or gift
 * records in the store, opens the centre and clicks one item, then reads the record list back row
 * by row. open() ties the centre to the screen it starts. list() finds the list under the one id
 * every record screen uses, and rows() counts entries without headers or footers. The servers
 * start once for the class and no teardown runs. Each test therefore logs in its own account, so
 * records seeded by one test do not land in another's lists.
 */
package com.quaberia.xiuchang.activity;

import static com.quaberia.xiuchang.activity.ShopFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The records of the coin centre: recharges, gifts sent and gifts received. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Test
    public void rechargeRecordsListTheRecharges() {
        // One hour in the past; the expected text formats the same millis with yyyy-MM-dd HH:mm in
        // local time, so it matches whatever the clock reads.
        long time = System.currentTimeMillis() - 3600000L;
        // The callback adds one payment to the new user: its timestamp as a string, the channel
        // and 3000 coins.
        ShopFixtures.logInAs("payer@example.com", 0, 0, 0, user -> user.payments.add(
                java.util.Map.of("timestamp", String.valueOf(time), "via", "支付宝", "coin", 3000)));
        RechargeListActivity records = open(R.id.id_recharge_record_item, RechargeListActivity.class);
        ListView list = list(records);
        Screens.waitFor(() -> rows(list) == 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
                ((TextView) row(list, 0).findViewById(R.id.recharge_time)).getText().toString());
        assertEquals("+3000金币", ((TextView) row(list, 0).findViewById(R.id.recharge_star_coin)).getText().toString());
        assertEquals("支付宝", ((TextView) row(list, 0).findViewById(R.id.recharge_type)).getText().toString());
    }

    @Test
    public void withoutRecordsTheEmptyViewsLeadToRecharge() {
        // The gifts the account before showed go with its logout.
        Store.User before = ShopFixtures.logInAs("before@example.com", 0, 0, 0);
        // One gift sent by this account and one received by it, so both lists have rows that must
        // vanish after the logout.
        StubServers.store().recordGift(before.id, 10001, "玫瑰", 1, 10);
        StubServers.store().recordGift(20001, before.id, "玫瑰", 1, 10);
        ListView sent = list(open(R.id.id_cost_record_item, SendGiftRecordActivity.class));
        ListView received = list(open(R.id.id_receive_gift_record_item, ReceiveGiftRecordActivity.class));
        // Both lists must show rows first; otherwise the empty list after logout would prove
        // nothing.
        Screens.waitFor(() -> rows(sent) > 0 && rows(received) > 0);
        AccountUtils.logout();
        ShopFixtures.logInAs("newcomer@example.com", 0, 0, 0);
        // A fresh received-gift screen for the newcomer has no rows, so nothing from the account
        // before carries over.
        assertEquals(0, rows(list(Robolectric.buildActivity(ReceiveGiftRecordActivity.class).setup().get())));
        // The server's texts, as the app's start loads them: the first-charge tip links a page.
        UserSession2.requestProperties();
        // The first-charge tip takes its page from these properties, so they must be cached before
        // the screens open.
        Screens.waitFor(() -> CacheManager.getAppCache().contains("properties_list"));
        // The recharge and sent-gift screens both get the same checks on their empty views. The
        // button starts PayActivity, and the tip starts BannerActivity with the first-charge page
        // under the store's base URL.
        for (Class<? extends Activity> screen : new Class[] {RechargeListActivity.class, SendGiftRecordActivity.class}) {
            Activity records = Robolectric.buildActivity(screen).setup().get();
            View recharge = records.findViewById(AppResources.id.btn_recharge);
            // The button lies in the empty view, which only shows once the empty answer has
            // arrived.
            Screens.waitFor(() -> recharge.isShown());
            recharge.performClick();
            assertEquals(PayActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
            records.findViewById(AppResources.id.go_recharge_tip).performClick();
            Intent page = shadowOf(records).getNextStartedActivity();
            assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(StubServers.store().baseUrl + "page/first_charge", page.getStringExtra("click_url"));
        }
    }

    @Test
    public void sentGiftsAreListedTwentyAtATimeAndLoadMore() {
        Store.User fan = ShopFixtures.logInAs("giver@example.com", 0, 0, 0);
        // Gift i has quantity i at 10 coins each, so the newest gift, 25 roses, costs 250 and
        // heads the list.
        for (int i = 1; i <= 25; i++) {
            StubServers.store().recordGift(fan.id, 10001, "玫瑰", i, 10);
        }
        SendGiftRecordActivity records = open(R.id.id_cost_record_item, SendGiftRecordActivity.class);
        ListView list = list(records);
        Screens.waitFor(() -> rows(list) == 20);
        // The regex cuts the date-time text out of the joined row texts, so the check does not
        // depend on the clock.
        assertEquals("[小雨, 玫瑰 x 25, -250金币]", Screens.texts(row(list, 0)).toString().replaceAll(", \\d{4}-.*?,", ","));

        // Scrolled to its end, the list loads the next page.
        list.setSelection(19);
        Screens.waitFor(() -> row(list, 19) != null && rows(list) == 25);
        assertEquals("玫瑰 x 1", ((TextView) row(list, 24).findViewById(R.id.txt_cost_log_gift_info)).getText().toString());
    }

    @Test
    public void receivedGiftsListTheSenders() {
        Store.User star = ShopFixtures.logInAs("shopstar@example.com", 0, 0, 0);
        // Three lollipops at 50 each: the row shows 150 with a plus sign, next to the sender's
        // nick.
        StubServers.store().recordGift(20001, star.id, "棒棒糖", 3, 50);
        ReceiveGiftRecordActivity records = open(R.id.id_receive_gift_record_item, ReceiveGiftRecordActivity.class);
        ListView list = list(records);
        Screens.waitFor(() -> rows(list) == 1);
        assertEquals("演示用户", ((TextView) row(list, 0).findViewById(R.id.txt_cost_log_receiver_name)).getText().toString());
        assertEquals("棒棒糖 x 3", ((TextView) row(list, 0).findViewById(R.id.txt_cost_log_gift_info)).getText().toString());
        assertEquals("+150金币", ((TextView) row(list, 0).findViewById(R.id.txt_cost_log_coins)).getText().toString());
    }

    /** Opens the coin centre's item and the records screen it starts. */
    private static <T extends Activity> T open(int item, Class<T> screen) {
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(item).performClick();
        return Screens.follow(centre, screen);
    }

    private static int rows(ListView list) {
        // getCount includes header and footer views, so they are taken off: with one footer, 21
        // entries give 20 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView list(Activity records) {
        // Every record screen keeps its list in a RefreshLoadLayout under this same id.
        return ((RefreshLoadLayout) records.findViewById(R.id.lv_recharge_record)).getListView();
    }
}
