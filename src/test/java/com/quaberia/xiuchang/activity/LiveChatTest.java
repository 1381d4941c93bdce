/*
 * Tests chat in room 10001 under Robolectric: the app user types through LiveActivity's views and
 * LiveScreens helpers, while RoomPeer clients act as other viewers whose received messages are
 * read back as JSON. Server-side effects are checked in the shared stub Store, and moderation is
 * driven by calling manage endpoints with a token issued for user 10001, the room's star. Teardown
 * closes the peer and the screens and empties the room's mute and kick tables so that no
 * restriction outlives its test.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.expression.ExpressionGridView;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Chat in the live room: sending, reading what others send, and being muted or kicked. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    /**
     * Stays null in tests that join no peer, which close() checks.
     */
    private RoomPeer peer;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() throws InterruptedException {
        if (peer != null) {
            peer.closeBlocking();
        }
        LiveScreens.closeAll();
        // Both tables are shared with the server threads, so they are cleared under the Store's
        // lock.
        synchronized (StubServers.store()) {
            StubServers.store().rooms.get(10001L).mutedUntil.clear();
            StubServers.store().rooms.get(10001L).kickedUntil.clear();
        }
    }

    @Test
    public void typedTextGoesToTheRoomWithSensitiveWordsMasked() throws Exception {
        // The word list the start screen fetches.
        UserSession2.requestSensitiveWords();
        // Polls until the app cache holds the sensitive_word entry, so masking is in place before
        // anything is typed.
        Screens.waitFor(() -> CacheManager.getAppCache().contains("sensitive_word"));
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        peer = RoomPeer.join(10001L, 1024001L);

        // A tap on the input box, the keyboard comes up with the send button, the text is typed.
        EditText input = (EditText) live.findViewById(R.id.input_box);
        // A down and an up event at (5, 5), 10 ms apart on one time base, make a tap on the box;
        // keyboard(live, true) then reports the keyboard as shown.
        long now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        LiveScreens.keyboard(live, true);
        View send = live.findViewById(R.id.id_send_message_button);
        // Send shows but stays disabled while the box is empty, and becomes enabled once text is
        // set.
        assertTrue(send.getVisibility() == View.VISIBLE && !send.isEnabled());
        input.setText("你好脏话");
        assertTrue(send.isEnabled());
        send.performClick();

        // The peer reads the next chat message; the listed word at the end is replaced by ***, and
        // the sender's nick_name must be the logged-in user's.
        JsonObject line = peer.next("chat").getAsJsonObject("data_d");
        assertEquals("你好***", line.get("content").getAsString());
        assertEquals("演示用户", line.getAsJsonObject("from").get("nick_name").getAsString());
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("你好***"));
        // The input box must be emptied after a send.
        assertEquals("", ((EditText) live.findViewById(R.id.input_box)).getText().toString());
    }

    @Test
    public void aWhisperToAViewerChosenFromTheChatReachesThemAlone() throws Exception {
        UserSession2.requestSensitiveWords();
        Screens.waitFor(() -> CacheManager.getAppCache().contains("sensitive_word"));
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        Screens.waitFor(() -> RoomState.getAudienceResult() != null);
        peer = RoomPeer.join(10001L, 1024001L);
        // A second peer checks who receives what, and is closed in the finally block because
        // close() only knows peer.
        RoomPeer other = RoomPeer.join(10001L, 1024002L);
        try {
            peer.say("在吗");
            Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("在吗"));
            LiveScreens.tapName(live, R.id.public_chat_window, "阿宝");
            ShadowDialog.getLatestDialog().findViewById(AppResources.id.private_chat).performClick();

            LiveScreens.say(live, "我在");
            JsonObject whisper = peer.next("chat").getAsJsonObject("data_d");
            // Loops because next("chat") can first return other chat lines before the whisper.
            while (!"我在".equals(whisper.get("content").getAsString())) {
                whisper = peer.next("chat").getAsJsonObject("data_d");
            }
            assertTrue(whisper.getAsJsonObject("to").get("private").getAsBoolean());
            peer.say("收到");
            // The other viewer's next two chat lines are the two public ones, so the whisper sent
            // between them never reached it.
            assertEquals("在吗", other.nextChat());
            assertEquals("收到", other.nextChat());
            // The sender sees its own whisper, and the server keeps a record of it.
            live.findViewById(R.id.id_private_chat).performClick();
            assertTrue(LiveScreens.lines(live, R.id.private_chat_window).contains("我在"));
            // Waits until the Store's last recorded whisper carries this text.
            Screens.waitFor(() -> !StubServers.store().whispers.isEmpty()
                    && "我在".equals(StubServers.store().whispers.get(StubServers.store().whispers.size() - 1).get("msg")));
            // The record holds the text as masked for the room.
            LiveScreens.say(live, "你好脏话");
            // The recorded whisper holds the masked text, not the typed one.
            Screens.waitFor(() -> "你好***".equals(StubServers.store().whispers.get(StubServers.store().whispers.size() - 1).get("msg")));
        } finally {
            other.closeBlocking();
        }
    }

    @Test
    public void anEmoticonFromThePanelGoesIntoTheText() {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        live.findViewById(R.id.id_expression).performClick();
        // Advancing 300 ms lets the expression panel open before its visibility is checked.
        Screens.advance(300);
        assertEquals(View.VISIBLE, live.findViewById(R.id.id_expression_layout).getVisibility());

        GridView grid = LiveScreens.find(live.findViewById(R.id.id_expression_layout), ExpressionGridView.class);
        // Clicking cell 0 puts entry 0 of array_expression into the input box.
        grid.performItemClick(null, 0, 0);
        String code = live.getResources().getStringArray(R.array.array_expression)[0];
        assertEquals(code, ((EditText) live.findViewById(R.id.input_box)).getText().toString());
    }

    @Test
    public void emptyTooLongTooSoonAndWhisperingGiveTheLevelsPrompts() {
        // The guest account has spent nothing: 30 characters, one line in 30 seconds.
        LiveScreens.logIn("guest@example.com", "abcdef");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");

        LiveScreens.say(live, "");
        // An empty line is refused with a toast and is not sent.
        assertEquals(live.getString(R.string.live_chat_content_no_empty), ShadowToast.getTextOfLatestToast());

        LiveScreens.say(live, "这是一句超过了三十个字的话，这是一句超过了三十个字的话，真的很长");
        // A line over the guest's 30-character limit brings up a dialog with the guest_cant_ban
        // text.
        assertTrue(dialogText().contains(live.getString(R.string.guest_cant_ban)));
        // Dismissed so that the later dialogText() call reads the next dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Whispering needs a higher level.
        live.findViewById(R.id.id_secret_speak).performClick();
        assertEquals(live.getString(R.string.level_not_enough), ShadowToast.getTextOfLatestToast());
        // Whispering is refused with a toast, and the toggle stays unchecked.
        assertFalse(((CheckedTextView) live.findViewById(R.id.id_secret_speak)).isChecked());

        LiveScreens.say(live, "第一句");
        LiveScreens.say(live, "第二句");
        // The second line comes straight after the first, inside the 30-second window, so the
        // time-limit dialog appears.
        assertTrue(dialogText().contains(live.getString(R.string.chat_limit_in_time_3)));
    }

    @Test
    public void othersLinesShowInTheChatsAndAWhisperMakesThePrivateTabBlink() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        peer = RoomPeer.join(10001L, 1024001L);
        // A VIP's entrance shows.
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("阿宝"));

        peer.say("晚上好");
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.public_chat_window).contains("晚上好"));
        // A peer's public line must show both in the public chat and in the integrated channel.
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("晚上好"));

        // The star's greeting came in private: reading it stops the blinking.
        View tip = live.findViewById(R.id.id_new_private_message);
        // The star's greeting on entry makes the tip show; opening the private tab hides it.
        Screens.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        live.findViewById(R.id.id_private_chat).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(LiveScreens.lines(live, R.id.private_chat_window).contains("欢迎来到小雨的直播间"));
        // Switches back to the integrated channel so that the next whisper can make the tip show
        // again.
        live.findViewById(R.id.id_integrated_channels).performClick();

        peer.whisper(20001L, "演示用户", "悄悄告诉你");
        Screens.waitFor(() -> tip.getVisibility() == View.VISIBLE);

        live.findViewById(R.id.id_private_chat).performClick();
        Screens.advance(100);
        String whispers = LiveScreens.lines(live, R.id.private_chat_window);
        assertTrue(whispers, whispers.contains("悄悄告诉你") && whispers.contains("阿宝"));
    }

    @Test
    public void aMutedViewerCannotSpeakUntilTheMuteEnds() throws Exception {
        LiveScreens.logIn("guest@example.com", "abcdef");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        // A token issued for user 10001 lets the test call the manage endpoints as the star.
        String star = StubServers.store().issueToken(StubServers.store().users.get(10001L));

        // The star mutes the viewer for five minutes: the room hears of it.
        LiveScreens.call("manage/shutup/" + star + "/20002/10001?minute=5");
        // The test reads RoomState.isStarMode as its signal that the mute arrived.
        Screens.waitFor(RoomState::isStarMode);
        String chat = LiveScreens.lines(live, R.id.integrated_channels_chat_window);
        // The prompt is formatted with 300 seconds: five minutes times 60.
        assertTrue(chat, chat.contains(live.getString(R.string.shut_up_prompt, 300L)));
        LiveScreens.say(live, "让我说话");
        assertEquals(live.getString(R.string.live_no_wisper), ShadowToast.getTextOfLatestToast());

        // The star lifts it; the viewer learns when the five minutes are up.
        LiveScreens.call("manage/recover/" + star + "/10001/20002");
        // Advances 300000 ms, the full five minutes, after which the mute must end and the recover
        // prompt must show.
        Screens.advance(300000);
        Screens.waitFor(() -> !RoomState.isStarMode());
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window)
                .contains(live.getString(R.string.recover_prompt)));
    }

    @Test
    public void aKickedViewerIsToldAndTheRoomCloses() throws Exception {
        LiveScreens.logIn("guest@example.com", "abcdef");
        String star = StubServers.store().issueToken(StubServers.store().users.get(10001L));
        // kicked while in the room
        LiveActivity inside = LiveScreens.enter(10001L, "小雨");
        // A 60-minute kick while inside: the activity must finish and the kicked toast must show.
        LiveScreens.call("manage/kick/" + star + "/10001/20002?minute=60");
        Screens.waitFor(inside::isFinishing);
        assertEquals(inside.getString(R.string.kicked_out_of_room), ShadowToast.getTextOfLatestToast());

        // and again on coming back while the kick lasts
        ShadowToast.reset();
        // Opens the room directly while the kick still lasts; it must finish again with the same
        // toast.
        LiveActivity live = LiveScreens.open(LiveActivity.class, LiveScreens.roomIntent(10001L, "小雨")).get();
        Screens.waitFor(live::isFinishing);
        assertEquals(live.getString(R.string.kicked_out_of_room), ShadowToast.getTextOfLatestToast());
    }

    private static String dialogText() {
        // Uses the latest dialog Robolectric recorded, so the dialog being checked must be the
        // last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return String.join("\n", Screens.texts(dialog.getWindow().getDecorView()));
    }
}
