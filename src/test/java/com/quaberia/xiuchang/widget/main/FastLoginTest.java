/*
 * Drives the logged-out main screen through the quick-login bar. The bar's login button must start
 * the login screen. A long press on the first plaza room must attach an animation to the bar. The
 * bar's QQ button must end with a logged-in account and the bar gone. Stub servers start once for
 * the class, and every activity is closed after the test.
 */
package com.quaberia.xiuchang.widget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorrovio.lib.helper.AccountUtils;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.widget.FastLoginView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick-login bar under the main screen's page while logged out. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Test
    public void barOpensTheLoginShakesWhenLoginIsNeededAndGoesOnceLoggedInWithQq() {
        // setup() takes the activity through create, start and resume, so the bar's visibility is
        // settled before the first assertion.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FastLoginView bar = (FastLoginView) main.findViewById(R.id.main_fast_login);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.id_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A long press on a plaza room, which asks a logged-out user to log in.
        RoomListView all = (RoomListView) ((ViewPager) main.findViewById(R.id.id_main_page_pager)).getChildAt(0);
        // The plaza rows come from an asynchronous request, so the left cell exists only once it
        // has answered; clicking earlier would call on a null view.
        Screens.waitFor(() -> all.getListView().findViewById(R.id.id_image_left) != null);
        all.getListView().findViewById(R.id.id_image_left).performLongClick();
        // This checks only that some animation was set on the bar, not which one.
        assertNotNull(bar.getAnimation());

        bar.findViewById(R.id.id_qq_login_button).performClick();
        // Both conditions are polled together, since the login completes asynchronously and the
        // bar can hide only after it.
        Screens.waitFor(() -> AccountUtils.isLoggedIn() && bar.getVisibility() == View.GONE);
    }
}
