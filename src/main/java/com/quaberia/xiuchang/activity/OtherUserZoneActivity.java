/*
 * Shows another user's profile page. The target user id comes from the launching intent, and
 * update() runs from both onCreate and onResume, so a fresh launch sends its requests twice.
 * update() fetches the user's archive and, in parallel, their badges; each callback renders only
 * while the activity is alive. The archive result fills the header, location, family and home
 * lines, then starts a second archive fetch whose car map is matched against the cached
 * "MountMall" catalogue to build the mount row. The badge and mount rows are emptied before each
 * render, so repeated results replace the icons instead of adding to them.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.CacheStore;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelConstants;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.Family;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.UserArchiveResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherUserZoneActivity extends BaseSlideClosableActivity implements OnClickListener {
    /**
     * Intent extra key for the profile owner's id; when the extra is absent, getLongExtra yields 0
     * and that id is requested.
     */
    public static final String OTHER_USER_ID = "other_user_id";
    private TextView mUserNameView, mUserIdView, mLocationView, mFamilyView, mHomePageView;
    private long mOtherPersonId;
    /**
     * Last archive received; it is assigned before the alive check, so it can be updated even
     * after the page has closed.
     */
    private UserArchiveResult.Data mUserArchiveInfo;
    /**
     * Picture URLs of the mounts this user owns, rebuilt in requestMyMount right before
     * showUserMount reads it.
     */
    private List<String> mMountList = new ArrayList<String>();
    /**
     * At most this many badge icons are drawn, however many the server returns.
     */
    private static final int SHOW_MAX_COUNT = 7;
    /**
     * Badge icon side in dp, converted to pixels by DisplayUtils.dpToPx in showUserBadge.
     */
    private static final int IMAGE_WIDTH = 20;
    private static final int MARGIN_RIGHT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_person_zone);
        mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdView = (TextView) findViewById(R.id.id_userinfo_userid);
        mLocationView = (TextView) findViewById(R.id.id_location_textview);
        mFamilyView = (TextView) findViewById(R.id.id_family_textview);
        mHomePageView = (TextView) findViewById(R.id.id_home_textview);
        // The photo section and its divider are GONE, so they take no space; the bottom buttons
        // are INVISIBLE, so they keep their space in the layout.
        View deviderLayout = findViewById(R.id.id_photo_division_line);
        deviderLayout.setVisibility(View.GONE);
        View photoLayout = findViewById(R.id.id_photo_layout);
        photoLayout.setVisibility(View.GONE);
        View bottomLayout = findViewById(R.id.id_bottom_btn);
        bottomLayout.setVisibility(View.INVISIBLE);

        // The id must be read before update(), because every request in update() uses
        // mOtherPersonId.
        getIntentData();
        update();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mOtherPersonId = intent.getLongExtra(OTHER_USER_ID, 0);
    }

    /**
     * Failures are ignored, so the badge row keeps whatever it last showed; a null result or a
     * finished activity also skips rendering.
     */
    private void requestUserBadge() {
        UserApi.getUserBadge(mOtherPersonId).execute(new ResultCallback<UserBadgeResult>() {

            @Override
            public void onSuccess(UserBadgeResult result) {
                if (result != null && PermissionChecker.getInstance()
                        .isActivityAlive(OtherUserZoneActivity.this)) {
                    List<UserBadgeResult.Data> badgeList = result.getDataList();
                    showUserBadge(badgeList);
                }
            }

            @Override
            public void onFailure(UserBadgeResult result) {
            }
        });
    }

    /**
     * For example, 10 badges give min(10, 7) = 7 icons, each a 20dp square with a 10dp right
     * margin. Awarded badges use the small picture and the rest use the grey one. One LayoutParams
     * object is shared by every icon because they all get the same size and margins. badgeList
     * must be non-null, since size() is called on it.
     */
    private void showUserBadge(List<UserBadgeResult.Data> badgeList) {

        int badgeMarginRight = DisplayUtils.dpToPx(MARGIN_RIGHT);
        int badgeWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
        int badgeNum = Math.min(badgeList.size(), SHOW_MAX_COUNT);
        final TableRow mTableRowLayout = (TableRow) findViewById(R.id.id_user_info_badge_row);
        // Clears the row first because update() runs on create and on every resume.
        mTableRowLayout.removeAllViews();
        TableRow.LayoutParams params = new TableRow.LayoutParams(badgeWidth, badgeWidth);

        for (int i = 0; i < badgeNum; i++) {
            ImageView mImageView = new ImageView(this);
            if (badgeList.get(i).ismAward()) {
                ImageLoader.loadImage(mImageView, badgeList.get(i).getmSmallPic(), badgeWidth, badgeWidth,
                        R.drawable.default_badge_img);
            } else {
                ImageLoader.loadImage(mImageView, badgeList.get(i).getmGreyPic(), badgeWidth, badgeWidth,
                        R.drawable.default_badge_img);
            }
            mImageView.invalidate();

            params.setMargins(0, 0, badgeMarginRight, 0);
            mTableRowLayout.addView(mImageView, params);
        }

        // The tap target is the whole badge layout, not the single row. It opens UserBadgeActivity
        // for this user with is_myself false, and the listener is set again after each successful
        // fetch.
        findViewById(R.id.id_badge_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserZoneActivity.this, UserBadgeActivity.class);
                intent.putExtra("user_id", mOtherPersonId);
                intent.putExtra("is_myself", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent is read again because update() depends on mOtherPersonId.
        getIntentData();
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Sends the archive request and returns without waiting for it, then starts the badge request
     * at once, so the two responses can arrive in either order. Only a failed archive request
     * shows an error toast; a failed badge request stays silent.
     */
    private void update() {
        UserApi.getUserArchive(mOtherPersonId).execute(new ResultCallback<UserArchiveResult>() {
            @Override
            public void onSuccess(UserArchiveResult result) {
                mUserArchiveInfo = result.getData();
                if (!PermissionChecker.getInstance().isActivityAlive(OtherUserZoneActivity.this)) {
                    return;
                }
                // Header, location and family are set synchronously, while updateUserMotoring only
                // starts another request, so the mount row fills in later.
                updateUserInfo(mUserArchiveInfo);
                updateUserLocation(mUserArchiveInfo);
                updateUserFamily(mUserArchiveInfo);
                updateUserMotoring(mUserArchiveInfo);
                updateUserHome(mUserArchiveInfo);
            }

            @Override
            public void onFailure(UserArchiveResult result) {
                ToastUtils.showToastText("信息加载失败！", Toast.LENGTH_LONG);
            }
        });
        updateUserBadge(mOtherPersonId);
    }

    /**
     * Delegates to requestUserBadge, which reads the id from the mOtherPersonId field.
     */
    private void updateUserBadge(long mOtherPersonId2) {

        requestUserBadge();
    }

    /**
     * Starts a network request; the mount row is drawn in its callback, not here.
     */
    private void updateUserMotoring(UserArchiveResult.Data data) {
        requestMyMount(data);
    }

    private void updateUserHome(UserArchiveResult.Data data) {
        mHomePageView.setText("www.liveshow.example/u/" + data.getId());
    }

    /**
     * A missing family or a family without a badge name shows the no-family text in the
     * chat_enter_room colour with no background. Otherwise the badge name is drawn in white over
     * family_badge_bg.
     */
    private void updateUserFamily(UserArchiveResult.Data data) {
        Family familyData = data.getFamily();
        if (familyData == null || familyData.getBadgeName() == null) {
            mFamilyView.setText("暂无家族");
            mFamilyView.setText(R.string.no_family);
            mFamilyView.setTextColor(getResources().getColor(R.color.chat_enter_room));
            mFamilyView.setBackgroundResource(0);
        } else {
            mFamilyView.setText(familyData.getBadgeName());
            mFamilyView.setTextColor(getResources().getColor(R.color.white));
            mFamilyView.setBackgroundResource(R.drawable.family_badge_bg);
        }
    }

    private void updateUserLocation(UserArchiveResult.Data data) {
        // An empty location is replaced by a fixed placeholder string.
        if (StringUtils.isEmpty(data.getLocation())) {
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(data.getLocation());
        }
    }

    /**
     * For rank, any non-null value other than "-1" is parsed as a long and formatted into
     * user_zone_wealth_rank. "-1" shows rank_out_of_ten_thousand, and null leaves the rank layout
     * as the XML defines it. A non-numeric rank would make Long.parseLong throw
     * NumberFormatException.
     */
    private void updateUserInfo(UserArchiveResult.Data data) {
        mUserNameView.setText(data.getNickName());
        mActionBar.setTitle(data.getNickName());
        mUserIdView.setText("ID:" + data.getId());
        if (data.getmRank() != null && !data.getmRank().equals("-1")) {
            findViewById(R.id.id_wealth_rank_layout).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.id_wealth_rank);
            tv.setText(getResources().getString(R.string.user_zone_wealth_rank, Long.parseLong(data.getmRank())));
        } else if (data.getmRank() != null && data.getmRank().equals("-1")) {
            findViewById(R.id.id_wealth_rank_layout).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.id_wealth_rank);
            tv.setText(getResources().getString(R.string.rank_out_of_ten_thousand));
        }
        
        ImageView avatarView = (ImageView) findViewById(R.id.id_userinfo_portrait);
        int width = DisplayUtils.dpToPx(48);
        int height = DisplayUtils.dpToPx(48);
        ImageLoader.loadImage(avatarView, data.getPicUrl(), width, height, R.drawable.default_user_bg);

        ImageView sexView = (ImageView) findViewById(R.id.id_userinfo_sex);

        // Only sex value 0 selects the girl icon; any other value shows the boy icon.
        sexView.setImageResource((data.getSex() == 0) ? R.drawable.icon_girl : R.drawable.icon_boy);
        ImageView vipView = (ImageView) findViewById(R.id.id_userinfo_vip);
        // VIP level NONE hides the badge, COMMON_VIP and TRIAL_VIP get their own images, and any
        // other level falls through to the extreme image.
        if (data.getVipType() == CacheStore.Protocol.VipLevel.NONE) {
            findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
        } else if (data.getVipType() == CacheStore.Protocol.VipLevel.COMMON_VIP) {
            vipView.setImageResource(R.drawable.img_vip_normal);
        } else if (data.getVipType() == CacheStore.Protocol.VipLevel.TRIAL_VIP) {
            vipView.setImageResource(R.drawable.img_trial_vip);
        } else {
            vipView.setImageResource(R.drawable.img_vip_extreme);
        }
        
        Finance finance = data.getFinance();
        // Without finance data, both totals stay 0, so both levels are computed from zero.
        long coinSpendCount = 0;
        long beanCount = 0;
        if (finance != null) {
            beanCount = finance.getBeanCountTotal();
            coinSpendCount = finance.getCoinSpendTotal();
        }

        // The wealth level is derived from the bean total. Its icon is set only below the
        // STAR_LEVEL value; at or above it, the view keeps its layout image.
        LevelUtil.LevelInfo wealthInfo = LevelUtil.getWealthLevelInfo(beanCount);

        if (wealthInfo.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getValue()) {
            ImageView wealthIcon = (ImageView) findViewById(R.id.id_userinfo_star_level_gif);
            wealthIcon.setImageResource(LevelUtil.getBadgeIcon((int) wealthInfo.getLevel()));
        }
        

        // The user level comes from coins spent. Below the USER_LEVEL value, the matching icon is
        // used; at or above it, the branch below shows a fixed icon.
        LevelUtil.LevelInfo userLevelInfo = LevelUtil.getLevelInfo(coinSpendCount);
        if (userLevelInfo.getLevel() < LevelConstants.LevelType.USER_LEVEL.getValue()) {
            ImageView crownIcon = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            crownIcon.setImageResource(LevelUtil.getLevelIcon((int) userLevelInfo.getLevel()));
        } else if(userLevelInfo.getLevel() >= LevelConstants.LevelType.USER_LEVEL.getValue()){
            ImageView crownIcon = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            LevelUtil.getMaxLevel();
            // icon of the highest user level
            crownIcon.setImageResource(LevelUtil.getLevelIcon(39));
        }

    }

    /**
     * Sends a fresh archive request for the user's id and reads its car map, whose keys are mount
     * ids written as strings. Owned mounts are found by walking the cached "MountMall" catalogue,
     * so the pictures follow catalogue order. Without that cache entry or without a car map, the
     * list stays empty and the empty-mount tip is shown.
     */
    private void requestMyMount(UserArchiveResult.Data mUserArchiveInfo2) {

        UserApi.getUserArchive(mUserArchiveInfo2.getId()).execute(new ResultCallback<UserArchiveResult>() {
            @Override
            public void onSuccess(UserArchiveResult result) {

                if (PermissionChecker.getInstance().isActivityAlive(OtherUserZoneActivity.this)) {
                    // Cleared before filling so that repeated resumes do not stack duplicate
                    // pictures.
                    mMountList.clear();
                    HashMap<String, Long> map = result.getData().getCars();

                    if (null != map) {
                        if (CacheManager.getAppCache().contains("MountMall")) {
                            MountListResult mountResult = (MountListResult) CacheManager.getAppCache().get(
                                    "MountMall");
                            List<MountListResult.MountItem> list = mountResult.getDataList();
                            for (MountListResult.MountItem data : list) {
                                // Each catalogue id is turned into a string with "" + so it can be
                                // compared with the map's String keys.
                                if (map.containsKey("" + data.getId())) {
                                    mMountList.add(data.getPicUrl());
                                }
                            }
                        }
                    }
                    showUserMount();
                }
            }

            @Override
            public void onFailure(UserArchiveResult result) {
                // The network error toast appears only while the page is still open.
                if (PermissionChecker.getInstance().isActivityAlive(OtherUserZoneActivity.this)) {
                    ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Four images fit in the space left after 200dp is taken from the screen width: on a 1080px
     * screen at density 3, (1080 − 600) >> 2 = 120px squares. No more than 4 mounts are drawn. An
     * empty list instead adds a text tip that is 170dp narrower than the screen.
     */
    private void showUserMount() {

        int imageWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(200)) >> 2;
        int mountMarginRight = MARGIN_RIGHT;
        int mountNum = (mMountList.size() > 4) ? 4 : mMountList.size();
        TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
        // Cleared first: update() runs on create and on every resume.
        ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).removeAllViews();

        for (int i = 0; i < mountNum; i++) {
            ImageView mImageView = new ImageView(this);
            ImageLoader.loadImage(mImageView, mMountList.get(i), imageWidth, imageWidth, R.drawable.default_img);
            mImageView.invalidate();
            params.setMargins(0, 0, mountMarginRight, 0);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(mImageView, params);

        }

        // This tip is added after the row has been cleared, so only one tip appears per render.
        if (mMountList.size() == 0) {
            String noMountTip = getBaseContext().getString(R.string.other_user_mount_empty);
            int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170);
            TableRow.LayoutParams param = new TableRow.LayoutParams(width, TableRow.LayoutParams.MATCH_PARENT);
            TextView mTextView = new TextView(this);
            mTextView.setTextColor(getResources().getColor(R.color.public_private_chat));
            mTextView.setText(noMountTip);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(mTextView, param);
        }
    }
}
