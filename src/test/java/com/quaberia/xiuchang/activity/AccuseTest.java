/*
 * Tests the report screen, opened straight from an intent with the star's id and nickname, the way
 * the live room's top menu would open it. The first test walks the checks in order: at least one
 * photo, then a description length between bounds. It adds and removes photos through the upload
 * grid, using UserZoneTest's gallery pick, then checks that the report lands in the store with the
 * chosen type, text and one picture and costs 100 coins. The second test checks that a paste which
 * would pass the length limit is undone. Coins are restored afterwards because the store is shared
 * across the class.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrovio.lib.CacheStore.Protocol.AccuseType;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.UploadPhotoGridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reporting a star from the live room's top menu: type, photos, description; the photos upload, then the report posts. */
@RunWith(RobolectricTestRunner.class)
public class AccuseTest {

    /**
     * Used both as the intent extra and as the key for the star's store account.
     */
    private static final long STAR = 10001L;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    @Test
    public void aReportNeedsAPhotoAndTwentyCharactersThenUploadsAndPosts() {
        Screens.logIn("demo@example.com", "123456");
        Store store = StubServers.store();
        Store.User demo = store.userByName("demo@example.com");
        // The coin balance is saved so the finally block can put back what the report costs,
        // keeping later tests unaffected.
        long coins = demo.coins;
        // The live room's top menu, on 举报: the star's id and nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccuseActivity.class)
                .putExtra("star_id", STAR).putExtra("star_nick_name", store.users.get(STAR).nick);
        ActivityController<AccuseActivity> controller = Robolectric.buildActivity(AccuseActivity.class, intent).setup();
        AccuseActivity accuse = controller.get();
        try {
            // The action bar title is built from the nickname passed in the intent.
            assertEquals(accuse.getString(R.string.accuse_star_title, store.users.get(STAR).nick),
                    accuse.getSupportActionBar().getTitle());
            // The tip is the server's report_tip property.
            Screens.waitFor(() -> text(accuse, R.id.txt_accuse_notice).trim().equals("请如实填写举报内容"));

            accuse.findViewById(R.id.btn_accuse).performClick();
            // With no photo the report is stopped before the description is even looked at.
            assertEquals(accuse.getString(R.string.not_add_accuse_photo), ShadowToast.getTextOfLatestToast());

            // Two photos, then a long press removes the first.
            UploadPhotoGridView photos = (UploadPhotoGridView) accuse.findViewById(R.id.accuse_upload_grid_view);
            addPhoto(controller, photos);
            addPhoto(controller, photos);
            assertEquals(2, photos.getPhotoPaths().size());
            // The path is kept to check, after the delete, that the file is also gone from disk.
            String removed = photos.getPhotoPaths().get(0);
            cell(photos, 0).performLongClick();
            UserZoneTest.clickItem(ShadowDialog.getLatestDialog(), "删除");
            assertEquals(1, photos.getPhotoPaths().size());
            assertFalse(new File(removed).exists());
            String kept = photos.getPhotoPaths().get(0);

            ((Spinner) accuse.findViewById(R.id.spinner_accuse_type)).setSelection(2);
            EditText desc = (EditText) accuse.findViewById(R.id.et_accuse_desc);
            desc.setText("主播在直播里辱骂观众");
            accuse.findViewById(R.id.btn_accuse).performClick();
            // The description above is 10 characters, under the minimum of 20, so the toast names
            // the bounds 20 and 100.
            assertEquals(accuse.getString(R.string.accuse_desc_len_not_valid, 20, 100), ShadowToast.getTextOfLatestToast());

            // 29 characters, within 20 to 100.
            String text = "主播在直播里多次辱骂观众，还发布广告拉人进群，请尽快处理。";
            desc.setText(text);
            // The new report will be appended, so its index is the list's size before posting.
            int reports = store.accusations.size();
            accuse.findViewById(R.id.btn_accuse).performClick();
            Screens.waitFor(accuse::isFinishing);
            assertEquals(accuse.getString(R.string.request_accuse_success), ShadowToast.getTextOfLatestToast());
            Map<String, Object> report = store.accusations.get(reports);
            assertEquals(STAR, report.get("star_id"));
            assertEquals(AccuseType.values()[2].getCode(), report.get("type"));
            assertEquals(text, report.get("desc"));
            assertEquals(1, ((List<?>) report.get("pics")).size());
            // Posting a report takes 100 coins from the reporter.
            assertEquals(coins - 100, demo.coins);
            // The uploaded photo's local file is gone.
            assertFalse(new File(kept).exists());
        } finally {
            demo.coins = coins;
        }
    }

    @Test
    public void aPasteOverTheLimitIsTakenOutAgainAndTheTextAroundItStays() {
        Screens.logIn("demo@example.com", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccuseActivity.class)
                .putExtra("star_id", STAR).putExtra("star_nick_name", "小雨");
        AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, intent).setup().get();
        EditText desc = (EditText) accuse.findViewById(R.id.et_accuse_desc);
        // 10 × 9 + 8 = 98 characters, two short of the limit.
        String typed = "一二三四五六七八九十".repeat(9) + "一二三四五六七八";
        desc.setText(typed);
        // Inserting 5 characters at offset 50 would make 103, more than 100. Only the insert is
        // removed, so the text on both sides of it must survive unchanged.
        desc.getText().insert(50, "粘贴的文字");
        assertEquals(typed, desc.getText().toString());
        assertEquals(accuse.getString(R.string.accuse_desc_too_len, 100), ShadowToast.getTextOfLatestToast());
    }

    private static void addPhoto(ActivityController<AccuseActivity> controller, UploadPhotoGridView photos) {
        int before = photos.getPhotoPaths().size();
        // With n photos the cell at index n is the one after the last photo, which is where a new
        // photo is added.
        cell(photos, before).performClick();
        UserZoneTest.pickFromGallery(controller);
        Screens.waitFor(() -> photos.getPhotoPaths().size() == before + 1);
    }

    /** The grid's cell at this position, as the grid shows it. */
    private static android.view.View cell(GridView grid, int position) {
        // Waits until the grid has a child view for every adapter item, so getChildAt returns the
        // cell for this position.
        Screens.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        return grid.getChildAt(position);
    }

    private static String text(AccuseActivity accuse, int id) {
        return ((TextView) accuse.findViewById(id)).getText().toString();
    }
}
