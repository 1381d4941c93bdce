/*
 * Drives the account screens the way a user would and checks both the screens and the server
 * store: registering, logging in with a password, QQ or Weibo, the entry screen, finding and
 * changing a password, and an expired token. The servers start once for the whole class, so the
 * store and its accounts carry over from one test to the next. For that reason, tests that change
 * a password or token make their own account through addUser. Each test gets a freshly built main
 * screen and ends with every activity closed. The Weibo tests go through signInWithSina, which
 * feeds the server's answer into the sign-in page's bridge and hands the result back to the screen
 * that asked for it.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.sdk.usersystem.AuthorizeActivity;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Accounts: register, log in with a password, QQ or Sina, the login entry screen, find and change the password, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept beside the activity so one test can move the main screen through pause, stop and
     * restart while another screen is in front.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        // Runs once per class, not once per test, so everything a test writes into the store is
        // still there for the tests after it.
        Screens.startServers(0);
    }

    @Before
    public void openMainScreen() {
        // setup() takes the activity through create, start and resume, so each test begins on a
        // shown, logged-out main screen.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @After
    public void close() {
        // As an @After method this runs after every test, including one whose assertion failed.
        Screens.closeActivities();
    }

    @Test
    public void registerChecksTheFieldsThenLogsTheNewUserIn() {
        main.findViewById(R.id.fast_register).performClick();
        RegisterActivity register = Screens.follow(main, RegisterActivity.class);
        register.findViewById(R.id.id_register_btn).performClick();
        // The toast is checked at once, with no wait, so this check happens on the device before
        // any request is sent; the same holds for the next two checks. The order is empty email,
        // then bad email, then short password.
        assertEquals(main.getString(R.string.account_email_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.id_user_email, "new-user");
        register.findViewById(R.id.id_register_btn).performClick();
        assertEquals(main.getString(R.string.account_email_invalid), ShadowToast.getTextOfLatestToast());
        type(register, R.id.id_user_email, "new-user@example.com");
        type(register, R.id.id_user_password, "123");
        register.findViewById(R.id.id_register_btn).performClick();
        assertEquals(main.getString(R.string.account_password_invalid), ShadowToast.getTextOfLatestToast());

        type(register, R.id.id_nickName, "新人");
        type(register, R.id.id_user_password, "secret1");
        // This address already belongs to an account in the store, so the server refuses it; the
        // screen must stay open for another try.
        type(register, R.id.id_user_email, "demo@example.com");
        register.findViewById(R.id.id_register_btn).performClick();
        Screens.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        type(register, R.id.id_user_email, "new-user@example.com");
        register.findViewById(R.id.id_register_btn).performClick();
        // The screen finishing is the sign that the server accepted the registration.
        Screens.waitFor(register::isFinishing);
        assertTrue(AccountUtils.isLoggedIn());
        Store.User user = StubServers.store().userByName("new-user@example.com");
        assertTrue(StubServers.store().checkPassword(user, "secret1"));
        // The store keeps a hash rather than the typed text, so the account is checked through
        // checkPassword and not by comparing the strings.
        assertFalse("stored hashed", "secret1".equals(user.password));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_menu_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_menu_unlogin).getVisibility());
    }

    @Test
    public void passwordLoginFailsOnAWrongPasswordThenFillsTheMenu() {
        main.findViewById(R.id.ktv_login).performClick();
        LoginActivity login = Screens.follow(main, LoginActivity.class);
        // The main screen goes to the background while the login screen is in front; the restart
        // further down brings it back so the menu values are read after it returns.
        mainController.pause().stop();
        type(login, R.id.id_user_email, "demo@example.com");
        type(login, R.id.id_user_password, "654321");
        login.findViewById(R.id.id_login_btn).performClick();
        Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountUtils.isLoggedIn());

        Screens.advance(15000);
        type(login, R.id.id_user_password, "123456");
        login.findViewById(R.id.id_login_btn).performClick();
        // Login success alone is not enough here: the mission list and the daily sign-in list must
        // also be cached before the menu counts below can be right.
        Screens.waitFor(() -> login.isFinishing() && CacheManager.getAppCache().contains("MissionList")
                && CacheManager.getAppCache().contains("day_signed_list_key"));
        Store.User user = StubServers.store().userByName("demo@example.com");
        assertEquals(user.token, UserSession.getAccessToken());
        mainController.restart().start().resume();
        View menu = main.findViewById(R.id.layout_left_menu_login);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The avatar view is tagged with the image URL that the store builds from the user's pic
        // name.
        assertEquals(StubServers.store().image(user.pic), menu.findViewById(R.id.head_portrait).getTag());
        assertEquals("演示用户", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        // The missions not done yet; the daily sign-in is not listed.
        int toDo = 0;
        for (Store.Mission mission : StubServers.store().seed.missions) {
            toDo += mission.id.equals("sign_daily") || user.completedMissions.containsKey(mission.id) ? 0 : 1;
        }
        assertEquals(String.valueOf(toDo), ((TextView) menu.findViewById(R.id.mission_count)).getText().toString());
        // Formatting the string with an empty argument gives only its fixed prefix. The number
        // itself arrives later from the server, which is why this waits.
        Screens.waitFor(() -> ((TextView) menu.findViewById(R.id.online_count)).getText().toString()
                .startsWith(main.getString(R.string.online_count, "")));
    }

    @Test
    public void qqLoginFromTheMenuTheLoginScreenAndTheQuickLoginBar() {
        // The QQ button in the menu logs in without opening the login screen, so no activity is
        // followed here.
        main.findViewById(R.id.qq_login).performClick();
        Screens.waitFor(AccountUtils::isLoggedIn);
        Store.User user = qqUser();
        assertEquals(user.token, UserSession.getAccessToken());
        // The quick-login bar is hidden while logged in; after the logout further down it must
        // show again.
        assertEquals(View.GONE, main.findViewById(R.id.main_fast_login).getVisibility());
        // Whatever dialog the login put up must be closed again once it is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logging out between the three paths makes each of them start from a logged-out state.
        AccountUtils.logout();

        main.findViewById(R.id.ktv_login).performClick();
        LoginActivity login = Screens.follow(main, LoginActivity.class);
        login.findViewById(R.id.id_qq_login_button).performClick();
        Screens.waitFor(() -> AccountUtils.isLoggedIn() && login.isFinishing());
        AccountUtils.logout();

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_fast_login).getVisibility());
        main.findViewById(R.id.main_fast_login).findViewById(R.id.id_qq_login_button).performClick();
        Screens.waitFor(AccountUtils::isLoggedIn);
        assertEquals(qqUser().token, UserSession.getAccessToken());
        // All three QQ logins must land on the same store account, not on new ones.
        assertEquals(user.id, UserSession.getUserInfo().getData().getId());
    }

    @Test
    public void aQqAccountTheServerCannotVerifyIsNotLoggedIn() {
        // The stand-in answers with a QQ account whose token the server does not hold.
        System.setProperty("qq.openid", "00000000000000000000000000000000");
        // The finally block clears the property even if an assertion fails, so later QQ tests get
        // the usual answer.
        try {
            main.findViewById(R.id.qq_login).performClick();
            // The refused account shows the library's generic login-failed message, not the app's
            // own string.
            Screens.waitFor(() -> main.getString(AppResources.Strings.loginFailed).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(AccountUtils.isLoggedIn());
        } finally {
            System.clearProperty("qq.openid");
        }
    }

    @Test
    public void sinaLoginHandsTheAccountBackThroughTheBridge() throws Exception {
        main.findViewById(R.id.sina_login).performClick();
        // The nickname is URL-encoded into the query and must come back unchanged as the session's
        // nickname.
        WebView web = signInWithSina(main, "thirdlogin/sina?uid=3000123&nick=" + URLEncoder.encode("微博网友", "UTF-8"));
        // The sign-in page first loads the Weibo authorize URL; only after that does the bridge
        // get the account.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
        // The sign-in service hands the code on to the callback over TLS only.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("redirect_uri=https://"));
        Screens.waitFor(AccountUtils::isLoggedIn);
        assertEquals("微博网友", UserSession.getUserInfo().getData().getNickName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_menu_login).getVisibility());
    }

    @Test
    public void entryLoginScreenLeadsToTheMainScreen() throws Exception {
        // A guest entry needs no account: the entry screen finishes at once and opens the main
        // screen.
        EntryLoginActivity entry = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
        entry.findViewById(R.id.id_entry_guest_layout).performClick();
        assertTrue(entry.isFinishing());
        Screens.follow(entry, MainActivity.class);

        EntryLoginActivity second = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
        // A refused registration or login keeps its screen for another try; the main screen opens
        // only after one that succeeds.
        second.findViewById(R.id.id_entry_ktv_register_layout).performClick();
        RegisterActivity register = Screens.follow(second, RegisterActivity.class);
        // Register screens started from the entry screen carry this flag; the flow below shows it
        // ends on the main screen instead of just closing.
        assertTrue(register.getIntent().getBooleanExtra("GoMainActivity", false));
        type(register, R.id.id_nickName, "新人");
        type(register, R.id.id_user_email, "demo@example.com");
        type(register, R.id.id_user_password, "secret1");
        register.findViewById(R.id.id_register_btn).performClick();
        Screens.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // A refusal must not open anything, so nothing is queued as started.
        assertNull(shadowOf(register).getNextStartedActivity());
        second.findViewById(R.id.id_entry_ktv_login_layout).performClick();
        LoginActivity login = Screens.follow(second, LoginActivity.class);
        type(login, R.id.id_user_email, "guest@example.com");
        type(login, R.id.id_user_password, "wrong1");
        login.findViewById(R.id.id_login_btn).performClick();
        Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        Screens.advance(15000);
        type(login, R.id.id_user_password, "abcdef");
        login.findViewById(R.id.id_login_btn).performClick();
        // peek, unlike getNext, leaves the started intent in the queue, so the next line can still
        // pick it up.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Screens.follow(login, MainActivity.class);
        Screens.waitFor(AccountUtils::isLoggedIn);
        AccountUtils.logout();

        // A refused Weibo sign-in keeps the screen for another try; an accepted one goes on.
        second.findViewById(R.id.id_entry_sina_layout).performClick();
        // Without a uid the server's answer carries no account, so the entry screen shows
        // login_fail and stays open.
        signInWithSina(second, "thirdlogin/sina");
        assertEquals(main.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        second.findViewById(R.id.id_entry_sina_layout).performClick();
        signInWithSina(second, "thirdlogin/sina?uid=3000456");
        // A different uid from the earlier Weibo test, so this is its own account.
        assertTrue(second.isFinishing());
        Screens.follow(second, MainActivity.class);
        Screens.waitFor(AccountUtils::isLoggedIn);
        AccountUtils.logout();

        // A new entry screen is needed because the second one has already finished.
        EntryLoginActivity third = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
        third.findViewById(R.id.id_entry_qq_layout).performClick();
        Screens.waitFor(third::isFinishing);
        Screens.follow(third, MainActivity.class);
        Screens.waitFor(AccountUtils::isLoggedIn);
        assertEquals(qqUser().token, UserSession.getAccessToken());
    }

    @Test
    public void findPasswordSendsTheMailForAKnownNameOnly() {
        main.findViewById(R.id.ktv_login).performClick();
        LoginActivity login = Screens.follow(main, LoginActivity.class);
        type(login, R.id.id_user_email, "nobody@example.com");
        login.findViewById(R.id.id_forget_password).performClick();
        LookForPasswordActivity find = Screens.follow(login, LookForPasswordActivity.class);
        // The address typed on the login screen is carried over to the find-password screen.
        assertEquals("nobody@example.com", ((EditText) find.findViewById(R.id.id_user_email)).getText().toString());
        find.findViewById(R.id.id_sure).performClick();
        Screens.waitFor(() -> main.getString(R.string.find_password_error).equals(ShadowToast.getTextOfLatestToast()));
        // For an unknown name the send-mail panel stays hidden; for a known one it replaces the
        // input panel.
        assertEquals(View.GONE, find.findViewById(R.id.id_send_email_layout).getVisibility());

        type(find, R.id.id_user_email, "demo@example.com");
        find.findViewById(R.id.id_sure).performClick();
        Screens.waitFor(() -> find.findViewById(R.id.id_send_email_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find.findViewById(R.id.id_look_for_password_layout).getVisibility());
    }

    @Test
    public void changePasswordChecksLocallyThenTheOldPasswordOnTheServer() {
        // A separate account, so the password change cannot break the logins of other tests that
        // use the demo account.
        Store.User user = addUser("change-pwd@example.com", "oldpass1");
        Screens.logIn(user.name, "oldpass1");
        // The main screen from @Before was built before this login, so a new one is built that
        // starts logged in.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_login).performClick();
        SettingsActivity settings = Screens.follow(main, SettingsActivity.class);
        settings.findViewById(R.id.id_settings_modify_password_layout).performClick();
        SetPasswordActivity set = Screens.follow(settings, SetPasswordActivity.class);
        View button = set.findViewById(R.id.id_set_password_btn);
        button.performClick();
        // These five checks run on the device and answer at once, in this order: old password
        // empty, new password empty, new password too short, repeat empty, and repeat not
        // matching.
        assertEquals(set.getString(AppResources.string.old_password_empty), ShadowToast.getTextOfLatestToast());
        type(set, R.id.id_old_password, "wrong11");
        button.performClick();
        assertEquals(set.getString(AppResources.string.new_password_empty), ShadowToast.getTextOfLatestToast());
        type(set, R.id.id_new_password, "abc");
        button.performClick();
        assertEquals(set.getString(R.string.account_password_invalid), ShadowToast.getTextOfLatestToast());
        type(set, R.id.id_new_password, "newpass1");
        button.performClick();
        assertEquals(set.getString(AppResources.string.repeat_password_empty), ShadowToast.getTextOfLatestToast());
        type(set, R.id.id_repeat_new_password, "newpass2");
        button.performClick();
        assertEquals(set.getString(AppResources.string.password_mismatch), ShadowToast.getTextOfLatestToast());

        type(set, R.id.id_repeat_new_password, "newpass1");
        button.performClick();
        // Only a wrong old password reaches the server; its refusal comes back asynchronously and
        // keeps the screen open.
        Screens.waitFor(() -> set.getString(R.string.password_not_match).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
        type(set, R.id.id_old_password, "oldpass1");
        button.performClick();
        Screens.waitFor(set::isFinishing);
        assertEquals(set.getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
        // The store now accepts the new password for this account.
        assertTrue(StubServers.store().checkPassword(user, "newpass1"));
    }

    @Test
    public void anExpiredTokenIsDroppedAndTheDialogOpensLogin() {
        Store.User user = addUser("expiring@example.com", "abcdef");
        Screens.logIn(user.name, "abcdef");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token runs out on the server; the favourites tab is the next request to carry it.
        user.token = null;
        ((ViewPager) main.findViewById(R.id.id_main_page_pager)).setCurrentItem(3);
        // Page 3 of the pager is the favourites tab; its request carries the now unknown token,
        // and the answer must bring up a confirm dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("Token失效，请重新登录！"));
        // The token must already be gone from both the cache and the stored preferences before the
        // user answers the dialog.
        assertFalse(CacheManager.getAppCache().contains("AccessToken"));
        assertFalse(PreferenceHolder.getPrefs().contains("encrypted_access_token"));
        // Confirming the dialog opens the login screen from the main screen.
        dialog.findViewById(AppResources.id.confirm_button).performClick();
        Screens.follow(main, LoginActivity.class);
    }

    /**
     * Finds, by linear search, the store account bound to the QQ SDK's demo openid; the
     * AssertionError fails the test if there is none.
     */
    private static Store.User qqUser() {
        for (Store.User user : StubServers.store().users.values()) {
            if (Tencent.DEMO_OPENID.equals(user.qqOpenId)) {
                return user;
            }
        }
        throw new AssertionError("no QQ account");
    }

    /** An account of the test's own, so that other tests' accounts stay as they are. */
    private static Store.User addUser(String name, String password) {
        // An existing account is reused, since the store outlives a single test; only the password
        // is set again.
        Store store = StubServers.store();
        Store.User user = store.userByName(name);
        if (user == null) {
            user = new Store.User();
            // The new id is one more than the largest in use: with ids 3 and 10001 it becomes
            // 10002.
            for (long id : store.users.keySet()) {
                user.id = Math.max(user.id, id + 1);
            }
            user.name = name;
            // The nickname is the part before '@', so "change-pwd" for the address above; the name
            // must contain '@', or substring gets -1 and throws.
            user.nick = name.substring(0, name.indexOf('@'));
            store.users.put(user.id, user);
        }
        store.setPassword(user, password);
        return user;
    }

    /**
     * Plays the Weibo sign-in page in the AuthorizeActivity the host started: the page hands what
     * the sign-in service answers at this path to the UserSystem bridge (which a page can call
     * only through methods marked as JavaScript interfaces); the result goes back to the host.
     */
    private static WebView signInWithSina(Activity host, String path) throws Exception {
        // This takes the intent off the host's queue; the same intent is given back in
        // receiveResult so the host can match the result to its request.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, started).setup().get();
        // Assumes the authorize screen's content view has the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) authorize.findViewById(android.R.id.content)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("UserSystem");
        // The bridge's class is only reachable through reflection, and the method must take
        // exactly one String.
        Method setUserInfo = bridge.getClass().getMethod("setUserInfo", String.class);
        assertTrue(setUserInfo.isAnnotationPresent(JavascriptInterface.class));
        // The page would pass the body of the server's answer, so that body is passed unchanged.
        setUserInfo.invoke(bridge, fetch(path));
        assertTrue(authorize.isFinishing());
        // Delivers the authorize screen's result code and intent to the host, as onActivityResult
        // would.
        shadowOf(host).receiveResult(started, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
        return web;
    }

    /** What the stub server answers at this path, as the sign-in page would get it. */
    private static String fetch(String path) throws IOException {
        // The path is appended as it stands, which is why the callers write it without a leading
        // slash; try-with-resources closes the stream.
        try (InputStream in = new URL(StubServers.store().baseUrl + path).openStream()) {
            // Decoded as UTF-8 so Chinese nicknames in the answer stay intact.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sets the text directly, with no key events, though any text watchers on the field still run.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
