/*
 * Opens the feedback screen under Robolectric against the stub feedback server and checks sending,
 * syncing and the input limits. The first test sends a message, finds its conversation in the stub
 * store and adds a reply marked as the team's. It then opens a new screen and expects the reply to
 * be listed after the message and aligned left. The second test checks that pressing and releasing
 * Enter on the send button sends only once. The third checks the toasts for a message that is too
 * short and for typing past the limit.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The feedback screen: a message of 5 to 60 characters is sent to the feedback server and listed. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Test
    public void aMessageIsSentListedAndTheTeamsReplyComesWithTheNextPull() {
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        ListView list = ((RefreshLoadLayout) advise.findViewById(R.id.id_refresh_view)).getListView();
        EditText content = (EditText) advise.findViewById(R.id.id_advice_content);
        content.setText("直播间太卡了");
        advise.findViewById(R.id.id_send_advice).performClick();
        // The box is cleared as soon as send is tapped, before the server answers.
        assertEquals("", content.getText().toString());

        Store store = StubServers.store();
        Screens.waitFor(() -> Screens.texts(list).contains("直播间太卡了"));
        List<Store.FeedbackMessage> conversation = null;
        // Picks the conversation whose latest message is the one just sent; if several end with
        // it, the last one found wins.
        for (List<Store.FeedbackMessage> messages : store.feedback.values()) {
            if (messages.get(messages.size() - 1).content.equals("直播间太卡了")) {
                conversation = messages;
            }
        }
        assertNotNull(conversation);

        // The team answers on the server; the screen opened again syncs and lists the reply on the left.
        Store.FeedbackMessage reply = new Store.FeedbackMessage();
        reply.content = "已经在处理了";
        reply.created = System.currentTimeMillis();
        // dev marks the message as the team's, which the screen shows on the left.
        reply.dev = true;
        // Changes the store's list under its lock, as the other tests do for their store writes.
        synchronized (store) {
            conversation.add(reply);
        }
        // A fresh screen is built so that its opening sync fetches the reply.
        AdviseActivity again = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        ListView list2 = ((RefreshLoadLayout) again.findViewById(R.id.id_refresh_view)).getListView();
        Screens.waitFor(() -> Screens.texts(list2).contains("已经在处理了"));
        List<String> texts = Screens.texts(list2);
        // The user's message is listed above the reply, in the order they were written.
        assertTrue(texts.indexOf("直播间太卡了") < texts.indexOf("已经在处理了"));
        for (int i = 0; i < list2.getChildCount(); i++) {
            TextView row = (TextView) list2.getChildAt(i).findViewById(R.id.umeng_fb_reply_content);
            // Rows without a reply text view are skipped; each text row must have the left rule
            // set if it is the reply and the right rule otherwise.
            if (row != null) {
                int side = "已经在处理了".equals(row.getText().toString())
                        ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
                assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) row.getLayoutParams()).getRules()[side]);
            }
        }
    }

    @Test
    public void theEnterKeyOnTheSendButtonSendsOnce() {
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        ListView list = ((RefreshLoadLayout) advise.findViewById(R.id.id_refresh_view)).getListView();
        ((EditText) advise.findViewById(R.id.id_advice_content)).setText("礼物特效很好看");
        // Clears earlier toasts so the null check below sees only toasts raised by this send.
        ShadowToast.reset();
        View send = advise.findViewById(R.id.id_send_advice);
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.waitFor(() -> Screens.texts(list).contains("礼物特效很好看"));
        // No second send of the then empty box, so no "too short" toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortOrTooLongMessagesGiveTheCodesToasts() {
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        EditText content = (EditText) advise.findViewById(R.id.id_advice_content);
        // Five characters counting the leading space, yet the too-short toast appears, so the
        // space does not count towards the minimum.
        content.setText(" 四个字啊");
        advise.findViewById(R.id.id_send_advice).performClick();
        assertEquals(advise.getString(R.string.advice_length_short), ShadowToast.getTextOfLatestToast());

        // Builds 61 copies of one character by replacing the NUL characters of a fresh 61-long
        // array.
        String sixtyOne = new String(new char[61]).replace('\0', '长');
        content.setText(sixtyOne);
        // The box keeps only 60 of the 61 characters, and the toast comes from the typing alone,
        // with no tap on send.
        assertEquals(60, content.getText().length());
        assertEquals(advise.getString(R.string.advice_length_too_long), ShadowToast.getTextOfLatestToast());
    }
}
