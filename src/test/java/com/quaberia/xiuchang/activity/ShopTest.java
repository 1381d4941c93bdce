/*
 * Tests the shop screens end to end against the stub server's store. They cover buying and
 * managing mounts, buying or upgrading VIP, exchanging beans for coins and the coin centre's
 * entries. Each test logs in its own user through ShopFixtures.logInAs with a set balance, drives
 * the activity by clicks, and waits with Screens.waitFor until the store's user record and the
 * screen agree. The tests assert exact balances afterwards, so the prices and durations in the
 * stub store's seed and the numbers here must change together. The private helpers reach the list
 * inside a RefreshLoadLayout, count its data rows and read a TextView's text.
 */
package com.quaberia.xiuchang.activity;

import static com.quaberia.xiuchang.activity.ShopFixtures.latestDialog;
import static com.quaberia.xiuchang.activity.ShopFixtures.row;
import static com.quaberia.xiuchang.activity.ShopFixtures.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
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
import org.robolectric.shadows.ShadowToast;

/** The shop: the mount mall, my mounts, VIP, the bean exchange and the coin centre. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @BeforeClass
    public static void servers() {
        // Servers are started once for the whole class, so every test in it shares one store.
        Screens.startServers(0);
    }

    @Test
    public void mountMallFromTheCoinCentreSellsAMountThatThenShowsAsOwned() {
        Store.User user = ShopFixtures.logInAs("rider@example.com", 2000, 0, 0);
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(R.id.id_mount_item).performClick();
        MountMallActivity mall = Screens.follow(centre, MountMallActivity.class);
        ListView list = list(mall);
        // Waits until every seeded mount has a data row, not counting header or footer views.
        Screens.waitFor(() -> rows(list) == StubServers.store().seed.mounts.size());
        View bike = row(list, 1);
        assertEquals("自行车", ((TextView) bike.findViewById(R.id.id_mount_name)).getText().toString());

        bike.findViewById(R.id.id_button_buy).performClick();
        assertEquals(mall.getString(R.string.sure_to_buy_mount, "自行车"),
                ((TextView) latestDialog().findViewById(R.id.id_pay_coin)).getText().toString());
        tapInDialog(R.id.id_sure);
        // Row 1 is expected to be mount id 2. The wait also requires the result dialog to have
        // replaced the confirmation dialog.
        Screens.waitFor(() -> user.mounts.containsKey(2L) && latestDialog().findViewById(R.id.id_buying_prompt) != null);
        // The user started with 2000 coins, so 800 means the purchase took 1200.
        assertEquals(800, user.coins);
        assertEquals(mall.getString(R.string.success_to_buy_mount, "自行车"),
                ((TextView) latestDialog().findViewById(R.id.id_buying_prompt)).getText().toString());

        MyMountActivity mine = Robolectric.buildActivity(MyMountActivity.class).setup().get();
        // A mount just bought is expected to show 30 days of validity in my mounts.
        Screens.waitFor(() -> rows(list(mine)) == 1
                && Screens.texts(row(list(mine), 0)).contains(mine.getString(R.string.effective_time, 30)));
    }

    @Test
    public void buyingAMountAsksToLogInThenChecksVipAndBalance() {
        // Logging out first makes the buy button ask for login with a ConfirmDialog instead of
        // buying.
        AccountUtils.logout();
        MountMallActivity mall = Robolectric.buildActivity(MountMallActivity.class).setup().get();
        ListView list = list(mall);
        Screens.waitFor(() -> rows(list) > 0);
        row(list, 0).findViewById(R.id.id_button_buy).performClick();
        assertTrue(latestDialog() instanceof ConfirmDialog);

        // This user has no VIP and 1000 coins. Row 3 is expected to be VIP-only and row 2 to cost
        // more than 1000, so neither purchase goes through.
        Store.User user = ShopFixtures.logInAs("walker@example.com", 1000, 0, 0);
        row(list, 3).findViewById(R.id.id_button_buy).performClick();
        assertEquals(mall.getString(R.string.only_vip_can_by_mount),
                ((TextView) latestDialog().findViewById(R.id.id_buying_prompt)).getText().toString());
        row(list, 2).findViewById(R.id.id_button_buy).performClick();
        assertEquals(mall.getString(R.string.money_not_enough),
                ((TextView) latestDialog().findViewById(R.id.id_buying_prompt)).getText().toString());
        // Confirming the shortfall prompt leads to the recharge screen. Mounts stay empty because
        // nothing was bought.
        tapInDialog(R.id.id_sure_btn);
        assertEquals(PayActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        assertTrue(user.mounts.isEmpty());
    }

    @Test
    public void myMountsShowDaysLeftAndAreRenewedUnsetSetAndDeleted() {
        Store.User user = ShopFixtures.logInAs("collector@example.com", 5000, 0, 0);
        // Mount 1 expired a day ago. Mount 3 runs 2.5 more days and is the current mount, so its
        // row offers unset.
        user.mounts.put(1L, System.currentTimeMillis() - DAY);
        user.mounts.put(3L, System.currentTimeMillis() + 2 * DAY + DAY / 2);
        user.currentMount = 3;
        // My zone loads the mall; its "more" entry opens my mounts with a plain intent.
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
        MyMountActivity mine = Robolectric.buildActivity(MyMountActivity.class,
                new android.content.Intent(zone, MyMountActivity.class)).setup().get();
        ListView list = list(mine);
        // 2.5 days left is expected to display as 3 days. The expired mount shows the out-of-date
        // text instead.
        Screens.waitFor(() -> Screens.texts(row(list, 1)).contains(mine.getString(R.string.effective_time, 3)));
        assertTrue(Screens.texts(row(list, 0)).contains(mine.getString(R.string.already_out_of_date)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.id_unset_mount).getVisibility());

        row(list, 1).findViewById(R.id.id_renew).performClick();
        tapInDialog(R.id.id_sure);
        // Renewing adds 30 days (3 becomes 33). Coins fall from 5000 to 2000, so the renewal
        // charged 3000.
        Screens.waitFor(() -> Screens.texts(row(list, 1)).contains(mine.getString(R.string.effective_time, 33)));
        assertEquals(2000, user.coins);

        row(list, 1).findViewById(R.id.id_unset_mount).performClick();
        tapInDialog(R.id.id_sure);
        // After unsetting, no mount is current, so the row shows set-default instead. Setting it
        // again restores current mount 3.
        Screens.waitFor(() -> user.currentMount == 0 && row(list, 1).findViewById(R.id.id_set_default).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.id_set_default).performClick();
        tapInDialog(R.id.id_sure);
        Screens.waitFor(() -> user.currentMount == 3);

        // A long press on the picture offers deletion. Once the expired mount is removed, the
        // remaining mount moves up to row 0.
        row(list, 0).findViewById(R.id.id_mount_pic).performLongClick();
        tapInDialog(R.id.id_sure);
        Screens.waitFor(() -> !user.mounts.containsKey(1L) && rows(list) == 1);
        assertEquals("摩托车", ((TextView) row(list, 0).findViewById(R.id.id_mount_name)).getText().toString());
    }

    @Test
    public void vipBoughtForTwelveMonthsShowsInMyZone() {
        // The VIP purchase is checked against this starting balance: 12000 minus the asserted 2000
        // means 10000 was charged for the fourth option.
        Store.User user = ShopFixtures.logInAs("vipfan@example.com", 12000, 0, 0);
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
        zone.findViewById(R.id.id_renew_textview).performClick();
        BuyVipActivity buy = Screens.follow(zone, BuyVipActivity.class);
        buy.findViewById(R.id.id_item_four_view).performClick();
        buy.findViewById(R.id.id_buy_vip_btn).performClick();
        Screens.waitFor(() -> user.vip == 1 && latestDialog().findViewById(R.id.id_buying_prompt) != null);
        assertEquals(2000, user.coins);
        assertEquals(buy.getString(R.string.renew_vip_success),
                ((TextView) latestDialog().findViewById(R.id.id_buying_prompt)).getText().toString());

        // Back in my zone once the user info the purchase refreshes has come.
        Screens.waitFor(() -> com.lorrovio.lib.helper.UserSession.getUserInfo().getData().getVipExpires() > 0);
        // A new UserZoneActivity is built, rather than reusing zone, so it reads the session
        // refreshed after the purchase.
        UserZoneActivity again = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
        // Waits until the title shows normal VIP and the message no longer begins with "-". The
        // message is then expected to read 365 days for the twelve months bought.
        Screens.waitFor(() -> again.getString(R.string.normal_vip).equals(text(again, R.id.id_vip_title))
                && !text(again, R.id.id_vip_msg).startsWith("-"));
        assertEquals("365" + again.getString(R.string.vip_deadline), text(again, R.id.id_vip_msg));
    }

    @Test
    public void upgradePagePicksADurationAndChecksTheBalance() {
        Store.User user = ShopFixtures.logInAs("upgrader@example.com", 5000, 0, 0);
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(R.id.id_upgradevip_item).performClick();
        UpgradeVipActivity upgrade = Screens.follow(centre, UpgradeVipActivity.class);
        // Choosing the fourth duration selects its radio button and clears the first one's.
        upgrade.findViewById(R.id.id_vip_item_four_view).performClick();
        assertTrue(upgrade.findViewById(R.id.id_vip_item_four_radio_btn).isSelected());
        assertFalse(upgrade.findViewById(R.id.id_vip_item_one_radio_btn).isSelected());
        // 5000 coins are not enough for the fourth duration, so only the shortfall prompt appears
        // and nothing is charged.
        upgrade.findViewById(R.id.id_buy_vip_btn).performClick();
        assertEquals(upgrade.getString(R.string.money_not_enough),
                ((TextView) latestDialog().findViewById(R.id.id_buying_prompt)).getText().toString());

        upgrade.findViewById(R.id.id_vip_item_one_view).performClick();
        upgrade.findViewById(R.id.id_buy_vip_btn).performClick();
        Screens.waitFor(() -> user.vip == 1);
        // The first duration cost 1000 of the 5000 coins.
        assertEquals(4000, user.coins);
        // Integer division of the remaining milliseconds by DAY can land on 29. For example, 30
        // days minus a few milliseconds of clock movement since the purchase divides to 29.
        long days = (user.vipExpires - System.currentTimeMillis()) / DAY;
        assertTrue(String.valueOf(days), days == 29 || days == 30);
    }

    @Test
    public void beansAreExchangedForCoinsThroughTheAuthCode() {
        // Starting with 100 coins and 500 beans. Exchanging 200 beans at one coin per bean should
        // leave 300 beans and 100 + 200 = 300 coins.
        Store.User user = ShopFixtures.logInAs("saver@example.com", 100, 500, 0);
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
        Screens.waitFor(() -> "500".equals(text(zone, R.id.id_bean_count_textview)));
        zone.findViewById(R.id.id_exchange_textview).performClick();
        ExchangeActivity exchange = Screens.follow(zone, ExchangeActivity.class);
        // The zero view is visible while the user has no exchange records yet. It is hidden once
        // one appears.
        Screens.waitFor(() -> exchange.findViewById(R.id.id_exchange_zero_view).getVisibility() == View.VISIBLE);
        ((EditText) exchange.findViewById(R.id.id_input_num)).setText("200");
        assertEquals("可获得200金币", text(exchange, R.id.id_output_num));

        exchange.findViewById(R.id.bt_exchange).performClick();
        // Types the code the store holds for this user's token, so the server accepts the
        // exchange.
        ShopFixtures.enterAuthCode(user);
        Screens.waitFor(() -> "300".equals(text(exchange, R.id.bean_count)));
        assertEquals(exchange.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
        assertEquals(300, user.beans);
        assertEquals(300, user.coins);
        // The new exchange shows in the records.
        ListView records = (ListView) exchange.findViewById(R.id.id_exchange_record_list);
        Screens.waitFor(() -> records.getCount() == 1);
        assertEquals("200", ((TextView) ShopFixtures.row(records, 0).findViewById(R.id.exchange_record_coin)).getText().toString());
        assertEquals(View.GONE, exchange.findViewById(R.id.id_exchange_zero_view).getVisibility());
    }

    @Test
    public void exchangeRefusesAnEmptyZeroOrTooLargeAmountAndAWrongCode() {
        // Reuses the same user name. logInAs resets it to 500 beans regardless of what an earlier
        // test left. The bean count reaches the screen as a string extra.
        Store.User user = ShopFixtures.logInAs("saver@example.com", 100, 500, 0);
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class,
                new android.content.Intent().putExtra("bean_count", "500")).setup().get();
        EditText amount = (EditText) exchange.findViewById(R.id.id_input_num);
        // The checks run in order: empty input, then zero, then more than the 500 beans held. Each
        // gives its own toast before any dialog opens.
        exchange.findViewById(R.id.bt_exchange).performClick();
        assertEquals(exchange.getString(R.string.exchange_input_null), ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        exchange.findViewById(R.id.bt_exchange).performClick();
        assertEquals(exchange.getString(R.string.exchange_coin_null), ShadowToast.getTextOfLatestToast());
        amount.setText("501");
        // 501 exceeds the 500 beans, so the preview shows 0 coins rather than 501.
        assertEquals("可获得0金币", text(exchange, R.id.id_output_num));
        exchange.findViewById(R.id.bt_exchange).performClick();
        assertEquals(exchange.getString(R.string.exchange_coin_lack), ShadowToast.getTextOfLatestToast());

        amount.setText("100");
        exchange.findViewById(R.id.bt_exchange).performClick();
        ((EditText) latestDialog().findViewById(R.id.id_auth_code_edittext)).setText("wrong");
        tapInDialog(R.id.id_positive_button);
        Screens.waitFor(() -> exchange.getString(R.string.exchange_faile).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, user.beans);
        assertEquals("500", text(exchange, R.id.bean_count));
    }

    @Test
    public void coinCentreShowsTheBalanceAndOpensEachItem() {
        ShopFixtures.logInAs("centre@example.com", 4321, 0, 0);
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        // Waits for the balance text, formatted with the 4321 coins, and for the award-double
        // badge to become visible.
        Screens.waitFor(() -> centre.getString(R.string.star_coin_remaining_sum, "4321").equals(text(centre, R.id.id_coin_remaining_sum))
                && centre.findViewById(R.id.id_award_double).getVisibility() == View.VISIBLE);
        // items and screens are parallel arrays: entry i is clicked and must open screens[i]. They
        // must keep the same length and order.
        int[] items = {R.id.id_coin_mission_item, R.id.id_daily_attendance_item, R.id.id_upgradevip_item, R.id.id_mount_item,
                R.id.id_recharge_record_item, R.id.id_cost_record_item, R.id.id_receive_gift_record_item, R.id.id_recharge_btn};
        Class<?>[] screens = {CoinMissionActivity.class, CoinMissionActivity.class, UpgradeVipActivity.class, MountMallActivity.class,
                RechargeListActivity.class, SendGiftRecordActivity.class, ReceiveGiftRecordActivity.class, PayActivity.class};
        for (int i = 0; i < items.length; i++) {
            centre.findViewById(items[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the intent
            // from its own click.
            android.content.Intent started = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == CoinMissionActivity.class) {
                // Both mission entries open the same screen. The coin-mission entry (i == 0) asks
                // for page 1 and daily attendance for page 0. The default -1 fails the check when
                // the extra is missing.
                assertEquals(i == 0 ? 1 : 0, started.getIntExtra(CoinMissionActivity.INTENT_PAGE_INDEX, -1));
            }
        }
    }

    private static ListView list(android.app.Activity activity) {
        // The shop screens host their lists inside a RefreshLoadLayout with id
        // refresh_load_layout. The list is taken from there.
        return ((RefreshLoadLayout) activity.findViewById(R.id.refresh_load_layout)).getListView();
    }

    private static int rows(ListView list) {
        // Counts data rows only. For example, a count of 5 with one header and one footer gives 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(android.app.Activity activity, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
