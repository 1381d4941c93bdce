package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.helper.UserSession2;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Following new stars, from the missions' "follow stars" task: six new rooms, pre-checked (a tall screen shows all three rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StarFollowingTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
        // The app pauses its favourites request for 30 s after a follow; the next test's clock starts over.
        StarZoneTest.resetField(UserSession2.class, "lastFavRequestTime");
    }

    @Test
    public void offersSixNewRoomsCheckedAndFollowsTheCheckedOnes() {
        Screens.logIn("guest@example.com", "abcdef");
        Store.User guest = StubServers.store().userByName("guest@example.com");
        List<Long> before = new ArrayList<Long>(guest.following);
        // The missions' task opens the screen with a plain intent.
        StarFollowingActivity following = Robolectric.buildActivity(StarFollowingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StarFollowingActivity.class)).setup().get();
        ListView rows = (ListView) following.findViewById(R.id.id_listview);
        Screens.waitFor(() -> rows.getChildCount() == 3);
        try {
            RoomListResult offered = (RoomListResult) CacheManager.getAppCache().get("NewRoomList");
            List<Long> stars = new ArrayList<Long>();
            for (int i = 0; i < 6; i++) {
                CheckBox name = cell(rows, i);
                assertTrue(name.isChecked());
                assertEquals(offered.getDataList().get(i).getNickName(), name.getText().toString());
                stars.add(offered.getDataList().get(i).getXyStarId());
            }

            // Nothing checked: a hint, and the screen stays.
            for (int i = 0; i < 6; i++) {
                cell(rows, i).performClick();
            }
            following.findViewById(R.id.id_star_following).performClick();
            assertEquals(following.getString(R.string.star_following_hint), ShadowToast.getTextOfLatestToast());
            assertFalse(following.isFinishing());

            cell(rows, 0).performClick();
            cell(rows, 3).performClick();
            following.findViewById(R.id.id_star_following).performClick();
            assertTrue(following.isFinishing());
            Screens.waitFor(() -> guest.following.contains(stars.get(0)) && guest.following.contains(stars.get(3)));
            assertEquals(before.size() + 2, guest.following.size());
        } finally {
            guest.following.clear();
            guest.following.addAll(before);
        }
    }

    /** The name check box of the i-th offered room: two a row, left then right. */
    private static CheckBox cell(ListView rows, int i) {
        return (CheckBox) rows.getChildAt(i / 2).findViewById(i % 2 == 0 ? R.id.id_star_name_left : R.id.id_star_name_right);
    }
}
