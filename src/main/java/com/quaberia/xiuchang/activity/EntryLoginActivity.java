/*
 * Login chooser screen. Five buttons lead to app registration, app login, Sina authorization, QQ
 * login or guest entry. Sina goes through AuthorizeActivity with request code 1, and
 * onActivityResult handles its result. QQ goes through a Tencent SDK listener that logs in and
 * opens MainActivity. Other screens can close this one by sending a local broadcast with action
 * "EntryLoginActivity.BroadcastReceiver". The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.quaberia.xiuchang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.LoginListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.usersystem.AuthorizeActivity;

import org.json.JSONObject;

/**
 * 登录入口
 */
public class EntryLoginActivity extends Activity implements View.OnClickListener, LoginListener {

    /**
     * Finishes this activity on every broadcast that matches the filter built in onCreate.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by the Sina button, is handled. On success it opens
        // MainActivity, dismisses the loading dialog and closes this screen; on failure it shows a
        // toast and stays.
        if (requestCode == 1) {
            if (!AccountUtils.handleLoginResult(data, this)) {
                ToastUtils.showToastRes(R.string.login_fail, 0);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                ToastUtils.dismissLoadingDialog();
                finish();
            }
        }
        // Both branches call SyncHelper.sync(), so a sync runs after every activity result,
        // whatever the request code and whether data is null or not.
        boolean success = (data != null) && (data.getExtras() != null);
        if (success) {
            SyncHelper.sync();
        } else {
            SyncHelper.sync();
        }
    }

    @Override
    public void onAuthorizeFailure() {
        AccountUtils.handleAuthorizeFailure();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_entry_ktv_register_layout: {
                Intent it = new Intent(this, RegisterActivity.class);
                // The register and login screens get the same "GoMainActivity" true extra.
                it.putExtra("GoMainActivity", true);
                startActivity(it);
                break;

            }
            case R.id.id_entry_ktv_login_layout: {
                Intent it = new Intent(this, LoginActivity.class);
                it.putExtra("GoMainActivity", true);
                startActivity(it);
                break;
            }
            case R.id.id_entry_sina_layout: {
                SyncHelper.sync();
                // Started for result with code 1, which is the only code onActivityResult checks.
                Intent intent = new Intent(this, AuthorizeActivity.class);
                intent.putExtra("Authorize_Key", 2);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.id_entry_qq_layout: {
                SyncHelper.sync();
                // A new Tencent instance is made on every tap and logged out before login starts.
                final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                tencent.logout(this);
                IUiListener listener = new IUiListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        // optString returns an empty string for a missing key, so qqLogin can
                        // receive empty token or openid values.
                        String token = response.optString("access_token");
                        String openid = response.optString("openid");
                        UserSession2.qqLogin(EntryLoginActivity.this, openid, token, "YOUR_QQ_APP_ID");
                        // MainActivity is opened right after qqLogin is called, without waiting on
                        // any result from it.
                        startActivity(new Intent(EntryLoginActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(UiError error) {
                    }

                }; // 登录之后得回调
                tencent.login(this, "all", listener);
                break;
            }
            case R.id.id_entry_guest_layout: {
                // Guest entry opens MainActivity with no login and closes the chooser.
                startActivity(new Intent(EntryLoginActivity.this, MainActivity.class));
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_entry_login);
        findViewById(R.id.id_entry_qq_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_sina_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_ktv_login_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_ktv_register_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_guest_layout).setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EntryLoginActivity.BroadcastReceiver");
        // A LocalBroadcastManager receiver only gets broadcasts sent through LocalBroadcastManager
        // inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out would keep the receiver, and
        // this activity, referenced after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onLoginFinished(BaseResult result) {
        // Results of the LoginListener flow go to AccountUtils with the extra true flag, separate
        // from the Sina path in onActivityResult.
        AccountUtils.handleLoginResult(result, this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
