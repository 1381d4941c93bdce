/*
 * Robolectric tests of the room broadcast sent from the live menu, run against stub servers that
 * are started once for the class. The first test logs in the demo user, enters room 10001 and
 * joins room 10002 as a peer. It then sends twice: the first send spends the one horn and the
 * second costs 500 coins. Each time the peer receives a broadcast event, and the room's two
 * broadcast views show the line. The second test logs in a guest, checks that the input stops at
 * 50 characters, and shows that sending with no horn and too few coins opens the payment screen.
 * The send helper drives the broadcast screen for each message.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The room broadcast ("小广播") from the live menu: a horn, or 500 coins, and every room hears it. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Set only by the first test. JUnit makes a new instance for each test, so in the other test
     * it stays null and close skips it.
     */
    private Runnable restore;

    @BeforeClass
    public static void servers() {
        // Runs once before any test, so both tests share the same stub store and its users.
        Screens.startServers(0);
    }

    @After
    public void close() {
        // The live screens are closed after every test; the saved user state is put back only when
        // a test kept one.
        LiveScreens.closeAll();
        if (restore != null) {
            restore.run();
        }
    }

    @Test
    public void aBroadcastUsesTheHornThenCoinsAndShowsInEveryRoom() throws Exception {
        Store.User demo = StubServers.store().userByName("demo@example.com");
        // The Runnable returned here is what close runs, so the demo user's horns and coins
        // changed below are undone after the test.
        restore = LiveScreens.keep(demo);
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        // A peer in a different room, 10002, so the events it hears show that the broadcast
        // reaches rooms other than the sender's.
        RoomPeer elsewhere = RoomPeer.join(10002L, 1024001L);
        // Read before either send. The first send uses the horn, so at the end the balance should
        // be exactly 500 below this value.
        long coins = demo.coins;
        try {
            send(live, "剩余喇叭：1个", "大家好");
            // The event's data_d object carries the text and the name of the star whose room it
            // was sent from.
            JsonObject heard = elsewhere.next("broadcast").getAsJsonObject("data_d");
            assertEquals("大家好", heard.get("message").getAsString());
            assertEquals("小雨", heard.get("star_name").getAsString());
            // The single horn that send waited to see as "剩余喇叭：1个" is now used up.
            assertEquals(0, demo.horns);
            // Both broadcast views of the room show it.
            TextView line = (TextView) live.findViewById(R.id.id_live_broadcast);
            Screens.waitFor(line::isShown);
            assertEquals("演示用户在小雨的直播间说：大家好", line.getText().toString());
            // The second view holds the same line padded with one leading space and four trailing
            // spaces.
            assertTrue(Screens.texts(live.findViewById(R.id.broadcast)).contains(" 演示用户在小雨的直播间说：大家好    "));

            // No horn is left: the next one costs 500 coins.
            send(live, "剩余喇叭：0个", "再来一条");
            assertEquals("再来一条", elsewhere.next("broadcast").getAsJsonObject("data_d").get("message").getAsString());
            assertEquals(coins - 500, demo.coins);
        } finally {
            // The peer's connection is closed even when an assertion fails.
            elsewhere.closeBlocking();
        }
    }

    @Test
    public void withoutHornsAndWithTooFewCoinsItOffersTheRecharge() {
        LiveScreens.logIn("guest@example.com", "abcdef");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        LiveScreens.menu(live, "小广播");
        SendBroadcastActivity screen = Screens.follow(live, SendBroadcastActivity.class);
        EditText box = (EditText) screen.findViewById(R.id.input_box);
        // the box holds the 50 characters its hint counts
        box.setText(new String(new char[60]).replace('\0', '好'));
        assertEquals(50, box.length());
        assertEquals("还可以输入0个字", ((TextView) screen.findViewById(R.id.length_hint)).getText().toString());
        box.setText("你好");
        screen.findViewById(R.id.id_send_btn).performClick();
        assertEquals(screen.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        Screens.follow(screen, PayActivity.class);
    }

    /** Opens the broadcast screen from the menu, waits for the horn count and sends the text. */
    private static void send(LiveActivity live, String horns, String text) {
        LiveScreens.menu(live, "小广播");
        SendBroadcastActivity screen = Screens.follow(live, SendBroadcastActivity.class);
        TextView count = (TextView) screen.findViewById(R.id.id_broadcast_num);
        Screens.waitFor(() -> horns.equals(count.getText().toString()));
        ((EditText) screen.findViewById(R.id.input_box)).setText(text);
        screen.findViewById(R.id.id_send_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
