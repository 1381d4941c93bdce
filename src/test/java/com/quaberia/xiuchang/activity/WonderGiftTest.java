package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The wonder gift of the live menu: today's race with its countdown, yesterday's winners, the refresh. */
@RunWith(RobolectricTestRunner.class)
public class WonderGiftTest {

    private final Store store = StubServers.store();
    private final Store.WonderGift wonder = store.seed.wonderGift;
    private final long start = wonder.start;
    private final int records = store.seed.giftLog.size();

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        LiveScreens.closeAll();
        synchronized (store) {
            wonder.start = start;
            store.seed.giftLog.subList(records, store.seed.giftLog.size()).clear();
        }
    }

    @Test
    public void todaysRaceCountsDownAndRefreshesAndYesterdaysWinnersShow() throws IOException {
        // Today's race runs the whole day.
        wonder.start = 0;
        LiveActivity live = LiveScreens.enterFromUc(10001L, "小雨");
        LiveScreens.menu(live, "奇迹礼物");
        String before = leftToday();
        WonderGiftActivity gift = Screens.follow(live, WonderGiftActivity.class);
        ViewGroup pages = (ViewGroup) gift.findViewById(R.id.id_view_pager);
        Screens.waitFor(() -> Screens.texts(pages).contains("已获得：0"));
        List<String> today = Screens.texts(pages);
        assertTrue(today.containsAll(Arrays.asList("棒棒糖", "小雨", "ID:10001")));
        String timer = String.join("", Screens.texts(pages.findViewById(R.id.id_ongoing_timer)));
        assertTrue(timer, timer.equals(before) || timer.equals(leftToday()));

        // A viewer sends the room three of the gift: a tap on refresh shows them.
        synchronized (store) {
            store.recordGift(1024001L, 10001L, "棒棒糖", 3, 50);
        }
        MenuItemCompat.getActionView(shadowOf(gift).getOptionsMenu().findItem(R.id.action_refresh)).performClick();
        Screens.waitFor(() -> Screens.texts(pages).contains("已获得：3"));

        // Yesterday's page: the gift, its star and the best fan.
        ((ViewGroup) gift.findViewById(R.id.id_wonder_gift)).getChildAt(1).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) pages).getCurrentItem());
        assertTrue(Screens.texts(pages).containsAll(Arrays.asList("玫瑰", "晴天", "获得礼物520个", "官方奖励5200金币",
                "阿宝", "贡献礼物300个")));
    }

    /** The time left today as the countdown shows it ("HH时MM分"), by the server's clock. */
    private static String leftToday() throws IOException {
        Calendar now = Calendar.getInstance();
        try (InputStream in = new URL(StubServers.store().baseUrl + "public/online_count").openStream()) {
            now.setTimeInMillis(JsonParser.parseString(new String(in.readAllBytes(), "UTF-8"))
                    .getAsJsonObject().get("server_time").getAsLong());
        }
        // Whole minutes left until midnight, seconds dropped as the screen drops them.
        int minutes = (24 * 3600 - now.get(Calendar.HOUR_OF_DAY) * 3600 - now.get(Calendar.MINUTE) * 60
                - now.get(Calendar.SECOND)) / 60;
        return String.format("距离结束：%02d时%02d分", minutes / 60, minutes % 60);
    }
}
