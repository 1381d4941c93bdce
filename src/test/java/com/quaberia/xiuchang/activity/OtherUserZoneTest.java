package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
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

import java.util.List;

/** Another user's zone (from a user card, a rank row or a family member) and the badge list it opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserZoneTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    /** Opens the zone with the intent a user card, rank row or family member builds. */
    private static OtherUserZoneActivity open(long userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserZoneActivity.class)
                .putExtra(OtherUserZoneActivity.OTHER_USER_ID, userId);
        OtherUserZoneActivity zone = Robolectric.buildActivity(OtherUserZoneActivity.class, intent).setup().get();
        Screens.waitFor(() -> StubServers.store().users.get(userId).nick.equals(StarZoneTest.text(zone, R.id.id_userinfo_nickname))
                && StarZoneTest.row(zone, R.id.id_user_info_badge_row).getChildCount() > 0);
        return zone;
    }

    @Test
    public void showsTheirDataFamilyWealthRankBadgesAndMounts() {
        // The mount mall, as my zone loads it: mounts are shown with its pictures.
        UserSession2.loadMountMall();
        Screens.waitFor(() -> CacheManager.getAppCache().contains("MountMall"));
        Store store = StubServers.store();
        Store.User fan = store.users.get(1024001L);
        OtherUserZoneActivity zone = open(fan.id);
        assertEquals("ID:" + fan.id, StarZoneTest.text(zone, R.id.id_userinfo_userid));
        assertEquals(store.familyOf(fan.id).badge, StarZoneTest.text(zone, R.id.id_family_textview));
        int rank = 0;
        for (Store.User other : store.users.values()) {
            rank += !other.star && other.coinSpend >= fan.coinSpend ? 1 : 0;
        }
        assertEquals(zone.getString(R.string.user_zone_wealth_rank, rank), StarZoneTest.text(zone, R.id.id_wealth_rank));
        assertEquals(View.GONE, zone.findViewById(R.id.id_photo_layout).getVisibility());
        assertEquals(store.seed.medals.size(), StarZoneTest.row(zone, R.id.id_user_info_badge_row).getChildCount());
        // Both mounts, once, though the zone loads on create and again on resume.
        ViewGroup mounts = StarZoneTest.row(zone, R.id.id_user_info_Motoring_row);
        Screens.waitFor(() -> mounts.getChildCount() == fan.mounts.size());
        Screens.advance(1000);
        assertEquals(fan.mounts.size(), mounts.getChildCount());
        assertEquals(store.image(store.seed.mounts.get(1).pic), mounts.getChildAt(0).getTag());

        // Someone who has spent nothing is out of the ranking, without a family or mounts.
        OtherUserZoneActivity guest = open(store.userByName("guest@example.com").id);
        assertEquals(guest.getString(R.string.rank_out_of_ten_thousand), StarZoneTest.text(guest, R.id.id_wealth_rank));
        assertEquals(guest.getString(R.string.no_family), StarZoneTest.text(guest, R.id.id_family_textview));
        Screens.waitFor(() -> Screens.texts(StarZoneTest.row(guest, R.id.id_user_info_Motoring_row))
                .contains(guest.getString(R.string.other_user_mount_empty)));
    }

    @Test
    public void theBadgeRowOpensTheBadgesWithProgressAndTimeLeft() {
        Store.User demo = StubServers.store().userByName("demo@example.com");
        OtherUserZoneActivity zone = open(demo.id);
        zone.findViewById(R.id.id_badge_layout).performClick();
        UserBadgeActivity badges = Screens.follow(zone, UserBadgeActivity.class);
        assertEquals(badges.getString(R.string.other_person_badge), badges.getSupportActionBar().getTitle());
        ListView rows = ((RefreshLoadLayout) badges.findViewById(R.id.refresh_load_layout)).getListView();
        // Each medal, by the rules of the seed: demo has spent 12000 coins and holds the timed 守护之星 for 12 days.
        Screens.waitFor(() -> rows.getAdapter().getCount() >= 5
                && row(rows, 0).toString().contains(badges.getString(R.string.badge_left_time) + "29天"));
        assertEquals(List.of("初出茅庐", "累计消费1000金币", "剩余时间：29天"), prefixes(row(rows, 0), 8));
        assertEquals(List.of("一掷千金", "累计消费100000金币", "有效期(30天)", "进度：12000/100000"), row(rows, 2));
        assertTrue(row(rows, 3).toString(), row(rows, 3).get(2).startsWith("剩余时间：11天"));
        assertEquals(List.of("人气新星", "连续7天开播", "有效期(7天)"), row(rows, 4));
    }

    private static List<String> row(ListView rows, int position) {
        return Screens.texts(rows.getAdapter().getView(position, null, rows));
    }

    /** The texts of a row with the last cut to n characters (the hours left go on counting). */
    private static List<String> prefixes(List<String> texts, int n) {
        String last = texts.get(texts.size() - 1);
        texts.set(texts.size() - 1, last.substring(0, Math.min(n, last.length())));
        return texts;
    }
}
