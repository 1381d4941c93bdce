/*
 * Shows a family's cover image and notice from the app cache and lets leaders change them. update,
 * run on every resume, reloads the cached "my_family" entry and refreshes the cover, the notice
 * and the visibility of both editable rows. A new cover flows from PortraitPicker's compressed
 * stream through a background upload thread, then back to the main thread via mMessageHandler,
 * which calls the family/edit_pic endpoint with the returned URL. On success the cached family
 * info and the cover view are updated in place. Tapping the notice row opens
 * FamilyNoticeSettingActivity with the family id.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.PortraitPicker;
import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.FamilyMemberData;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.http.HttpHelper;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class FamilySettingsActivity extends BaseSlideClosableActivity implements View.OnClickListener, PortraitPicker.ImageCallback {

    /**
     * Message codes for mMessageHandler; 1 and 2 (1 << 1) keep the two upload outcomes distinct.
     */
    private static final int MSG_UPLOAD_PIC_SUCCESS = 1;

    private static final int MSG_UPLOAD_PIC_FAILURE = 1 << 1;

    /**
     * Handles choosing and compressing the photo and reports the resulting stream through
     * onSuccess.
     */
    private PortraitPicker mTakePhotoAttacher;

    private static final String PHOTO_DISPLAY_NAME = "family_pic_beauty";

    private View mFamilyCoverLayout;

    private View mFamilyNoticeLayout;

    private ImageView mFamilyCoverImageView;

    private TextView mFamilyNoticeTextView;

    /**
     * Reloaded from CacheManager on each update; requestEditFamilyPic writes changes back to both
     * this object and the cache.
     */
    private FamilyInfoResult mFamilyInfo;

    /**
     * Carries upload results from the worker thread to the thread that created the handler, so the
     * worker never touches views. Messages that arrive after the activity is no longer alive are
     * dropped.
     */
    private final Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (PermissionChecker.getInstance().isActivityAlive(FamilySettingsActivity.this)) {
                if (msg.what == MSG_UPLOAD_PIC_SUCCESS) {
                    String url = (String) msg.obj;
                    requestEditFamilyPic(url);
                } else if (msg.what == MSG_UPLOAD_PIC_FAILURE) {
                    ToastUtils.dismissLoadingDialog();
                    ToastUtils.showToastText(getString(R.string.upload_pic_failed),
                            Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Throws IllegalArgumentException when the cache has no "my_family" entry, so this screen
     * needs that entry before it resumes.
     */
    private void getCacheData() {
        mFamilyInfo = (FamilyInfoResult) CacheManager.getAppCache().get("my_family");
        if (mFamilyInfo == null) {
            throw new IllegalArgumentException("family cache info cannot be null!");
        }
    }

    /**
     * True only when a user is logged in and their id equals the family's leader id.
     */
    private boolean isBigLeader() {
        long mLeaderId = mFamilyInfo.getData().getLeaderId();
        return AccountUtils.isLoggedIn() && (UserSession.getUserInfo().getData().getId() == mLeaderId);
    }

    /**
     * Scans the leaders list for the current user's id; returns false when logged out, when the
     * list is null or when it is empty.
     */
    private boolean isLeader() {
        List<FamilyMemberData> leadersList = mFamilyInfo.getData().getLeaders();
        boolean isLeader = false;
        if (!AccountUtils.isLoggedIn() || leadersList == null) {
            isLeader = false;
        } else {
            final long mId = UserSession.getUserInfo().getData().getId();
            for (FamilyMemberData leaderInfo : leadersList) {
                final long leaderId = leaderInfo.getId();
                if (leaderId == mId) {
                    isLeader = true;
                    break;
                }
            }
        }
        return isLeader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the picker.
        mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        switch (vid) {
            case R.id.layout_setting_family_cover:
                mTakePhotoAttacher.showPickerDialog();
                break;
            case R.id.layout_setting_family_notice:
                Intent intent = new Intent(this, FamilyNoticeSettingActivity.class);
                // The id from the cached family info tells the notice screen which family to edit.
                intent.putExtra("family_id", mFamilyInfo.getData().getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_settings);

        mTakePhotoAttacher = new PortraitPicker(this, this, PHOTO_DISPLAY_NAME);

        mFamilyCoverImageView = (ImageView) findViewById(R.id.img_setting_family_cover);
        mFamilyNoticeTextView = (TextView) findViewById(R.id.txt_setting_family_notice);

        mFamilyCoverLayout = findViewById(R.id.layout_setting_family_cover);
        mFamilyNoticeLayout = findViewById(R.id.layout_setting_family_notice);
        mFamilyCoverLayout.setOnClickListener(this);
        mFamilyNoticeLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the picker deliver any pending result before update reloads the cache and refreshes
        // all views.
        mTakePhotoAttacher.deliverResult();
        update();
    }

    @Override
    public void onSuccess(InputStream compressInputStream) {
        String token = UserSession.getAccessToken();
        // With no access token the upload is skipped and no failure message is sent.
        if (!StringUtils.isEmpty(token)) {
            uploadFamilyPic(token, compressInputStream);
        }
    }

    /**
     * Runs on the main thread from mMessageHandler; with an empty token no request is sent.
     */
    private void requestEditFamilyPic(final String url) {
        String token = UserSession.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "family/edit_pic")
                    .add(token).add("family_pic", url)
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f")).execute(
                            new ResultCallback<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult r) {
                                    ToastUtils.dismissLoadingDialog();
                                    // 更新缓存数据
                                    mFamilyInfo.getData().setFamilyPic(url);
                                    // Writes the changed object back under the same key that
                                    // getCacheData reads, so the next update keeps the new cover.
                                    CacheManager.getAppCache().put("my_family", mFamilyInfo);
                                    updateFamilyCover();
                                    ToastUtils.showToastRes(R.string.upload_pic_success,
                                            Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onFailure(BaseResult r) {
                                    ToastUtils.dismissLoadingDialog();
                                    ToastUtils.showToastText(
                                            getString(R.string.upload_pic_failed),
                                            Toast.LENGTH_SHORT);
                                }
                            });
        }
    }

    private void update() {
        getCacheData();
        updateFamilyCover();
        updateFamilyNotice();
        updateValidItem();
    }

    /**
     * Loads the cover URL into the image view, passing Integer.MAX_VALUE for both size arguments
     * and the app icon drawable as the last argument.
     */
    private void updateFamilyCover() {
        final String familyPicUrl = mFamilyInfo.getData().getFamilyPic();
        ImageLoader.loadImage(mFamilyCoverImageView, familyPicUrl, Integer.MAX_VALUE,
                Integer.MAX_VALUE, R.drawable.app_icon);
    }

    private void updateFamilyNotice() {
        final String familyNotice = mFamilyInfo.getData().getFamilyNotice();
        mFamilyNoticeTextView.setText(familyNotice);
    }

    private void updateValidItem() {
        // 如果是族长才显示并可点击"更换公会封面"与"更换公会宣言"
        boolean isValid = isBigLeader() || isLeader();
        // Rows are GONE rather than INVISIBLE, so for non-leaders they take no space in the
        // layout.
        mFamilyCoverLayout.setVisibility(isValid ? View.VISIBLE : View.GONE);
        mFamilyNoticeLayout.setVisibility(isValid ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the stream on a new thread to the user pic path built from the token. Success needs
     * code 1 and a non-null data field; for example {"code":1,"data":{"pic_url":...}} sends
     * MSG_UPLOAD_PIC_SUCCESS carrying the pic_url value. A null result, any other code or a parse
     * error falls through to MSG_UPLOAD_PIC_FAILURE.
     */
    private void uploadFamilyPic(String token, final InputStream inputStream) {
        new Thread() {
            @Override
            public void run() {
                HttpHelper.HttpResult result = HttpHelper.postStream(ApiConfig.getBaseUrl() + "/user/android_pic/"
                        + token + "/3", inputStream);
                if (result != null) {
                    try {
                        String receive = StringUtils.readString(result.getContent());
                        JSONObject jObject = new JSONObject(receive);
                        final int code = jObject.optInt("code");
                        // If data is present but is not a JSON object, optJSONObject returns null,
                        // the NullPointerException is caught below and the failure message is
                        // sent.
                        if (code == 1 && jObject.opt("data") != null) {
                            Object url = jObject.optJSONObject("data").opt("pic_url");
                            Message msg = Message.obtain(mMessageHandler, MSG_UPLOAD_PIC_SUCCESS, url);
                            mMessageHandler.sendMessage(msg);
                            // Returning here skips the failure message at the end of run.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMessageHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILURE);
            }
        }.start();
    }

}
