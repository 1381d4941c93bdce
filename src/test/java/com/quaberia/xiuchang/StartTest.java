/*
 * Runs the launcher screen in Robolectric against stub servers, which are started once for the
 * class. The first test waits for the prefetch cache entries and the service start, then moves the
 * app clock so the main screen follows. It then opens a push message and checks the intent that
 * results. The second test turns on a private static testMode flag by reflection and turns it off
 * again in finally, so a failed assertion does not leave it set for later tests.
 */
package com.quaberia.xiuchang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.service.MainService;
import com.lorrovio.sdk.util.AppEnvironment;
import com.quaberia.xiuchang.activity.AboutActivity;
import com.quaberia.xiuchang.activity.EntryActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.umeng.message.b.a_2;
import com.umeng.message.e;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The start: the launcher screen prefetches, starts the service and hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Test
    public void launcherPrefetchesThenOpensTheMainScreen() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Each key appears only once its request has been answered, so the test polls for up to 10
        // s rather than checking once.
        Screens.waitFor(() -> CacheManager.getAppCache().contains("sensitive_word")
                && CacheManager.getAppCache().contains("key_word")
                && CacheManager.getAppCache().contains("properties_list")
                && CacheManager.getAppCache().contains("recharge_award")
                && CacheManager.getAppCache().contains("yesterday_wonder_gift_object"));
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        // The launcher is still alive at this point, because its hand-over to the main screen
        // waits on the app clock.
        assertFalse(entry.isFinishing());

        Screens.advance(1000);
        assertNotNull(Screens.follow(entry, MainActivity.class));
        assertTrue(entry.isFinishing());

        // a tapped push message opens the screen it names, with its extras, from the agent's context
        a_2 message = new a_2();
        message.q = AboutActivity.class.getName();
        message.r.put("from", "push");
        e.a(entry).openNotification(message);
        // The intent is read from the application's shadow rather than the launcher's, so the
        // check holds whichever context started the screen.
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));
    }

    @Test
    public void testModeAsksForTheServerAndTheOtherTypeWipesLocalData() throws Exception {
        Field testMode = AppEnvironment.AppConfig.class.getDeclaredField("testMode");
        testMode.setAccessible(true);
        testMode.set(null, true);
        try {
            // A token is seeded in both the preferences and the cache, so the wipe can be seen in
            // each.
            PreferenceHolder.getPrefs().edit().putString("encrypted_access_token", "t").commit();
            CacheManager.getAppCache().put("AccessToken", "t");
            EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            Screens.advance(1000);
            // While the server dialog is open, a second of app clock still starts nothing.
            assertEquals(null, shadowOf(entry).getNextStartedActivity());

            // A fresh install counts as server type 1: picking the first server wipes the data.
            shadowOf(dialog).clickOnItem(0);
            assertFalse(PreferenceHolder.getPrefs().contains("encrypted_access_token"));
            assertFalse(CacheManager.getAppCache().contains("AccessToken"));
            // The default of 1 means reading 0 proves the choice was written.
            assertEquals(0, PreferenceHolder.getPrefs().getInt("last_connect_server_type_key", 1));
            Screens.advance(1000);
            assertNotNull(Screens.follow(entry, MainActivity.class));
        } finally {
            testMode.set(null, false);
        }
    }
}
