/*
 * Drives the settings screen opened from the main screen's side menu, in both its logged-out and
 * logged-in states. The tests click the switch rows and check SharedPreferences keys, RoomState
 * flags and toasts. They log in through the login row and check the intent back to the main
 * screen. They switch VIP hiding at the stub server for a super VIP and see the upgrade offer for
 * a plain user. They log out through the confirm dialog, checking the menu, the cleared token and
 * the report the store received. The servers start once for the class, and there is no teardown;
 * tests log in different seed users.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.RoomState;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings screen, from both side menus: its switches, the VIP-hiding row, its other rows and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    /**
     * Uses the logged-out menu's settings entry, so it needs no one logged in when called.
     */
    private static SettingsActivity openFromLoggedOutMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_unlogin).performClick();
        return Screens.follow(main, SettingsActivity.class);
    }

    @Test
    public void switchRowsStoreTheirPreferencesAndTellRoomState() {
        SettingsActivity settings = openFromLoggedOutMenu();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.id_settings_login_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.id_settings_logout_layout).getVisibility());
        SharedPreferences prefs = PreferenceHolder.getPrefs();

        settings.findViewById(R.id.settings_broadcast_switcher_layout).performClick();
        // Each getBoolean default is the opposite of the expected value, so a key never written
        // fails the check.
        assertFalse(prefs.getBoolean("show_broadcast_marquee", true));
        assertFalse(RoomState.isBroadcastMarqueeEnabled());
        assertEquals(settings.getString(R.string.broadcast_closed), ShadowToast.getTextOfLatestToast());

        // Two clicks bring the gift switch back to where it started, on; the toast is the one for
        // turning it on.
        settings.findViewById(R.id.settings_gift_switcher_layout).performClick();
        settings.findViewById(R.id.settings_gift_switcher_layout).performClick();
        assertTrue(prefs.getBoolean("show_gift_marquee", false));
        assertEquals(settings.getString(R.string.gift_opened), ShadowToast.getTextOfLatestToast());

        // The enter-message switch is its own: the gift marquee stays on.
        settings.findViewById(R.id.settings_enter_message_switcher_layout).performClick();
        assertFalse(prefs.getBoolean("show_enter_message", true));
        assertFalse(RoomState.isEnterMessageEnabled());
        assertTrue(RoomState.isGiftMarqueeEnabled());
        assertEquals(settings.getString(R.string.enter_message_closed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginRowGoesBackToTheMainScreenOnceLoggedInAndThePasswordRowOpensSetPassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_unlogin).performClick();
        // The settings screen is built from the started intent rather than followed, so its
        // controller can pause and resume it after login.
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        // Logged out, the change-password row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.id_settings_modify_password_layout).getVisibility());

        settings.findViewById(R.id.id_settings_login_layout).performClick();
        LoginActivity login = Screens.follow(settings, LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_user_email)).setText("plain@example.com");
        ((EditText) login.findViewById(R.id.id_user_password)).setText("plain123");
        login.findViewById(R.id.id_login_btn).performClick();
        Screens.waitFor(AccountUtils::isLoggedIn);

        // Resuming after the login makes the screen start MainActivity with CLEAR_TOP and the
        // close-menu extra set to true, and it hides the login row.
        controller.pause().resume();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(SettingsActivity.CLOSE_SLIDING_MENU, false));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(View.GONE, settings.findViewById(R.id.id_settings_login_layout).getVisibility());

        settings.findViewById(R.id.id_settings_modify_password_layout).performClick();
        // Once logged in, the password row opens the set-password screen.
        assertNotNull(Screens.follow(settings, SetPasswordActivity.class));
    }

    /** Opens the settings from the side menu of the logged-in user. */
    private static SettingsActivity openFromLoggedInMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Confirms the menu is in its logged-in state before its settings entry is used.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_menu_login).getVisibility());
        main.findViewById(R.id.setting_login).performClick();
        return Screens.follow(main, SettingsActivity.class);
    }

    @Test
    public void aSuperVipSeesHidingReadBackAndTurnsItOffAndOnAtTheServer() {
        Store.User user = StubServers.store().userByName("vip@example.com");
        // Hiding is off at login and is turned on afterwards only in the store, so a checked box
        // shows the screen read the server's state after login.
        user.vipHiding = false;
        Screens.logIn("vip@example.com", "vip123");
        user.vipHiding = true;
        SettingsActivity settings = openFromLoggedInMenu();
        CheckBox hiding = (CheckBox) settings.findViewById(R.id.id_settings_vip_hide_checkbox);
        Screens.waitFor(hiding::isChecked);
        // The box sends the state it was given back once; its answer makes the app re-read the user info.
        Screens.waitFor(() -> UserSession.getUserInfo().getData().isVipHiding());

        // Each click switches hiding at the server and shows its toast. After off then on, the
        // store and the box both end on.
        settings.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        String closed = settings.getString(R.string.extreme_vip_closed);
        Screens.waitFor(() -> !user.vipHiding && closed.equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        String opened = settings.getString(R.string.extreme_vip_opened);
        Screens.waitFor(() -> user.vipHiding && opened.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hiding.isChecked());

        // The live-notify row is a local switch: it writes its preference and toasts, with no
        // server wait.
        settings.findViewById(R.id.id_settings_live_notify_layout).performClick();
        assertFalse(PreferenceHolder.getPrefs().getBoolean("favorite_star_online_hint", true));
        assertEquals(settings.getString(R.string.favorite_stars_notify_closed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidingIsOfferedToOthersAsAnUpgrade() {
        Screens.logIn("plain@example.com", "plain123");
        SettingsActivity settings = openFromLoggedInMenu();
        // A plain user's click leaves the box unchecked and shows the super-VIP dialog. Confirming
        // opens the upgrade screen, and the store flag stays false.
        settings.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.id_settings_vip_hide_checkbox)).isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(settings.getString(R.string.super_vip_can_open)));
        dialog.findViewById(R.id.confirm_button).performClick();
        assertNotNull(Screens.follow(settings, UpgradeVipActivity.class));
        assertFalse(StubServers.store().userByName("plain@example.com").vipHiding);
    }

    @Test
    public void logOutAsksThenReportsAndTheMenuGoesBackToLoggedOut() {
        Screens.logIn("bye@example.com", "bye123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_login).performClick();
        SettingsActivity settings = Screens.follow(main, SettingsActivity.class);
        Store store = StubServers.store();
        Store.User user = store.userByName("bye@example.com");

        // Logging out asks first. After the confirm, the logged-in state, the finishing screen and
        // the main menu change at once, while the cleared token and the report reach the store
        // later.
        settings.findViewById(R.id.id_settings_logout_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(settings.getString(R.string.exit_confirm)));
        dialog.findViewById(R.id.confirm_button).performClick();

        assertFalse(AccountUtils.isLoggedIn());
        assertTrue(settings.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_menu_unlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_menu_login).getVisibility());
        Screens.waitFor(() -> user.token == null);
        // The last report the store received must be the logout, carrying this user's id.
        Map<String, Object> report = store.reports.get(store.reports.size() - 1);
        assertEquals("logout", report.get("action"));
        assertEquals(user.id, report.get("user_id"));
    }
}
