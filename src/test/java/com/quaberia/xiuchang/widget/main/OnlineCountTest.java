/*
 * Checks that the online count in the title bar's custom view and in the side menu equals the stub
 * store's visitor total over live rooms. The expected text is built with the app's own string
 * resource and CountUtils. It then raises one live room's visitors by 10 and taps the refresh icon
 * until the new total shows. The store change is undone in finally, since the store outlives the
 * test.
 */
package com.quaberia.xiuchang.widget.main;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.helper.CountUtils;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The online visitor count, in the main screen's title bar and in the side menu. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCountTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Test
    public void titleBarAndMenuShowTheCountAndTheRefreshIconFetchesItAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OnlineVisitorCountView view = (OnlineVisitorCountView) main.getSupportActionBar().getCustomView()
                .findViewById(R.id.main_online_count);
        TextView menuCount = (TextView) main.findViewById(R.id.online_count);
        String shown = main.getString(R.string.online_count, CountUtils.toDisplayCount(online()));
        // The menu text is trimmed before comparing, while the title bar only needs to contain the
        // text among its views' texts.
        Screens.waitFor(() -> Screens.texts(view).contains(shown) && menuCount.getText().toString().trim().equals(shown));

        // findFirst().get() throws if the store has no live room.
        Store.Room room = StubServers.store().rooms.values().stream().filter(r -> r.live).findFirst().get();
        room.visitors += 10;
        try {
            // The expected text is computed after the +10, so online() already includes the raised
            // count.
            String more = main.getString(R.string.online_count, CountUtils.toDisplayCount(online()));
            ((ViewGroup) view).getChildAt(1).performClick();
            Screens.waitFor(() -> Screens.texts(view).contains(more));
        } finally {
            // Undone even on failure, so later tests read the original totals.
            room.visitors -= 10;
        }
    }

    /** The visitors of the live rooms. */
    private static int online() {
        return StubServers.store().rooms.values().stream().filter(r -> r.live).mapToInt(r -> r.visitors).sum();
    }
}
