/*
 * Builds the settings screen, whose rows and checkboxes cover login, password change, VIP hiding,
 * online-notification and room marquee switches, about, logout and, in test mode, theme cycling.
 * Row clicks in onClick either open another screen or flip a checkbox, and the actual work happens
 * in onCheckedChanged. That work pushes room switches into RoomState and saves them as
 * preferences, or sends the VIP-hiding request to the server. onResume shows or hides rows by
 * login state and, for super VIPs, reloads the hiding state from the server, which drives the same
 * checkbox path.
 */
package com.quaberia.xiuchang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.umeng.a.c;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.config.stat.TrackPage;
import com.lorrovio.lib.config.type.Theme;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.report.LogoutRequest;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.ui.BaseActivity;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment.AppConfig;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

import java.util.Set;

public class SettingsActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key set to true when returning to MainActivity after a login started from this
     * screen.
     */
    public static final String CLOSE_SLIDING_MENU = "close_sliding_menu";

    /**
     * Set when the login row is clicked, so the next onResume can tell that the user came back
     * from the login screen.
     */
    private Boolean mIsGoToLogin = false;
    private CheckBox mVipHidingCheckBox;
    private CheckBox mStarNotifyCheckBox;
    private CheckBox mBroadcastSwitherCheckBox;
    private CheckBox mGiftSwitherCheckBox;
    private CheckBox mEnterMessageSwitherCheckBox;
    /**
     * Controls whether a VIP-hiding success shows a toast; it is false until the first server
     * reply has been handled, so the initial server sync stays silent.
     */
    private boolean mIsShowToast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_settings);

        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_name);

        findViewById(R.id.id_settings_login_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_vip_hide_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_live_notify_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_about_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_logout_layout).setOnClickListener(this);
        findViewById(R.id.settings_broadcast_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_gift_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_enter_message_switcher_layout).setOnClickListener(this);

        // The theme-cycling row is only shown and clickable in test mode; otherwise it keeps its
        // layout visibility.
        if (AppConfig.getTestMode()) {
            findViewById(R.id.id_settings_set_theme_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_settings_set_theme_layout).setOnClickListener(this);
        }

        // The VIP checkbox is not seeded from preferences; its checked state comes from the server
        // in onResume through requestUpdateUserInfo.
        mVipHidingCheckBox = (CheckBox) findViewById(R.id.id_settings_vip_hide_checkbox);
        mVipHidingCheckBox.setOnCheckedChangeListener(this);

        mStarNotifyCheckBox = (CheckBox) findViewById(R.id.id_settings_live_notify_checkbox);
        // Each switch gets its saved value (default true) before its listener is attached, so
        // restoring state here triggers no toast, no RoomState call and no preference write.
        mStarNotifyCheckBox.setChecked(PreferenceHolder.getPrefs()
                .getBoolean("favorite_star_online_hint", true));
        mStarNotifyCheckBox.setOnCheckedChangeListener(this);

        mBroadcastSwitherCheckBox = (CheckBox) findViewById(R.id.settings_broadcast_checkbox);
        mBroadcastSwitherCheckBox.setChecked(PreferenceHolder.getPrefs()
                .getBoolean("show_broadcast_marquee", true));
        mBroadcastSwitherCheckBox.setOnCheckedChangeListener(this);
        mGiftSwitherCheckBox = (CheckBox) findViewById(R.id.settings_gift_checkbox);
        mGiftSwitherCheckBox.setChecked(PreferenceHolder.getPrefs()
                .getBoolean("show_gift_marquee", true));
        mGiftSwitherCheckBox.setOnCheckedChangeListener(this);

        mEnterMessageSwitherCheckBox = (CheckBox) findViewById(R.id.settings_enter_message_checkbox);
        mEnterMessageSwitherCheckBox.setChecked(PreferenceHolder.getPrefs()
                .getBoolean("show_enter_message", true));
        mEnterMessageSwitherCheckBox.setOnCheckedChangeListener(this);

        // The layout's own back button and title stand in for the action bar.
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rows follow a login or logout that happened
        // elsewhere.
        boolean isLogin = AccountUtils.isLoggedIn();
        findViewById(R.id.id_settings_login_layout).setVisibility(isLogin ? View.GONE : View.VISIBLE);
        findViewById(R.id.id_settings_modify_password_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_live_notify_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_logout_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_vip_hide_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            // Password change and the person-number row are shown only when the account has a
            // non-null email address; this overrides the password-row visibility set a few lines
            // above.
            boolean b = UserSession.getUserInfo().getData().getEmailAddress() != null;
            findViewById(R.id.id_settings_modify_password_layout).setVisibility(b ? View.VISIBLE : View.GONE);
            findViewById(R.id.id_person_no_layout).setVisibility(b ? View.VISIBLE : View.GONE);
        }
        if (isLogin && UserSession.getUserInfo().getData().getVipType() == VipLevel.SUPER_VIP) {
            requestUpdateUserInfo();
        }
        // Coming back from the login screen logged in sends the user to MainActivity; in any other
        // case the flag is cleared so a later resume does not navigate.
        if (mIsGoToLogin && AccountUtils.isLoggedIn()) {
            gotoMainActivity();
        } else {
            mIsGoToLogin = false;
        }
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(CLOSE_SLIDING_MENU, true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the activities
        // above it, this screen included, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void requestUpdateUserInfo() {
        // With no cached access token, no request is made and the checkbox keeps whatever state it
        // already has.
        if (CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            UserApi.getUserInfo(accessToken).execute(new ResultCallback<UserInfoResult>() {
                @Override
                public void onSuccess(UserInfoResult result) {
                    // Checking the box fires onCheckedChanged, which for a super VIP sends the
                    // same state back to the server with mIsShowToast still false, so no toast
                    // appears. If hiding is off, the flag is set directly so that later user
                    // toggles show toasts.
                    if (result.getData().isVipHiding()) {
                        mVipHidingCheckBox.setChecked(true);
                    } else {
                        mIsShowToast = true;
                    }
                }

                @Override
                public void onFailure(UserInfoResult result) {
                }
            });
        }
    }

    /**
     * The confirm button opens UpgradeVipActivity; the dialog has no cancel listener of its own
     * here.
     */
    private void showBuyVipDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setConfirmText(R.string.buy_now);
        dialog.setDetailText(R.string.super_vip_can_open);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, UpgradeVipActivity.class));
            }
        });
        dialog.show();
    }

    private void showExitConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setConfirmText(R.string.logout);
        dialog.setDetailText(R.string.exit_confirm);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user id is read from the session before logout, because AccountUtils.logout
                // comes after the report is sent.
                LogoutRequest request = new LogoutRequest();
                UserInfoResult userinfo = UserSession.getUserInfo();

                try {
                    // The id goes through its string form and Integer.parseInt; a parse failure or
                    // any other exception from sending is only printed, so the local logout below
                    // still runs.
                    request.send(SettingsActivity.this, Integer.parseInt(String.valueOf(userinfo.getData().getId())), "logout", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The local session is cleared first, then the screen is closed and a sync reload
                // is started.
                AccountUtils.logout();
                finish();
                SyncHelper.reloadAll();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncHelper.reloadAll();
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case is reached both by direct taps on a checkbox and by the row clicks in onClick,
        // which only flip the box.
        switch (buttonView.getId()) {
            case R.id.settings_broadcast_checkbox:
                // The new value is applied to RoomState immediately and also saved with apply, an
                // asynchronous write, so it is restored on the next onCreate.
                RoomState.setBroadcastMarqueeEnabled(isChecked);
                ToastUtils.showToastRes(isChecked ? R.string.broadcast_opened : R.string.broadcast_closed,
                        Toast.LENGTH_SHORT);

                PreferenceHolder.getPrefs().edit().putBoolean("show_broadcast_marquee", isChecked)
                        .apply();
                break;
            case R.id.settings_gift_checkbox:
                RoomState.setGiftMarqueeEnabled(isChecked);
                ToastUtils.showToastRes(isChecked ? R.string.gift_opened : R.string.gift_closed, Toast.LENGTH_SHORT);
                PreferenceHolder.getPrefs().edit().putBoolean("show_gift_marquee", isChecked)
                        .apply();
                break;
            case R.id.settings_enter_message_checkbox:
                RoomState.setEnterMessageEnabled(isChecked);
                ToastUtils.showToastRes(isChecked ? R.string.enter_message_opened : R.string.enter_message_closed,
                        Toast.LENGTH_SHORT);
                PreferenceHolder.getPrefs().edit()
                        .putBoolean("show_enter_message", isChecked).apply();
                break;
            case R.id.id_settings_vip_hide_checkbox:
                // The VIP type is read from the cached session at the moment of the toggle, not
                // from the server.
                VipLevel level = UserSession.getUserInfo().getData().getVipType();
                if (level == VipLevel.SUPER_VIP) {
                    requestSetVipHidingState(isChecked);
                } else {
                    // For anyone below super VIP the box is reset to unchecked and the upgrade
                    // dialog is offered; no request is sent.
                    mVipHidingCheckBox.setChecked(false);
                    showBuyVipDialog();
                }
                break;
            case R.id.id_settings_live_notify_checkbox:
                // This switch only saves the preference, which onCreate reads back; no RoomState
                // call is made.
                ToastUtils.showToastRes(
                        isChecked ? R.string.favorite_stars_notify_opened : R.string.favorite_stars_notify_closed,
                        Toast.LENGTH_SHORT);
                PreferenceHolder.getPrefs().edit()
                        .putBoolean("favorite_star_online_hint", isChecked).apply();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.id_settings_login_layout:
                SyncHelper.reloadAll();
                // The flag is set before LoginActivity starts, so onResume on the way back can
                // tell that a login was attempted.
                mIsGoToLogin = true;
                startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                break;
            case R.id.id_settings_modify_password_layout:
                startActivity(new Intent(SettingsActivity.this, SetPasswordActivity.class));
                c.b(this, "key_settings_page_item_click", TrackPage.MODIFY_PASSWORD.getValue());
                break;
            case R.id.id_settings_vip_hide_layout:
                // Inverting the state always changes it, so onCheckedChanged fires and does the
                // real work; the same holds for the other switch rows below.
                mVipHidingCheckBox.setChecked(!mVipHidingCheckBox.isChecked());
                break;
            case R.id.id_settings_live_notify_layout:
                mStarNotifyCheckBox.setChecked(!mStarNotifyCheckBox.isChecked());
                c.b(this, "key_settings_page_item_click", TrackPage.STAR_NOTIFY.getValue());
                break;
            case R.id.id_settings_about_layout:
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                c.b(this, "key_settings_page_item_click", TrackPage.ABOUT_TTXIU.getValue());
                break;
            case R.id.id_settings_logout_layout:
                showExitConfirmDialog();
                c.b(this, "key_settings_page_item_click", TrackPage.LOGOUT.getValue());
                break;
            case R.id.settings_broadcast_switcher_layout:
                mBroadcastSwitherCheckBox.setChecked(!mBroadcastSwitherCheckBox.isChecked());
                c.b(this, "key_settings_page_item_click", TrackPage.BROADCAST_TRACK.getValue());
                break;
            case R.id.settings_gift_switcher_layout:
                mGiftSwitherCheckBox.setChecked(!mGiftSwitherCheckBox.isChecked());
                c.b(this, "key_settings_page_item_click", TrackPage.GIFT_TRACK.getValue());
                break;
            case R.id.settings_enter_message_switcher_layout:
                mEnterMessageSwitherCheckBox.setChecked(!mEnterMessageSwitherCheckBox.isChecked());
                c.b(this, "key_settings_page_item_click", TrackPage.ENTERY_MESSAGE.getValue());
                break;
            case R.id.id_settings_set_theme_layout:
                // Switch to the next theme in the list and store it
                int themeIndex = PreferenceHolder.getPrefs().getInt("theme",
                        Theme.NORMAL.ordinal());
                // Wraps past the last theme; for example, with three themes a stored index of 2
                // becomes (2 + 1) % 3 = 0.
                themeIndex = ((themeIndex + 1) % Theme.values().length);
                // commit writes the new index synchronously, unlike the apply calls used for the
                // switches.
                PreferenceHolder.getPrefs().edit().putInt("theme", themeIndex).commit();
                Set<Activity> activities = PermissionChecker.getInstance().getActivities();
                if (activities != null) {
                    for (Activity activity : activities) {
                        if (activity instanceof BaseActivity) {
                            int resId = ((BaseActivity) activity).getThemeResID();
                            if (resId != -1) {
                                for (Theme theme : Theme.values()) {
                                    if (theme.matchResId(resId) != -1) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sends 1 to turn VIP hiding on and 0 to turn it off. Nothing is sent without a cached access
     * token. On failure the checkbox is reverted without firing onCheckedChanged, so nothing is
     * sent again.
     */
    public void requestSetVipHidingState(final boolean toBeState) {
        // The request carries the access token, then 1 or 0 for the wanted state, then a named
        // "qd" parameter copied from the shared request parameters under "f".
        if (CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class,
                    ApiConfig.getBaseUrl(), "user/vip_hiding");
            builder.add(accessToken).add(toBeState ? 1 : 0)
                    .add("qd", RequestParams.getParams().get("f"))
                    .execute(new ResultCallback<BaseResult>() {

                        @Override
                        public void onSuccess(BaseResult result) {
                            // When another activity is on top, a success does nothing here: no
                            // session refresh, no toast, and mIsShowToast stays as it was.
                            if (!(PermissionChecker.getInstance().getTopActivity() instanceof SettingsActivity)) {
                                return;
                            }
                            UserSession2.refreshUserInfo(SettingsActivity.this, false, false, false, false, false, false);
                            if (mIsShowToast) {
                                if (toBeState) {
                                    ToastUtils.showToastRes(R.string.extreme_vip_opened, Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.showToastRes(R.string.extreme_vip_closed, Toast.LENGTH_SHORT);
                                }
                            }
                            // From now on every later success toasts, so only the first reply
                            // after the screen opens can be silent.
                            mIsShowToast = true;
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            mVipHidingCheckBox.setOnCheckedChangeListener(null);
                            mVipHidingCheckBox.setChecked(!toBeState);
                            mVipHidingCheckBox.setOnCheckedChangeListener(SettingsActivity.this);
                        }
                    });
        }


    }
}
