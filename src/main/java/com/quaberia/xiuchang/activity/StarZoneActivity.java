/*
 * Shows a profile page for the star named by the launching intent: nickname, ID, portrait, sex,
 * VIP and level icons, location, a home address line, photo thumbnails, badges and mounts.
 * onCreate binds views and calls update, which starts three independent requests for the archive,
 * the photos and the badges. The archive callback fills the header and then makes a second archive
 * request, whose car map is matched against a cached mount catalogue. Each callback checks that
 * the activity is still alive before touching views, and each show method clears its TableRow
 * before refilling it, so repeated refreshes from onResume replace items instead of stacking them.
 * Follow state lives in mIsFollowed, first read from the cached follow list when the menu is built
 * and then kept current by onFavStarsChanged.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.StarApi;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelConstants;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.StarDetailIntentBuilder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.Family;
import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.model.FavStarListResult.StarInfo;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.MountListResult.MountItem;
import com.lorrovio.lib.model.StarPhotoListResult;
import com.lorrovio.lib.model.UserArchiveResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.model.UserBadgeResult.Data;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.FavStarsListener;
import com.lorrovio.lib.widget.RoundImageView;
import com.lorrovio.lib.widget.UnfollowDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener for the follow, go-to-live and photo views, and FavStarsListener so
 * that UserSession2.addFollow can report the outcome back through onFavStarsChanged.
 */
public class StarZoneActivity extends BaseSlideClosableActivity implements
        OnClickListener, FavStarsListener {

    /**
     * Badge icon edge length in dp; showUserBadge converts it to pixels in a local of the same
     * name.
     */
    private static final int IMAGE_WIDTH = 20;
    /**
     * Right margin in dp between badge icons.
     */
    private static final int MARGIN_RIGHT = 10;
    /**
     * Upper bound on badge icons drawn; a list of 12 badges shows only the first 7.
     */
    private static final int SHOW_MAX_COUNT = 7;

    /**
     * Set in onCreateOptionsMenu; onFavStarsChanged swaps its icon between selected and normal.
     */
    private MenuItem mFavoriteItem;
    /**
     * Picture URLs of the mounts this star owns, rebuilt by each requestMyMount success.
     */
    private List<String> mMountList = new ArrayList<String>();
    /**
     * Thumbnail URLs for the photo row, at most four, filled by getStarPhotoList.
     */
    private List<String> mStarPhotoList = new ArrayList<String>();
    /**
     * The full photo result, handed as an extra to the album and gallery screens so they can start
     * from the loaded page.
     */
    private StarPhotoListResult mStarPhotoListResult;
    private TextView mFamilyView;
    private TextView mLocationView;
    private TextView mHomePageView;
    private TextView mUserIdView;
    private TextView mUserNameView;
    /**
     * Total photo count reported by the server; zero selects the empty-album text in
     * showStarPhoto.
     */
    private long mStarPhotoCount;
    private UserArchiveResult.Data mUserArchiveInfo;
    /**
     * Whether the current user follows this star; it picks between the unfollow dialog and
     * addFollow in both click paths.
     */
    private boolean mIsFollowed;
    /**
     * Wraps the launching intent and supplies the star ID, nickname, picture and the
     * from-live-room flag.
     */
    private StarDetailIntentBuilder mBuilder;

    /**
     * Re-reads the intent each time it is called, so onResume and onCreateOptionsMenu see the
     * current intent values.
     */
    private void getIntentData() {
        mBuilder = new StarDetailIntentBuilder(getIntent());
    }

    /**
     * Replaces the thumbnail list with those of the first entries, so a result holding 6 items
     * yields 4 URLs and one holding 2 yields 2.
     */
    private void getStarPhotoList(StarPhotoListResult starPhotoListResult) {
        mStarPhotoList.clear();
        //只显示前四张照片缩略图
        for (int i = 0; i < Math.min(starPhotoListResult.getDataList().size(), 4); i++) {
            mStarPhotoList.add(starPhotoListResult.getDataList().get(i).getThumbnail());
        }
    }

    /**
     * Routes taps on the three views registered in onCreate; the follow and go-live branches
     * mirror the matching menu actions.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.id_userinfo_fav_star:
                // Guests are sent to LoginActivity instead of following or unfollowing.
                if (AccountUtils.isLoggedIn()) {
                    if (mIsFollowed) {
                        // Unfollowing goes through a confirmation dialog; the follow state itself
                        // changes only later through onFavStarsChanged.
                        UnfollowDialog.show(this, mBuilder.getStarNickName(), mBuilder.getStarId());
                        SyncHelper.reloadAll();
                    } else {
                        // Passes this activity as the listener, so the result arrives in
                        // onFavStarsChanged, which updates mIsFollowed and the menu icon.
                        UserSession2.addFollow(mBuilder.getStarId(), mBuilder.getStarNickName(),
                                mBuilder.getStarPic(), "", false, this);
                        SyncHelper.reloadAll();
                    }
                } else {
                    i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.id_user_info_goto_live_textview:
                // When opened from a live room, finishing returns to that room instead of opening
                // a second one.
                if (mBuilder.isFromLiveRoom()) {
                    finish();
                } else {
                    // Opens the room from the same intent that launched this page, then finishes
                    // at once; the menu path finishes after a one-second delay instead.
                    AppHelper.openStarRoomFromIntent(this, getIntent(),
                            LiveActivity.class);
                    SyncHelper.reloadAll();
                    finish();
                }
                break;
            case R.id.id_photo_layout:
                // The album opens only after photos have loaded and the star has at least one; a
                // null result or a count of zero ignores the tap.
                if (mStarPhotoListResult != null && mStarPhotoListResult.getCount() != 0) {
                    i = new Intent(this, StarAlbumActivity.class);
                    i.putExtra("star_id", mBuilder.getStarId());
                    i.putExtra("star_photo_list", mStarPhotoListResult);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the header views, registers click handlers and starts loading; the intent must be read
     * before update, which needs the star ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_person_zone);
        mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdView = (TextView) findViewById(R.id.id_userinfo_userid);
        mLocationView = (TextView) findViewById(R.id.id_location_textview);
        mHomePageView = (TextView) findViewById(R.id.id_home_textview);
        // The label beside the home address view is overwritten here with a fixed Chinese caption.
        TextView mHomePageTextView = (TextView) findViewById(R.id.id_home);
        mHomePageTextView.setText("直播地址");

        findViewById(R.id.id_userinfo_fav_star).setOnClickListener(this);
        findViewById(R.id.id_user_info_goto_live_textview).setOnClickListener(
                this);
        findViewById(R.id.id_photo_layout).setOnClickListener(this);

        getIntentData();
        update();
    }

    /**
     * Fetches the archive of the given user again and keeps the picture URL of each catalogue
     * mount whose ID appears as a key in the user's car map.
     */
    private void requestMyMount(UserArchiveResult.Data info) {
        UserApi.getUserArchive(info.getId()).execute(
                new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        UserArchiveResult tmpResult = null;
                        tmpResult = (UserArchiveResult) result;
                        // Views are touched only while the activity is alive, since the callback
                        // can arrive after it has closed.
                        if (PermissionChecker.getInstance().isActivityAlive(StarZoneActivity.this)) {
                            mMountList.clear();
                            HashMap<String, Long> map = tmpResult.getData()
                                    .getCars();
                            // When the car map is null or the catalogue is missing from the app
                            // cache, the list stays empty and showUserMount draws the empty-state
                            // text.
                            if (map != null) {
                                if (CacheManager.getAppCache().contains(
                                        "MountMall")) {
                                    MountListResult list = (MountListResult) CacheManager
                                            .getAppCache().get(
                                                    "MountMall");
                                    for (MountItem mountItem : list
                                            .getDataList()) {
                                        // Car map keys are strings, so the numeric mount ID is
                                        // turned into a string before lookup; a mount with ID 12
                                        // matches key "12".
                                        if (map.containsKey(mountItem.getId() + "")) {
                                            mMountList.add(mountItem
                                                    .getPicUrl());
                                        }
                                    }
                                }
                            }
                            // Drawing happens even when nothing matched, so the empty-state text
                            // replaces any stale icons.
                            showUserMount();
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        if (PermissionChecker.getInstance().isActivityAlive(StarZoneActivity.this)) {
                            ToastUtils.showToastRes(R.string.internet_error, 0);
                        }
                    }

                });
    }

    /**
     * Asks for the star's photos with arguments 1 and 4, matching the four thumbnails the row can
     * show.
     */
    private void requestStarPhoto(long mStarId) {
        StarApi.getStarPhotoList(mStarId, 1, 4)
                .execute(new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        StarPhotoListResult tmpResult = (StarPhotoListResult) result;
                        // Stored before the liveness check, so the album and gallery extras use
                        // the latest result whenever one has arrived.
                        mStarPhotoListResult = tmpResult;
                        if (PermissionChecker.getInstance()
                                .isActivityAlive(StarZoneActivity.this)) {
                            // The server total, not the number of thumbnails, decides whether the
                            // empty-album text appears.
                            mStarPhotoCount = tmpResult.getCount();
                            getStarPhotoList(tmpResult);
                            showStarPhoto();
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        if (PermissionChecker.getInstance()
                                .isActivityAlive(StarZoneActivity.this)) {
                            ToastUtils.showToastRes(R.string.internet_error,
                                    0);
                        }
                    }

                });
    }

    /**
     * Loads the badge list; a failure is ignored, so the badge row keeps whatever it held before.
     */
    private void requestUserBadge(long userId) {
        UserApi.getUserBadge(userId).execute(new ResultCallback() {
            @Override
            public void onFailure(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result) {
                UserBadgeResult mBadge = (UserBadgeResult) result;
                if (mBadge != null && PermissionChecker.getInstance()
                        .isActivityAlive(StarZoneActivity.this)) {
                    showUserBadge(mBadge.getDataList());
                }
            }
        });
    }

    /**
     * Rebuilds the photo row: one rounded, centre-cropped thumbnail per URL, each opening the
     * gallery at its own index, plus an empty-album text when the count is zero.
     */
    private void showStarPhoto() {
        int MARGIN = DisplayUtils.dpToPx(200);
        int PHOTO_WIDTH;
        // Splits the width left after a 200 dp reserve into four slots; for example, with
        // dpToPx(200) = 600 and dpToPx(40) = 120 on a 1440-pixel screen, (1440 - 600) >> 2 = 210,
        // which the next check caps at 120.
        PHOTO_WIDTH = (DisplayUtils.getScreenWidth() - MARGIN) >> 2;
        if (DisplayUtils.dpToPx(40) < PHOTO_WIDTH) {
            PHOTO_WIDTH = DisplayUtils.dpToPx(40);
        }
        ((TableRow) findViewById(R.id.id_user_info_photo_row))
                .removeAllViews();
        // One LayoutParams object is shared by every thumbnail; the same margins are set on it
        // each pass.
        LayoutParams photoLayoutParams = new LayoutParams(PHOTO_WIDTH,
                PHOTO_WIDTH);
        for (int i = 0; i < mStarPhotoList.size(); i++) {
            RoundImageView iconImage = new RoundImageView(this);
            ImageLoader.loadImage(iconImage, mStarPhotoList.get(i), PHOTO_WIDTH,
                    PHOTO_WIDTH, R.drawable.default_img);
            iconImage.setScaleType(ScaleType.CENTER_CROP);
            // Corner radius is one eighth of the width, so a 120-pixel thumbnail gets a 15-pixel
            // radius.
            iconImage.setRoundRadius(PHOTO_WIDTH >> 3, PHOTO_WIDTH >> 3);
            iconImage.invalidate();
            // A final copy of the loop index lets the click handler pass the tapped photo's index
            // to the gallery as page_index.
            final int position = i;
            iconImage.setId(position);
            iconImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(StarZoneActivity.this,
                            StarGalleryActivity.class);
                    i.putExtra("page_index", position);
                    i.putExtra("star_id", mBuilder.getStarId());
                    i.putExtra("star_photo_list", mStarPhotoListResult);
                    startActivity(i);
                }
            });
            photoLayoutParams.setMargins(0, 0, 10, 0);
            ((TableRow) findViewById(R.id.id_user_info_photo_row))
                    .addView(iconImage, photoLayoutParams);
        }
        findViewById(R.id.id_more_photo_layout);
        // Uses the server count, not the thumbnail list; the text spans the screen width minus 170
        // dp and fills the row height.
        if (mStarPhotoCount == 0) {
            MARGIN = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170);
            TableRow.LayoutParams lParams = new TableRow.LayoutParams(MARGIN,
                    TableRow.LayoutParams.MATCH_PARENT);
            TextView txt = new TextView(this);
            txt.setText(R.string.star_photo_empty);
            txt.setTextColor(getResources().getColor(
                    R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_photo_row)).addView(txt,
                    lParams);
        }

    }

    /**
     * Rebuilds the badge row with up to SHOW_MAX_COUNT icons and makes the whole badge area open
     * the full badge screen for this star.
     */
    private void showUserBadge(List<Data> Data) {
        int MARGIN = DisplayUtils.dpToPx(MARGIN_RIGHT);
        // Shadows the static IMAGE_WIDTH with its pixel value, so the rest of the method works in
        // pixels.
        int IMAGE_WIDTH = DisplayUtils.dpToPx(StarZoneActivity.IMAGE_WIDTH);
        int count = Math.min(Data.size(), SHOW_MAX_COUNT);
        ((TableRow) findViewById(R.id.id_user_info_badge_row))
                .removeAllViews();
        LayoutParams iconLayoutParams = new LayoutParams(IMAGE_WIDTH,
                IMAGE_WIDTH);
        for (int i = 0; i < count; i++) {
            ImageView iconImage = new ImageView(this);
            // Awarded badges show their small picture; badges not yet earned show the grey
            // picture.
            if (Data.get(i).ismAward()) {
                ImageLoader.loadImage(iconImage, Data.get(i).getmSmallPic(),
                        IMAGE_WIDTH, IMAGE_WIDTH, R.drawable.default_badge_img);
            } else {
                ImageLoader.loadImage(iconImage, Data.get(i).getmGreyPic(),
                        IMAGE_WIDTH, IMAGE_WIDTH, R.drawable.default_badge_img);
            }
            iconImage.invalidate();
            iconLayoutParams.setMargins(0, 0, MARGIN, 0);
            ((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(
                    iconImage, iconLayoutParams);
        }
        // The listener is set again on every refresh; each call replaces the previous one, so one
        // tap opens one screen.
        findViewById(R.id.id_badge_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StarZoneActivity.this,
                                UserBadgeActivity.class);
                        i.putExtra("user_id", mBuilder.getStarId());
                        // Marks the badge screen as showing someone else's badges.
                        i.putExtra("is_myself", false);
                        startActivity(i);
                    }
                });
    }

    /**
     * Rebuilds the mount row with at most four icons sized like the photo slots but without the 40
     * dp cap, or an empty-state text when no mount matched.
     */
    private void showUserMount() {
        int MARGIN = DisplayUtils.dpToPx(200);
        int PHOTO_WIDTH;
        PHOTO_WIDTH = (DisplayUtils.getScreenWidth() - MARGIN) >> 2;
        int count = Math.min(mMountList.size(), 4);
        ((TableRow) findViewById(R.id.id_user_info_Motoring_row))
                .removeAllViews();
        LayoutParams iconLayoutParams = new LayoutParams(PHOTO_WIDTH,
                PHOTO_WIDTH);
        for (int i = 0; i < count; i++) {
            ImageView iconImage = new ImageView(this);
            ImageLoader.loadImage(iconImage, mMountList.get(i), PHOTO_WIDTH,
                    PHOTO_WIDTH, R.drawable.default_img);
            iconImage.invalidate();
            iconLayoutParams.setMargins(0, 0, 10, 0);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row))
                    .addView(iconImage, iconLayoutParams);
        }
        // The text spans the screen width minus 170 dp, as in the empty photo row.
        if (mMountList.size() == 0) {
            String str = getBaseContext().getString(
                    R.string.other_user_mount_empty);
            MARGIN = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170);
            TableRow.LayoutParams lParams = new TableRow.LayoutParams(MARGIN,
                    TableRow.LayoutParams.MATCH_PARENT);
            TextView txt = new TextView(this);
            txt.setText(str);
            txt.setTextColor(getResources().getColor(
                    R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(
                    txt, lParams);
        }

    }

    /**
     * Starts the three loads for the star in the intent; the photo and badge requests do not wait
     * for the archive, so each row fills as its own reply arrives.
     */
    private void update() {
        UserApi.getUserArchive(mBuilder.getStarId()).execute(
                new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        UserArchiveResult tmpResult = null;
                        tmpResult = (UserArchiveResult) result;
                        // A reply without data leaves the header views as they were.
                        mUserArchiveInfo = tmpResult.getData();
                        if (mUserArchiveInfo != null && PermissionChecker.getInstance()
                                .isActivityAlive(StarZoneActivity.this)) {
                            updateUserInfo(mUserArchiveInfo);
                            updateUserLocation(mUserArchiveInfo);
                            // Triggers the second archive request in requestMyMount, so the mount
                            // row fills only after the header has been drawn.
                            updateUserMotoring(mUserArchiveInfo);
                            updateUserHome(mUserArchiveInfo);
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        // Unlike the other failure paths, this toast is not gated on the activity
                        // being alive.
                        ToastUtils.showToastText("信息加载失败！", 1);
                    }

                });

        requestStarPhoto(mBuilder.getStarId());
        requestUserBadge(mBuilder.getStarId());
    }

    /**
     * Shows the family badge name on a badge background, or a no-family text with no background
     * when the family or its badge name is null.
     */
    private void updateUserFamily(UserArchiveResult.Data info) {
        Family family = info.getFamily();
        if (family == null || family.getBadgeName() == null) {
            mFamilyView.setText("暂无家族");
            mFamilyView.setText(R.string.no_family);
            mFamilyView.setTextColor(getResources().getColor(
                    R.color.chat_enter_room));
            mFamilyView.setBackgroundResource(0);
        } else {
            mFamilyView.setText(family.getBadgeName());
            mFamilyView.setTextColor(getResources().getColor(R.color.white));
            mFamilyView.setBackgroundResource(R.drawable.family_badge_bg);
        }
    }

    /**
     * Builds the address line from a fixed host followed by a slash and the user's numeric ID.
     */
    private void updateUserHome(UserArchiveResult.Data info) {
        StringBuilder sb = new StringBuilder();
        sb.append("www.liveshow.example").append("/").append(info.getId());
        mHomePageView.setText(sb.toString());
    }

    /**
     * Fills the header from the archive: name in both the view and the action bar title, portrait
     * at 48 dp, sex icon and VIP icon.
     */
    private void updateUserInfo(UserArchiveResult.Data info) {
        mUserNameView.setText(info.getNickName());
        mActionBar.setTitle(info.getNickName());
        mUserIdView.setText("ID:" + info.getId());
        ImageView iconImage = (ImageView) findViewById(R.id.id_userinfo_portrait);
        ImageLoader.loadImage(iconImage, info.getPicUrl(),
                DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48),
                R.drawable.default_user_bg);
        ((ImageView) findViewById(R.id.id_userinfo_sex))
                .setImageResource(info.getSex() == 0 ? R.drawable.icon_girl
                        : R.drawable.icon_boy);
        // No VIP hides the icon; common and trial VIP get their own images, and every other level
        // falls through to the extreme image.
        if (info.getVipType() == VipLevel.NONE) {
            findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
        } else if (info.getVipType() == VipLevel.COMMON_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_vip_normal);
        } else if (info.getVipType() == VipLevel.TRIAL_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_trial_vip);
        } else {
            ((ImageView) findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_vip_extreme);
        }


        //设置用户等级
        long beanCountTotal = 0L;
        // A missing finance block counts as zero beans and zero coins spent, giving the lowest
        // levels instead of failing.
        Finance finance = info.getFinance();
        if (finance != null) {
            beanCountTotal = finance.getBeanCountTotal();
        }
        LevelUtil.LevelInfo starLevelInfo = LevelUtil.getWealthLevelInfo(beanCountTotal);
        // The wealth badge icon is set only while the level is below the STAR_LEVEL value; at or
        // above it the view keeps its previous image.
        if (starLevelInfo.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getValue()) {
            ImageView starLevelView = (ImageView) findViewById(R.id.id_userinfo_star_level_gif);
            starLevelView.setImageResource(LevelUtil.getBadgeIcon((int) starLevelInfo.getLevel()));
        }
        long consumptionTotal = 0L;
        if (finance != null) {
            consumptionTotal = finance.getCoinSpendTotal();
        }
        // The user level comes from total coins spent; levels at or above the USER_LEVEL value all
        // use the fixed icon index 39.
        LevelUtil.LevelInfo levelInfo = LevelUtil.getLevelInfo(consumptionTotal);
        if (levelInfo.getLevel() < LevelConstants.LevelType.USER_LEVEL.getValue()) {
            ImageView userLevelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            userLevelView.setImageResource(LevelUtil.getLevelIcon((int) levelInfo.getLevel()));
        } else if (levelInfo.getLevel() >= LevelConstants.LevelType.USER_LEVEL.getValue()) {
            ImageView userLevelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            LevelUtil.getMaxLevel();
            userLevelView.setImageResource(LevelUtil.getLevelIcon(39));
        }
    }

    /**
     * An empty or missing location shows a fixed Chinese placeholder instead.
     */
    private void updateUserLocation(UserArchiveResult.Data info) {
        if (StringUtils.isEmpty(info.getLocation())) {
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(info.getLocation());
        }
    }

    private void updateUserMotoring(UserArchiveResult.Data info) {
        requestMyMount(info);
    }

    /**
     * Inflates the menu and decides the follow icon from the cached follow list; without a menu it
     * returns false and nothing is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean mIsValid = false;

        if (menu != null) {
            getMenuInflater().inflate(R.menu.star_zone_actions, menu);
            mFavoriteItem = menu.findItem(R.id.action_favorite);

            // Re-reads the intent here because the star ID is needed for the lookup below.
            getIntentData();

            // Defaults to not followed, so a missing cache entry or no matching star both leave
            // the normal icon.
            mIsFollowed = false;
            // The single-pass loop gives the cache check a break target to leave early.
            do {
                if (!CacheManager.getAppCache().contains(
                        "FavStarList")) {
                    break;
                }

                FavStarListResult list = (FavStarListResult) CacheManager
                        .getAppCache().get(
                                "FavStarList");
                for (StarInfo starInfo : list.getData().getStarInfoList()) {
                    // Stops at the first star whose user ID equals the star ID from the intent.
                    if (starInfo.getUser().getId() == mBuilder.getStarId()) {
                        mIsFollowed = true;
                        break;
                    }
                }
            } while (false);

            if (mIsFollowed) {
                mFavoriteItem
                        .setIcon(R.drawable.img_favorite_selected);
            } else {
                mFavoriteItem
                        .setIcon(R.drawable.img_favorite_normal);
            }

            // The base class result decides whether the menu is displayed.
            mIsValid = super.onCreateOptionsMenu(menu);
        }

        return mIsValid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback from addFollow or the unfollow flow: it toasts success or failure, and only on
     * success records the new follow state and switches the menu icon.
     */
    @Override
    public void onFavStarsChanged(boolean result, boolean add, long starId) {
        ToastUtils.showToastRes(result ? R.string.job_done
                : R.string.job_failed, 0);

        if (result) {
            // add is true for a follow and false for an unfollow; a failure leaves both the flag
            // and the icon unchanged.
            if (add) {
                mIsFollowed = true;
                mFavoriteItem
                        .setIcon(R.drawable.img_favorite_selected);
            } else {
                mIsFollowed = false;
                mFavoriteItem
                        .setIcon(R.drawable.img_favorite_normal);
            }
        }

        return;
    }

    /**
     * Menu versions of the follow and go-live taps; both cases end by returning the base class
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        switch (item.getItemId()) {
            case R.id.action_favorite:
                if (AccountUtils.isLoggedIn()) {
                    if (mIsFollowed) {
                        UnfollowDialog.show(this, mBuilder.getStarNickName(), mBuilder.getStarId());
                        SyncHelper.reloadAll();
                    } else {
                        UserSession2.addFollow(mBuilder.getStarId(), mBuilder.getStarNickName(),
                                mBuilder.getStarPic(), "", false, this);
                        SyncHelper.reloadAll();
                    }
                } else {
                    i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.action_goto_live:
                if (mBuilder.isFromLiveRoom()) {
                    finish();
                } else {
                    AppHelper.openStarRoomFromIntent(this, getIntent(),
                            LiveActivity.class);
                    SyncHelper.reloadAll();
                    // The page finishes one second after the room is opened instead of at once;
                    // the case then falls through to default, which only breaks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the intent and every request each time the page comes to the foreground, so
     * follow-list, photo, badge and mount changes made elsewhere are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getIntentData();
        update();
    }

}
