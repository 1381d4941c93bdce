/*
 * Covers the nickname editor, opened from my zone, opened directly, and destroyed while its
 * request is out. Each test logs in a seed user and types a name. A name that is too long is
 * refused on the spot with a toast and the screen stays. A good name finishes the screen and
 * changes the stub store's user. A name the server refuses leaves the stored nick and the session
 * nick as they were.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lorrovio.lib.helper.UserSession;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Setting the nickname from my zone: checked, uploaded through user/edit, and shown in the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SetNickNameTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Test
    public void aNewNicknameIsCheckedUploadedAndShownInTheMenu() {
        Screens.logIn("nick@example.com", "nick123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The logged-in panel opens my zone, whose nickname row opens the editor.
        main.findViewById(R.id.already_login_panel).performClick();
        UserZoneActivity zone = Screens.follow(main, UserZoneActivity.class);
        zone.findViewById(R.id.layout_nickname).performClick();
        SetNickNameActivity edit = Screens.follow(zone, SetNickNameActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.id_nickname_edittext);
        // The field starts with the user's current nick from the seed.
        assertEquals("旧昵称", field.getText().toString());

        // Twelve characters; the length check answers before any request, so the screen does not
        // finish.
        field.setText("这个昵称超过了十个字符啊");
        edit.findViewById(R.id.id_set_nickname_btn).performClick();
        assertEquals(edit.getString(R.string.account_nick_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        field.setText("新昵称");
        edit.findViewById(R.id.id_set_nickname_btn).performClick();
        // The screen finishes at once on the click; the store change and the success toast come
        // later, hence the wait.
        assertTrue(edit.isFinishing());
        Store.User user = StubServers.store().userByName("nick@example.com");
        String success = edit.getString(R.string.modify_nick_name_success);
        Screens.waitFor(() -> "新昵称".equals(user.nick) && success.equals(ShadowToast.getTextOfLatestToast()));

        // The side menu shows the new name after the main screen is paused and resumed.
        controller.pause().resume();
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aNicknameTheServerRefusesGivesTheFailureToast() {
        Screens.logIn("plain@example.com", "plain123");
        SetNickNameActivity edit = Robolectric.buildActivity(SetNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.id_nickname_edittext)).setText("演示用户");
        edit.findViewById(R.id.id_set_nickname_btn).performClick();
        String fail = edit.getString(R.string.modify_nick_name_fail);
        Screens.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("普通用户", StubServers.store().userByName("plain@example.com").nick);
    }

    @Test
    public void aRefusedNameIsToldAfterTheScreenHasGoneAndTheOldNameComesBack() {
        Screens.logIn("plain@example.com", "plain123");
        ActivityController<SetNickNameActivity> controller = Robolectric.buildActivity(SetNickNameActivity.class).setup();
        SetNickNameActivity edit = controller.get();
        // Clears earlier toasts so the wait can only succeed on this request's failure toast.
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.id_nickname_edittext)).setText("演示用户");
        edit.findViewById(R.id.id_set_nickname_btn).performClick();
        // The screen is destroyed before the answer arrives. The failure toast must still show,
        // and the session nick must be the old one, not the typed name.
        controller.pause().stop().destroy();
        String fail = edit.getString(R.string.modify_nick_name_fail);
        Screens.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("普通用户", UserSession.getUserInfo().getData().getNickName());
    }
}
