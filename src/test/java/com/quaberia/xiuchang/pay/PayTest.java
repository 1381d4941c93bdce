/*
 * Logs in a user with a known coin balance, fetches the properties into the app cache, and opens
 * the recharge screen from the coin centre before each test. Most tests choose a channel, follow
 * to its screen, pick or type an amount, submit, and wait for the failure toast.
 * assertOneUnpaidOrder then checks the store: it must hold exactly one order for this user and
 * channel, with the expected coins and an unpaid status, and the balance must be unchanged. The
 * computer-pay test only checks the account text and that its button closes the screen.
 */
package com.quaberia.xiuchang.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.BannerActivity;
import com.quaberia.xiuchang.activity.ShopFixtures;
import com.quaberia.xiuchang.activity.StarCoinCenterActivity;
import com.vsofo.vpaysmszf.MActivity_vpaysmszf;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharge: each channel's screen gets its order from the stub server and hands it to the
 * payment service's stand-in, which answers unpaid; the app says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Store.User user;
    private PayActivity pay;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    /** The recharge screen, opened from the coin centre after the launcher's prefetch of the properties. */
    @Before
    public void openRecharge() {
        // The 100 here is the coin balance that assertOneUnpaidOrder later expects to be
        // untouched.
        user = ShopFixtures.logInAs("recharger@example.com", 100, 0, 0);
        UserSession2.requestProperties();
        // Blocks until the properties answer is in the app cache, before any screen that may read
        // it is opened.
        Screens.waitFor(() -> CacheManager.getAppCache().contains("properties_list"));
        StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        centre.findViewById(R.id.id_recharge_btn).performClick();
        pay = Screens.follow(centre, PayActivity.class);
    }

    @Test
    public void alipayOrderIsHandedToThePluginWhichAnswersUnpaid() {
        TextView marquee = (TextView) pay.findViewById(R.id.id_recharge_award);
        assertEquals("首充送豪礼", marquee.getText().toString());
        marquee.performClick();
        // Tapping the marquee opens a banner screen whose click_url is the server's first-charge
        // page.
        assertEquals(StubServers.store().baseUrl + "page/first_charge",
                Screens.follow(pay, BannerActivity.class).getIntent().getStringExtra("click_url"));

        pay.findViewById(R.id.pay_by_alipay).performClick();
        AlipayActivity alipay = Screens.follow(pay, AlipayActivity.class);
        waitForFirstRechargeAward(alipay);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.alipay.android.app";
        // Registering this package makes the package manager report the plugin as installed, so
        // the screen hands its order on instead of stopping.
        shadowOf(alipay.getPackageManager()).installPackage(plugin);
        alipay.findViewById(R.id.select_money1).performClick();
        alipay.findViewById(R.id.recharge).performClick();
        Screens.waitFor(() -> alipay.getString(R.string.recharge_tip_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The first preset amount becomes an order of 1000 coins.
        assertOneUnpaidOrder("alipay", 1000);
    }

    @Test
    public void tenpayTakesAPresetAmountAndItsServiceAnswersUnpaid() {
        pay.findViewById(R.id.pay_by_tenpay).performClick();
        TenpayActivity tenpay = Screens.follow(pay, TenpayActivity.class);
        waitForFirstRechargeAward(tenpay);
        tenpay.findViewById(R.id.select_money2).performClick();
        // The second preset is shown as 3000 coins, and the order must carry the same number.
        assertEquals("3000金币", ((TextView) tenpay.findViewById(R.id.recharge_star_coin)).getText().toString());
        tenpay.findViewById(R.id.recharge).performClick();
        // This channel's failure toast is a literal string rather than a resource.
        Screens.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertOneUnpaidOrder("tenpay", 3000);
    }

    @Test
    public void smsPaymentScreenAnswersUnpaid() {
        pay.findViewById(R.id.pay_by_handset).performClick();
        SmsPayActivity sms = Screens.follow(pay, SmsPayActivity.class);
        waitForFirstRechargeAward(sms);
        sms.findViewById(R.id.select_money_10).performClick();
        // The tenth preset's label is the exchange string formatted with 500, which matches the
        // coins on the order.
        assertEquals(sms.getString(R.string.exchange_output_number, 500),
                ((TextView) sms.findViewById(R.id.recharge_star_coin)).getText().toString());
        sms.findViewById(R.id.btn_recharge).performClick();
        // The order arrives asynchronously, so the test waits until the screen has started its
        // next activity before following it.
        Screens.waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Screens.follow(sms, MActivity_vpaysmszf.class);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertOneUnpaidOrder("sms", 500);
    }

    @Test
    public void bankCardPaymentAnswersUnpaid() {
        pay.findViewById(R.id.pay_by_bank_card).performClick();
        UPPayActivity card = Screens.follow(pay, UPPayActivity.class);
        ((EditText) card.findViewById(R.id.select_money6)).setText("20");
        // Typing 20 yields an order of 2000 coins, 100 coins for each unit entered.
        card.findViewById(R.id.recharge).performClick();
        Screens.waitFor(() -> card.getString(R.string.recharge_tip_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertOneUnpaidOrder("unionpay", 2000);
    }

    @Test
    public void phoneCardNeedsAnAmountAndTheGatewayPaysNoCard() {
        pay.findViewById(R.id.pay_by_handset_card).performClick();
        HandsetCardPayActivity card = Screens.follow(pay, HandsetCardPayActivity.class);
        waitForFirstRechargeAward(card);
        ((EditText) card.findViewById(R.id.mCardNo)).setText("12345678901234567");
        ((EditText) card.findViewById(R.id.mCardPwd)).setText("111122223333");
        card.findViewById(R.id.recharge).performClick();
        // With no amount chosen, submitting gives this toast at once and creates no order, which
        // the count of one below confirms.
        assertEquals(card.getString(R.string.select_amount), ShadowToast.getTextOfLatestToast());

        // The second card amount leads to the 2000-coin order checked at the end.
        card.findViewById(R.id.card_select_money2).performClick();
        card.findViewById(R.id.recharge).performClick();
        Screens.waitFor(() -> "密码错误或充值卡无效！".equals(ShadowToast.getTextOfLatestToast()));
        assertOneUnpaidOrder("card", 2000);
    }

    @Test
    public void computerPayShowsTheAccountToRechargeAndGoesBack() {
        pay.findViewById(R.id.pay_by_computer).performClick();
        ComputerPayActivity computer = Screens.follow(pay, ComputerPayActivity.class);
        // The account line is the pay_user string formatted with the logged-in user's id.
        assertEquals(computer.getString(R.string.pay_user, user.id),
                ((TextView) computer.findViewById(R.id.user_name)).getText().toString());
        computer.findViewById(R.id.select_other_recharge).performClick();
        assertTrue(computer.isFinishing());
    }

    private static void waitForFirstRechargeAward(Activity screen) {
        View award = screen.findViewById(R.id.first_recharge_award);
        // The award line shows only once its asynchronous fetch has answered, so the test waits
        // for it.
        Screens.waitFor(() -> award.getVisibility() == View.VISIBLE);
        assertEquals("首次充值任意金额，再送等额金币！", ((TextView) award).getText().toString());
    }

    /**
     * Every order that matches the user and channel must have these coins and be unpaid. The count
     * then requires exactly one match, so a second or a missing order fails the test.
     */
    private void assertOneUnpaidOrder(String channel, long coins) {
        int found = 0;
        for (Store.Order order : StubServers.store().orders.values()) {
            if (order.userId == user.id && order.channel.equals(channel)) {
                assertEquals(coins, order.coins);
                assertEquals("unpaid", order.status);
                found++;
            }
        }
        assertEquals(1, found);
        assertEquals(100, user.coins);
    }
}
