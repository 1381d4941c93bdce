/*
 * Drives the live room's talk button with touch events built on the spot and checks what follows.
 * One test holds the button past the minimum length and then reads the chat line that a second
 * room member receives, along with the upload the store keeps. The other test checks that a press
 * with no hold gives the minimum-length toast and that a drag above the button cancels the
 * recording. The servers start once for the class, and each test closes its peer and all live
 * screens afterwards.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voice messages in the live room: hold the talk button, speak, let go. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    /**
     * Only the first test sets this, so in the second test it stays null.
     */
    private RoomPeer peer;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        // The null check lets the second test, which joins no peer, still close its screens.
        if (peer != null) {
            peer.closeBlocking();
        }
        LiveScreens.closeAll();
    }

    @Test
    public void aHeldRecordingIsUploadedAndTheRoomHearsOfIt() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        Button talk = talkButton(live);
        // Joins room 10001 as a separate member, so the test can read what the room broadcasts.
        peer = RoomPeer.join(10001L, 1024001L);

        touch(talk, MotionEvent.ACTION_DOWN, 0);
        assertEquals(live.getString(R.string.recorder_pressed_up_finish), talk.getText().toString());
        // The 1200 ms hold puts the clip past the minimum length, which is why the duration check
        // below can expect at least 1000.
        holdFor(1200);
        touch(talk, MotionEvent.ACTION_UP, 0);
        assertEquals(live.getString(R.string.recorder_pressed_down_say), talk.getText().toString());

        JsonObject line = peer.next("chat").getAsJsonObject("data_d");
        assertEquals("演示用户", line.getAsJsonObject("from").get("nick_name").getAsString());
        JsonObject voice = line.getAsJsonObject("voice");
        assertTrue(voice.get("duration").getAsInt() >= 1000);
        // The greedy pattern removes everything up to the last slash, so ".../v/abc.amr" becomes
        // "abc.amr", the key under which the store keeps the upload.
        String name = voice.get("url").getAsString().replaceAll(".*/", "");
        assertTrue(StubServers.store().voices.containsKey(name));
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("[语音]"));
    }

    @Test
    public void aTooShortPressIsDroppedAndMovingAwayCancels() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        Button talk = talkButton(live);
        // Counted first, so the last assertion shows that neither press added a clip.
        int clips = StubServers.store().voices.size();

        touch(talk, MotionEvent.ACTION_DOWN, 0);
        // Down and up come with no wait between them, so the hold is below the minimum.
        touch(talk, MotionEvent.ACTION_UP, 0);
        assertEquals(live.getString(R.string.recorder_min_duration_tips), ShadowToast.getTextOfLatestToast());

        // Cleared so that the null check after the cancel only sees toasts from the second press.
        ShadowToast.reset();
        touch(talk, MotionEvent.ACTION_DOWN, 0);
        holdFor(1200);
        // An offset of -200 moves the finger to y = -190, above the button, which cancels the
        // recording.
        touch(talk, MotionEvent.ACTION_MOVE, -200);
        touch(talk, MotionEvent.ACTION_UP, -200);
        assertNull(ShadowToast.getTextOfLatestToast());
        // This gives any late upload time to reach the store before the count is compared.
        holdFor(500);
        assertEquals(clips, StubServers.store().voices.size());
    }

    /** The chat tools with the talk button show on the chat pages, where the room opens. */
    private static Button talkButton(LiveActivity live) {
        View tools = live.findViewById(R.id.chat_window_tool);
        assertEquals(View.VISIBLE, tools.getVisibility());
        return (Button) tools.findViewById(R.id.id_recorder_button);
    }

    private static void touch(View view, int action, float y) {
        // The same timestamp serves as both down time and event time, and x stays at 10, so only y
        // and the action differ between calls.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10 + y, 0));
    }

    /** The finger stays down this long on the clock the recorder times with. */
    private static void holdFor(long millis) {
        long start = System.currentTimeMillis();
        // The test is strict (greater than), so holdFor(1200) returns only after more than 1200 ms
        // have passed.
        Screens.waitFor(() -> System.currentTimeMillis() - start > millis);
    }
}
