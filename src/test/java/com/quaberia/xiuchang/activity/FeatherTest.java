/*
 * Drives a live room through Robolectric against the stub servers to check the feather gift. The
 * first test logs in, enters star 10001's room, joins a second viewer and taps the feather
 * counter. It then follows the feather through the local count, the flying image, the star's shown
 * total, the peer's message, the store and the chat, and then the timed regain of a feather. The
 * second test taps in room 10003, where the send is refused, and checks that the count comes back.
 * After each test the demo user's feathers in the shared store go back to 3.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.lib.ui.RoomState;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feathers: one sent to the star flies to her total, which every client sees rise; more are gathered over time. */
@RunWith(RobolectricTestRunner.class)
public class FeatherTest {

    private RoomPeer fan;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        if (fan != null) {
            fan.closeBlocking();
        }
        LiveScreens.closeAll();
        synchronized (StubServers.store()) {
            // Puts the demo user's feathers back to 3, the count both tests start from, under the
            // store's lock.
            StubServers.store().users.get(20001L).feathers = 3;
        }
    }

    @Test
    public void aFeatherFliesToTheStarWhoseTotalRisesAndAnotherIsGatheredLater() throws Exception {
        Store.User star = StubServers.store().users.get(10001L);
        long before = star.feathersReceived;
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        fan = RoomPeer.join(10001L, 1024001L);
        TextView count = (TextView) live.findViewById(R.id.id_user_feather_num);
        TextView total = (TextView) RoomState.getAnimationTarget();
        // Waits until the star's total has loaded with the store's value, so the later rise by one
        // is measured from a known start.
        Screens.waitFor(() -> total.getText().toString().equals(String.valueOf(before)));
        assertEquals("×3", count.getText().toString());

        ((View) count.getParent()).performClick();
        // The count drops at the tap, before the server answers.
        assertEquals("×2", count.getText().toString());
        ViewGroup content = (ViewGroup) live.findViewById(android.R.id.content);
        // The flying feather was added last, so it is the content view's final child.
        View flying = content.getChildAt(content.getChildCount() - 1);
        assertTrue(flying instanceof ImageView && flying.getAnimation() != null);
        Screens.waitFor(() -> total.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals("演示用户", fan.next("feather").getAsJsonObject("data_d").get("nick_name").getAsString());
        assertEquals(before + 1, star.feathersReceived);
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("一根羽毛"));

        // Ten minutes after the send's answer, the app gathers a feather through feather/amass.
        Screens.settle();
        Screens.advance(600000);
        Screens.waitFor(() -> "×3".equals(count.getText().toString()));
        // The store holds 3 again: the two left after the send plus the one gathered.
        assertEquals(3, StubServers.store().users.get(20001L).feathers);
        // The first feather has landed, so the next tap sends again.
        ((View) count.getParent()).performClick();
        assertEquals("×2", count.getText().toString());
    }

    @Test
    public void aFeatherTheServerRefusesIsGivenBack() {
        LiveScreens.logIn("demo@example.com", "123456");
        // Feathers go only to a star on air.
        LiveActivity live = LiveScreens.enter(10003L, "月光");
        TextView count = (TextView) live.findViewById(R.id.id_user_feather_num);
        ((View) count.getParent()).performClick();
        assertEquals("×2", count.getText().toString());
        // The refused send restores the count: ×3 becomes ×2 at the tap, then ×3 again once the
        // error comes back.
        Screens.waitFor(() -> "×3".equals(count.getText().toString()));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(live.getString(R.string.send_feather_failed), ShadowToast.getTextOfLatestToast());
    }
}
