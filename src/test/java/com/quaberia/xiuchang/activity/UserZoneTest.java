package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.dialog.LocationDialog;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.pay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** My zone: my data, VIP, coins and beans, levels, badges and mounts, its rows; the profile edits. */
@RunWith(RobolectricTestRunner.class)
public class UserZoneTest {

    private Store.User demo;
    private String pic;
    private Map<String, Object> profile;
    private ActivityController<UserZoneActivity> controller;
    private UserZoneActivity zone;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    /** Logs the demo user in and opens my zone from the logged-in side menu. */
    @Before
    public void openFromTheSideMenu() {
        demo = StubServers.store().userByName("demo@example.com");
        pic = demo.pic;
        profile = new LinkedHashMap<String, Object>(demo.profile);
        Screens.logIn("demo@example.com", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.already_login_panel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserZoneActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserZoneActivity.class, intent).setup();
        zone = controller.get();
    }

    @After
    public void restoreTheUser() {
        demo.pic = pic;
        demo.profile.clear();
        demo.profile.putAll(profile);
        Screens.closeActivities();
    }

    @Test
    public void showsMyDataBadgesAndMountsAndEachRowOpensItsScreen() {
        assertEquals(demo.nick, text(R.id.id_nickname_textview));
        assertEquals(String.valueOf(demo.id), text(R.id.id_user_id_textview));
        assertEquals(zone.getString(R.string.super_vip), text(R.id.id_vip_title));
        assertEquals(String.valueOf(demo.coins), text(R.id.id_coin_count_textview));
        assertEquals(String.valueOf(demo.beans), text(R.id.id_bean_count_textview));
        assertEquals("上海-上海", text(R.id.id_location_textview));
        assertTrue(text(R.id.id_wealth_level_text_view).startsWith("距下一级只需消费"));
        ViewGroup badges = (ViewGroup) zone.findViewById(R.id.id_user_info_badge_row);
        ViewGroup mounts = (ViewGroup) zone.findViewById(R.id.id_user_info_Motoring_row);
        Screens.waitFor(() -> badges.getChildCount() == StubServers.store().seed.medals.size()
                && mounts.getChildCount() == demo.mounts.size() && mounts.getChildAt(0).getTag() != null);
        // Mount 1, the demo user's, with the mall's picture.
        assertEquals(StubServers.store().image(StubServers.store().seed.mounts.get(0).pic), mounts.getChildAt(0).getTag());

        assertOpens(R.id.layout_nickname, SetNickNameActivity.class);
        assertOpens(R.id.id_renew_textview, BuyVipActivity.class);
        assertOpens(R.id.id_recharge_textview, PayActivity.class);
        assertOpens(R.id.id_coin_count_textview, StarCoinCenterActivity.class);
        Intent exchange = assertOpens(R.id.id_exchange_textview, ExchangeActivity.class);
        assertEquals(String.valueOf(demo.beans), exchange.getStringExtra("bean_count"));
        assertOpens(R.id.id_user_info_more_mount, MyMountActivity.class);
        // My family's row is its "家族" entry, with no "暂无家族" beside it.
        assertEquals(Collections.singletonList("家族"), Screens.texts(zone.findViewById(R.id.layout_family)));
        // It opens my family, once loaded as the main screen's family page loads it.
        UserSession2.refreshFamily();
        Screens.waitFor(() -> CacheManager.getAppCache().contains("my_family"));
        assertEquals(1L, assertOpens(R.id.layout_family, FamilyDetailsActivity.class).getLongExtra("family_id", 0));
        zone.findViewById(R.id.back_btn).performClick();
        assertTrue(zone.isFinishing());
    }

    @Test
    public void genderConstellationAndLocationAreStoredOnTheServer() {
        pick(R.id.layout_gender_view, "女");
        waitForToast(R.string.modify_gender_success);
        assertEquals("0", String.valueOf(demo.profile.get("sex")));
        assertEquals("女", text(R.id.id_gender_textview));

        pick(R.id.layout_constellation_view, "天蝎座");
        waitForToast(R.string.modify_constellation_success);
        assertEquals("7", String.valueOf(demo.profile.get("constellation")));

        // The first province, Beijing, and its third city.
        zone.findViewById(R.id.layout_location_view).performClick();
        LocationDialog location = (LocationDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) location.findViewById(R.id.location_city)).setValue(2);
        location.findViewById(R.id.location_confirm).performClick();
        waitForToast(R.string.modify_location_success);
        assertEquals("北京-朝阳", demo.profile.get("location"));
        assertEquals("北京-朝阳", text(R.id.id_location_textview));
    }

    @Test
    public void aFailedEditPutsTheOldValueBack() {
        // Logged in elsewhere: the server no longer knows this token.
        demo.token = "another-login";
        try {
            // The choice shows at once and goes back when the upload fails (its toast may give way
            // at once to the token one of the app's other requests).
            pick(R.id.layout_gender_view, "女");
            assertEquals("女", text(R.id.id_gender_textview));
            Screens.waitFor(() -> "男".equals(text(R.id.id_gender_textview)));
            assertEquals(1, UserSession.getUserInfo().getData().getSex());
        } finally {
            demo.token = UserSession.getAccessToken();
        }
    }

    @Test
    public void aPortraitPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        zone.findViewById(R.id.layout_portrait).performClick();
        ByteArrayOutputStream kept = pickFromGallery(controller);

        waitForToast(R.string.modify_head_potrait_success);
        assertTrue(demo.pic, demo.pic.startsWith(StubServers.store().baseUrl + "img/upload_"));
        assertEquals(demo.pic, zone.findViewById(R.id.id_userinfo_portrait).getTag());
        // The server hands the uploaded picture back at its new address.
        try (InputStream in = new URL(demo.pic).openStream()) {
            assertTrue(kept.size() > 0);
            assertTrue(Arrays.equals(kept.toByteArray(), readAll(in)));
        }
    }

    /**
     * In the picker dialog the screen shows, picks "from the gallery"; the gallery hands back a
     * cropped picture and the screen comes back to the front. Returns the picture as the picker
     * stored it in the device's media store.
     */
    static ByteArrayOutputStream pickFromGallery(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        clickItem(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker keeps the picture in the media store entry it has just added. Its streams are
        // played here: closing the store's own file streams needs java.io opened to Robolectric,
        // which this test run does not do.
        Uri entry;
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            assertTrue(rows.moveToFirst());
            entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0));
        }
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        media.registerOutputStream(entry, kept);
        media.registerInputStreamSupplier(entry, () -> new ByteArrayInputStream(kept.toByteArray()));

        controller.pause().stop();
        Bitmap cropped = Bitmap.createBitmap(153, 153, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        controller.restart().start().resume();
        return kept;
    }

    private Intent assertOpens(int id, Class<? extends Activity> type) {
        zone.findViewById(id).performClick();
        Intent intent = shadowOf(zone).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the row, then the choice with this text in the selector it opens. */
    private void pick(int row, String choice) {
        zone.findViewById(row).performClick();
        clickItem((SelectorDialog<?>) ShadowDialog.getLatestDialog(), choice);
    }

    static void clickItem(Dialog dialog, String text) {
        ListView list = ((SelectorDialog<?>) dialog).getList().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    private void waitForToast(int text) {
        Screens.waitFor(() -> ShadowToast.showedToast(zone.getString(text)));
    }

    private String text(int id) {
        return ((TextView) zone.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
