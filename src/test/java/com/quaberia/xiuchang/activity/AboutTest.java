/*
 * Tests the about screen and the help screen, each reached by clicking through the main screen and
 * the settings, with every started activity built by hand through Screens.follow. The first test
 * checks the version text and the manual update check (its stored time, the latest-version toast
 * and the closed loading dialog), then the feedback entry. The second checks the help page's URL
 * and that the progress bar hides once the page finishes.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrovio.lib.helper.PreferenceHolder;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen (version, feedback, help, update check) and the help screen, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    private static AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The not-logged-in settings entry is used, so no login is needed first.
        main.findViewById(R.id.setting_unlogin).performClick();
        SettingsActivity settings = Screens.follow(main, SettingsActivity.class);
        settings.findViewById(R.id.id_settings_about_layout).performClick();
        return Screens.follow(settings, AboutActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndAManualCheckSaysItIsTheLatest() {
        AboutActivity about = openAbout();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.id_ktv_version)).getText().toString());

        about.findViewById(R.id.id_settings_update_layout).performClick();
        // The time is stored as soon as the check starts, before any answer arrives.
        assertTrue(PreferenceHolder.getPrefs().contains("previous_check_update_time"));
        String latest = about.getString(R.string.update_is_latest_versoin);
        // The toast comes after the stub server's answer, so the test waits for it.
        Screens.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceHolder.getPrefs().getBoolean("is_need_update", true));
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog may never have been shown; if one was, it must be closed by now.
        assertTrue(loading == null || !loading.isShowing());

        about.findViewById(R.id.id_settings_advise_layout).performClick();
        assertNotNull(Screens.follow(about, AdviseActivity.class));
    }

    @Test
    public void helpOpensItsPageWithTheProgressBarUntilTheLoadEnds() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.id_settings_help_layout).performClick();
        HelpActivity help = Screens.follow(about, HelpActivity.class);

        WebView web = (WebView) help.findViewById(R.id.id_help_center_webview);
        assertEquals("http://help.example/notice/239?f=3g", shadowOf(web).getLastLoadedUrl());
        View progress = help.findViewById(R.id.id_help_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The shadow WebView loads nothing, so the test calls the page client's finish callback
        // itself to end the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
