/*
 * Tests a star's album and its full-screen gallery against the store's photos for one star, whose
 * count is larger than the album's first load. Praising a photo raises the count on screen at
 * once; the server then either confirms it or, when it refuses the token, the count goes back. The
 * gallery is opened from the album or from the star zone's thumbnails, fetches further pages of
 * the same star as the pager moves past what is loaded, toggles its top bar on a single tap, and
 * saves photos only for a logged-in user. Values a test changes in the shared store are restored
 * in finally blocks.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.UserSession;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.zoomview.HackyViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The star's album (grid, pull, load more, praise) and its gallery (paging, bars, save, praise). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** Star 10001 has 70 photos: more than the album's first load of 60. */
    private static final long STAR = 10001L;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
    }

    /**
     * Enters through the star zone as a user would, and returns only once the first 60 photos are
     * counted and at least one cell is laid out.
     */
    private static StarAlbumActivity openAlbum() {
        StarZoneActivity zone = StarZoneTest.openFromRoomList(STAR);
        zone.findViewById(R.id.id_photo_layout).performClick();
        StarAlbumActivity album = Screens.follow(zone, StarAlbumActivity.class);
        Screens.waitFor(() -> grid(album).getCount() == 60 && grid(album).getChildCount() > 0);
        return album;
    }

    @Test
    public void albumLoadsMoreAndAPraiseRaisesTheCountOnTheServer() {
        Screens.logIn("demo@example.com", "123456");
        Store.User demo = StubServers.store().userByName("demo@example.com");
        Store.Photo first = StubServers.store().users.get(STAR).photos.get(0);
        // The count and the praised set are restored in finally, since later tests read the same
        // photo.
        int before = first.praise;
        StarAlbumActivity album = openAlbum();
        try {
            TextView praise = (TextView) grid(album).getChildAt(0).findViewById(R.id.id_album_praise_btn);
            assertEquals(String.valueOf(before), praise.getText().toString());
            praise.performClick();
            // The count goes up on screen before the server answers; the wait below checks that
            // the server recorded it too.
            assertEquals(String.valueOf(before + 1), praise.getText().toString());
            Screens.waitFor(() -> first.praise == before + 1 && demo.praised.contains(first.name));
            // A second tap on a praised photo counts nothing.
            praise.performClick();
            assertEquals(String.valueOf(before + 1), praise.getText().toString());

            // 60 of 70 loaded, so more remain; onLoadMoreStarted is called directly instead of
            // pulling the grid.
            assertFalse(album.isAllLoaded(grid(album)));
            album.onLoadMoreStarted(grid(album));
            Screens.waitFor(() -> grid(album).getCount() == 70);
            assertTrue(album.isAllLoaded(grid(album)));
        } finally {
            demo.praised.remove(first.name);
            first.praise = before;
        }
    }

    @Test
    public void aPraiseTheServerRefusesGoesBack() {
        Screens.logIn("demo@example.com", "123456");
        Store.User demo = StubServers.store().userByName("demo@example.com");
        int before = StubServers.store().users.get(STAR).photos.get(0).praise;
        StarAlbumActivity album = openAlbum();
        // Logged in elsewhere: the server no longer knows this token.
        demo.token = "another-login";
        try {
            praiseButton(album).performClick();
            // The screen raises the count at once, then drops it back to the old value and
            // unselects the button when the server refuses.
            assertEquals(String.valueOf(before + 1), praiseButton(album).getText().toString());
            Screens.waitFor(() -> String.valueOf(before).equals(praiseButton(album).getText().toString()));
            assertFalse(praiseButton(album).isSelected());
        } finally {
            // Puts the app's current token back into the store so later requests from this account
            // are accepted again.
            demo.token = UserSession.getAccessToken();
        }
    }

    private static TextView praiseButton(StarAlbumActivity album) {
        return (TextView) grid(album).getChildAt(0).findViewById(R.id.id_album_praise_btn);
    }

    @Test
    public void galleryFromTheAlbumPagesPastTheLoadedPhotosOfTheSameStarTogglesItsBarsAndSaves() throws Exception {
        Screens.logIn("demo@example.com", "123456");
        List<Store.Photo> photos = StubServers.store().users.get(STAR).photos;
        StarAlbumActivity album = openAlbum();
        grid(album).getChildAt(0).findViewById(R.id.id_album_cover).performClick();
        StarGalleryActivity gallery = Screens.follow(album, StarGalleryActivity.class);
        // The counter shows the star's total of 70, not the 60 the album has loaded.
        assertEquals("1/70", text(gallery, R.id.id_gallery_top_right_btn));
        assertEquals(photos.get(0).title, text(gallery, R.id.id_gallery_describe));

        // Page 66 is past the 60 the album had: the gallery asks for the next page of this star.
        pager(gallery).setCurrentItem(65);
        Screens.waitFor(() -> photos.get(65).title.equals(text(gallery, R.id.id_gallery_describe)));
        assertEquals("66/70", text(gallery, R.id.id_gallery_top_right_btn));

        // A tap on the photo hides the top bar, the next shows it again.
        ImageView photo = (ImageView) pager(gallery).findViewWithTag(StubServers.store().image(photos.get(65).name));
        Screens.waitFor(() -> photo.getDrawable() != null);
        View navigator = gallery.findViewById(R.id.id_gallery_navigator);
        tap(photo);
        // A bar that ends up its own height above zero has slid fully out of sight; the 0.5 allows
        // for rounding.
        assertEquals(-navigator.getHeight(), endY(navigator.getAnimation()), 0.5f);
        tap(photo);
        assertEquals(0f, endY(navigator.getAnimation()), 0.5f);

        gallery.findViewById(R.id.id_gallery_save).performClick();
        // The file is saved in the app's photo directory under the photo's name, and the toast
        // names it.
        File saved = new File(ApiConfig.getPhotoDir(), photos.get(65).name);
        Screens.waitFor(() -> saved.exists() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(photos.get(65).name));
    }

    @Test
    public void galleryFromTheZoneShowsTheFifthPhotoAfterItsFourThumbnails() {
        List<Store.Photo> photos = StubServers.store().users.get(STAR).photos;
        StarZoneActivity zone = StarZoneTest.openFromRoomList(STAR);
        StarZoneTest.row(zone, R.id.id_user_info_photo_row).getChildAt(0).performClick();
        StarGalleryActivity gallery = Screens.follow(zone, StarGalleryActivity.class);
        // The zone shows only four thumbnails, so index 4 needs a fetch and is waited for; index 5
        // then comes from that same load with no wait.
        pager(gallery).setCurrentItem(4);
        Screens.waitFor(() -> photos.get(4).title.equals(text(gallery, R.id.id_gallery_describe)));
        pager(gallery).setCurrentItem(5);
        assertEquals(photos.get(5).title, text(gallery, R.id.id_gallery_describe));

        // Logged out, saving asks to log in.
        gallery.findViewById(R.id.id_gallery_save).performClick();
        // No login happens in this test, so saving is refused with the login prompt.
        assertEquals(gallery.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
    }

    private static GridView grid(StarAlbumActivity album) {
        return (GridView) album.findViewById(R.id.drag_pull_grid_view);
    }

    private static HackyViewPager pager(StarGalleryActivity gallery) {
        return (HackyViewPager) gallery.findViewById(R.id.id_gallery_pager);
    }

    private static String text(StarGalleryActivity gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /** A single tap: down and up, then the double-tap wait, after which the tap counts. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events hit the point (10, 10); the up comes 50 ms after the down, which is short
        // enough to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.advance(500);
    }

    /** Where a slide animation leaves its view, in pixels down. */
    private static float endY(Animation animation) {
        animation.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        long start = AnimationUtils.currentAnimationTimeMillis();
        animation.setStartTime(start);
        // Asking for a time just past the end yields the final transformation, from whose matrix
        // the vertical translation is read.
        animation.getTransformation(start + animation.getDuration() + 1, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[android.graphics.Matrix.MTRANS_Y];
    }
}
