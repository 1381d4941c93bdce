/*
 * Robolectric tests drive the sofa panel of live room 10002 against stub servers started once for
 * the class. Each test logs in, enters the room, taps a seat through `seat` and `open` to get the
 * `GrabSofaDialog`, and then checks the balance both in the client's `UserSession` and in the stub
 * `Store`. The `@After` hook closes the peer connection and the screens. It then resets store sofa
 * record 0 to user 1024001 at 300 coins, so every test starts from the same seating. Only the
 * first test joins a second client to watch the change spread.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.helper.UserSession;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;
import com.quaberia.xiuchang.widget.live.GrabSofaDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sofa seats: a higher bid takes a seat, charged and shown in every client; too few coins offer a recharge. */
@RunWith(RobolectricTestRunner.class)
public class SofaTest {

    /**
     * A second client that the first test joins as user 1024001. It stays null in the other tests,
     * so `close` skips it.
     */
    private RoomPeer fan;

    @BeforeClass
    public static void servers() {
        // The servers start once for the whole class; per-test state is put back in `close`
        // instead.
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        if (fan != null) {
            fan.closeBlocking();
        }
        LiveScreens.closeAll();
        // The reset holds the store's monitor, so it cannot interleave with any other code that
        // synchronizes on the same store object.
        synchronized (StubServers.store()) {
            // UI seat 2 maps to this record 0, the only sofa record the store holds. The first
            // test moves it to the bidder at 400, so it must be restored here before the next test
            // reads "300金币".
            Store.Sofa seat = StubServers.store().rooms.get(10002L).sofas.get(0);
            seat.userId = 1024001L;
            seat.baseCoinSpend = 300;
        }
    }

    @Test
    public void aHigherBidTakesTheSeatInEveryClient() throws Exception {
        LiveScreens.logIn("fan2@example.com", "fan222");
        Store.User me = StubServers.store().users.get(1024002L);
        // The balance is read from the store before bidding; both the store and the session are
        // later compared with `coins - 400`.
        long coins = me.coins;
        LiveActivity live = LiveScreens.enter(10002L, "晴天");
        fan = RoomPeer.join(10002L, 1024001L);
        View sofa = live.findViewById(R.id.id_live_sofa);
        // The seating arrives after entering, so the test waits until the holder's name shows
        // before tapping a seat.
        Screens.waitFor(() -> Screens.texts(sofa).contains("阿宝"));

        // Seat 2 is 阿宝's for 300 coins: bid 400.
        GrabSofaDialog dialog = open(seat(live, 2));
        TextView price = (TextView) dialog.findViewById(R.id.id_grab_sofa_coin_count);
        assertEquals("300金币", price.getText().toString());
        // Each tap on the add button raises the bid by 100 over the current price: 300 becomes
        // 400.
        dialog.findViewById(R.id.id_grab_sofa_add_btn).performClick();
        assertEquals("400金币", price.getText().toString());
        dialog.findViewById(R.id.id_grab_confirm_btn).performClick();
        // This check follows the confirm tap with no wait, so the client lowers its own balance
        // before any server answer arrives.
        assertEquals(coins - 400, UserSession.getUserInfo().getData().getFinance().getCoinCount());

        // The peer's next "sofa" message names the new holder, 小白, the logged-in bidder.
        assertTrue(fan.next("sofa").toString().contains("小白"));
        Screens.waitFor(() -> Screens.texts(sofa).contains("小白") && !Screens.texts(sofa).contains("阿宝"));
        Screens.waitFor(() -> ShadowToast.showedToast(live.getString(R.string.job_done)));
        assertEquals(coins - 400, me.coins);
        // The store keeps the winning bid as the seat's price, and `close` sets it back to 300.
        assertEquals(400, StubServers.store().rooms.get(10002L).sofas.get(0).baseCoinSpend);
    }

    @Test
    public void tooFewCoinsForTheBidOfferARecharge() {
        LiveScreens.logIn("guest@example.com", "abcdef");
        LiveActivity live = LiveScreens.enter(10002L, "晴天");
        Screens.waitFor(() -> Screens.texts(live.findViewById(R.id.id_live_sofa)).contains("阿宝"));

        // 100 coins, and the free seat 1 raised to 200.
        GrabSofaDialog dialog = open(seat(live, 1));
        dialog.findViewById(R.id.id_grab_sofa_add_btn).performClick();
        // 200 is more than the guest's 100 coins. The checks below run with no wait: a toast,
        // `PayActivity` started, the balance unchanged, and no new sofa record for seat 1.
        dialog.findViewById(R.id.id_grab_confirm_btn).performClick();
        assertEquals(live.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(PayActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, UserSession.getUserInfo().getData().getFinance().getCoinCount());
        assertEquals(1, StubServers.store().rooms.get(10002L).sofas.size());
    }

    @Test
    public void aRefusedBidGivesTheCoinsBack() {
        LiveScreens.logIn("fan2@example.com", "fan222");
        LiveActivity live = LiveScreens.enter(10002L, "晴天");
        Screens.waitFor(() -> Screens.texts(live.findViewById(R.id.id_live_sofa)).contains("阿宝"));
        long coins = UserSession.getUserInfo().getData().getFinance().getCoinCount();

        // Seat 2 is 阿宝's for 300 coins: a bid of the same 300 is refused.
        open(seat(live, 2)).findViewById(R.id.id_grab_confirm_btn).performClick();
        // A bid equal to the current 300 is refused by the server. The wait is for the failure
        // toast, after which the balance must equal its starting value again.
        Screens.waitFor(() -> ShadowToast.showedToast(live.getString(R.string.job_failed)));
        assertEquals(coins, UserSession.getUserInfo().getData().getFinance().getCoinCount());
    }

    /**
     * Seats are numbered from 1, so seat 1 is child 0 of the seats layout.
     */
    private static View seat(LiveActivity live, int seat) {
        return ((ViewGroup) live.findViewById(R.id.id_sofa_seats_layout)).getChildAt(seat - 1)
                .findViewById(R.id.id_item_user);
    }

    /**
     * The tap must leave a showing `GrabSofaDialog` as the latest dialog; otherwise the assertion
     * fails before the cast.
     */
    private static GrabSofaDialog open(View seat) {
        seat.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GrabSofaDialog && dialog.isShowing());
        return (GrabSofaDialog) dialog;
    }
}
