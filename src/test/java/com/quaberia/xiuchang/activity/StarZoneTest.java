/*
 * Robolectric tests cover the star zone screen. `openFromRoomList` opens it through
 * `AppHelper.openStarRoom` from a throwaway Activity, as a room list does for a room that is not
 * live. It returns only once the nickname, photo row and badge row are filled, so the tests can
 * count children without racing the load. Follow and unfollow are checked against the store's
 * `following` list and the options-menu icon. Going to live is checked for a zone opened from a
 * list and for one opened from inside a live room. `resetField` zeroes a static long field by
 * reflection; it is used here and in `StarFollowingTest` to clear `UserSession2`'s favourites
 * timestamp after each test.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** The star zone: its data, photos and badges; follow and unfollow; going to the live room. */
@RunWith(RobolectricTestRunner.class)
public class StarZoneTest {

    @BeforeClass
    public static void servers() {
        // The servers start once for the class; each test's screens are closed in `close`.
        Screens.startServers(0);
    }

    @After
    public void close() {
        Screens.closeActivities();
        // The app pauses its favourites request for 30 s after a follow; the next test's clock starts over.
        resetField(UserSession2.class, "lastFavRequestTime");
    }

    /**
     * `setLong` with a null receiver only works for a static field. A missing field, or one that
     * cannot be accessed, comes out as an `IllegalStateException` wrapping the reflective
     * exception.
     */
    static void resetField(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            // The field may be private, so access checks are turned off first.
            field.setAccessible(true);
            field.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the zone as a room list does for a room that is not live (AppHelper.openStarRoom). */
    static StarZoneActivity openFromRoomList(long starId) {
        // The star's user record and its room share the same id in the store's maps.
        Store.User star = StubServers.store().users.get(starId);
        Store.Room room = StubServers.store().rooms.get(starId);
        // A bare, set-up Activity plays the room list, because `openStarRoom` starts the zone from
        // an activity. `Screens.follow` then builds the zone the list started.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openStarRoom(list, new StarRoomInfo(false, room.id, star.id, StubServers.store().image(star.pic),
                StubServers.store().image(room.cover), star.nick, 0, 0, "", room.visitors, 5, room.followers),
                LiveActivity.class, StarZoneActivity.class);
        StarZoneActivity zone = Screens.follow(list, StarZoneActivity.class);
        // All three parts must be filled before the zone is returned, since the tests count
        // children of both rows.
        Screens.waitFor(() -> star.nick.equals(text(zone, R.id.id_userinfo_nickname))
                && row(zone, R.id.id_user_info_photo_row).getChildCount() > 0
                && row(zone, R.id.id_user_info_badge_row).getChildCount() > 0);
        return zone;
    }

    @Test
    public void aRoomNotLiveOpensTheZoneWithDataPhotosAndBadgesAndFollowAsksToLogIn() {
        Store store = StubServers.store();
        StarZoneActivity zone = openFromRoomList(10003L);
        assertEquals("ID:10003", text(zone, R.id.id_userinfo_userid));
        assertEquals(store.users.get(10003L).profile.get("location"), text(zone, R.id.id_location_textview));
        // Four thumbnails, the first four photos of the album; one icon per badge.
        ViewGroup photos = row(zone, R.id.id_user_info_photo_row);
        // Only four thumbnails show, even though the album may hold more. Each thumbnail's tag is
        // its image URL, built from "thumb_" plus the photo's name.
        assertEquals(4, photos.getChildCount());
        assertEquals(store.image("thumb_" + store.users.get(10003L).photos.get(0).name), photos.getChildAt(0).getTag());
        // One badge icon is expected for every seeded medal.
        assertEquals(store.seed.medals.size(), row(zone, R.id.id_user_info_badge_row).getChildCount());

        // This test never logs in, so the follow tap starts `LoginActivity` instead of following.
        zone.findViewById(R.id.id_userinfo_fav_star).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followThenUnfollowChangesTheServersListAndTheMenuIcon() {
        Screens.logIn("guest@example.com", "abcdef");
        Store.User guest = StubServers.store().userByName("guest@example.com");
        StarZoneActivity zone = openFromRoomList(10006L);
        // The `finally` block removes 10006 from the guest's list even if a wait fails, so later
        // tests see the list as seeded.
        try {
            zone.findViewById(R.id.id_userinfo_fav_star).performClick();
            Screens.waitFor(() -> guest.following.contains(10006L));
            Screens.waitFor(() -> favoriteIcon(zone) == R.drawable.img_favorite_selected);

            // Following again is unfollowing, after the confirmation.
            zone.findViewById(R.id.id_userinfo_fav_star).performClick();
            // The second tap does not unfollow at once; it shows a `ConfirmDialog` whose confirm
            // button comes from the library's resources.
            ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
            confirm.findViewById(com.lorrovio.lib.R.id.confirm_button).performClick();
            Screens.waitFor(() -> !guest.following.contains(10006L));
            Screens.waitFor(() -> favoriteIcon(zone) == R.drawable.img_favorite_normal);
        } finally {
            guest.following.remove(10006L);
        }
    }

    @Test
    public void goToLiveOpensTheRoomOrReturnsToIt() {
        StarZoneActivity zone = openFromRoomList(10003L);
        zone.findViewById(R.id.id_user_info_goto_live_textview).performClick();
        Intent live = shadowOf(zone).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The started intent must carry the zone's room id as "room_id", here 10003.
        assertEquals(10003L, live.getLongExtra("room_id", 0));
        assertTrue(zone.isFinishing());

        // From the live room's top menu: the zone only closes, back to the room.
        Intent fromRoom = new Intent(zone, StarZoneActivity.class).putExtra("star_id", 10001L)
                .putExtra("room_id", 10001L).putExtra("is_live", true).putExtra("is_from_live_room", true);
        // These extras mark the zone as opened from inside live room 10001, and right after setup
        // it must not be finishing.
        StarZoneActivity again = Robolectric.buildActivity(StarZoneActivity.class, fromRoom).setup().get();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.id_user_info_goto_live_textview).performClick();
        assertTrue(again.isFinishing());
        // From inside the room, the go-to-live tap only finishes the zone and starts nothing new.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    private static int favoriteIcon(StarZoneActivity zone) {
        // The menu item's drawable is traced back to the resource it was created from, so the icon
        // states are compared as resource ids.
        return shadowOf(shadowOf(zone).getOptionsMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        // The id must name a `TextView` on this screen; otherwise the cast or the `getText` call
        // fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ViewGroup row(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }
}
