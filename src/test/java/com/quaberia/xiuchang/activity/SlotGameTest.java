package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.R;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

/** The slot machine of the live menu: a pull of the lever, the server's reward, the balance and the room's news. */
@RunWith(RobolectricTestRunner.class)
public class SlotGameTest {

    private Runnable restore;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        ShadowDialog.getLatestDialog().dismiss();
        LiveScreens.closeAll();
        restore.run();
        StubServers.store().slotDice = new Random();
    }

    @Test
    public void aPullOfTheLeverWinsWhatTheServerDrewAndTheRoomHearsIt() throws Exception {
        Store.User demo = StubServers.store().userByName("demo@example.com");
        restore = LiveScreens.keep(demo);
        // The server's dice draw the first reward of the lever: 10000 coins on the wooden one.
        StubServers.store().slotDice = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        LiveScreens.logIn("demo@example.com", "123456");
        long coins = demo.coins;
        LiveActivity live = LiveScreens.enterFromUc(10001L, "小雨");
        RoomPeer peer = RoomPeer.join(10001L, 1024001L);
        try {
            LiveScreens.menu(live, "幸运带币");
            Dialog slot = ShadowDialog.getLatestDialog();
            TextView balance = (TextView) slot.findViewById(R.id.slot_game_balance);
            assertEquals("余额：" + coins + " 金币", balance.getText().toString());
            pull(slot.findViewById(R.id.slot_rocker));
            assertEquals("COIN10000", peer.next("slot_win").getAsJsonObject("data_d").get("reward_key").getAsString());
            TextView result = (TextView) slot.findViewById(R.id.slot_game_result);
            Screens.waitFor(() -> "恭喜获得 10000金币 ×1".equals(result.getText().toString()));
            assertEquals(coins - 100 + 10000, demo.coins);
            Screens.waitFor(() -> balance.getText().toString().equals("余额：" + demo.coins + " 金币"));
            // The room's chat tells of the win six seconds on.
            Screens.advance(6000);
            assertTrue(LiveScreens.lines(live, com.quaberia.xiuchang.R.id.integrated_channels_chat_window)
                    .contains("演示用户在幸运带币中赢得了10000金币"));
        } finally {
            peer.closeBlocking();
        }
    }

    /** Once the dialog is laid out, drags the lever from the top all the way down and lets go. */
    private static void pull(View lever) {
        Screens.waitFor(() -> lever.getHeight() > 0);
        Screens.advance(100);
        long t = SystemClock.uptimeMillis();
        lever.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 10; y <= 200; y += 10) {
            lever.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        lever.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 200, 0));
    }
}
