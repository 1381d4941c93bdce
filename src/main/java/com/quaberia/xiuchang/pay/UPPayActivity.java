/*
 * Runs one UnionPay recharge screen from amount choice to payment result. Tapping a preset button
 * writes its tag into the amount field, and the field's text watcher is the only place that sets
 * mSelectedMoney. The recharge button goes through startPay, then requestOrder. requestOrder posts
 * the order to the server and passes the returned transaction number to UPPayPlugin, and
 * onPayFinished reports the outcome. mPreviousView tracks which preset button is highlighted, so
 * that both onClick and onTextChanged can clear it.
 */
package com.quaberia.xiuchang.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.unionpay.UPPayPlugin;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.io.Serializable;

/**
 * Recharges by bank card through UnionPay. The user picks a preset amount or types one; our server
 * makes the order and gives its UnionPay transaction number, which the UPPay plugin then pays.
 */
public class UPPayActivity extends BaseSlideClosableActivity implements TextWatcher, View.OnClickListener {

    /** The amount to pay, in yuan. */
    private long mSelectedMoney;

    /** The preset amount button last tapped, or the decor view when none is selected. */
    private View mPreviousView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_alipay);
        setTitle(R.string.uppay_title);

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);
        findViewById(R.id.select_money1).setOnClickListener(this);
        findViewById(R.id.select_money2).setOnClickListener(this);
        findViewById(R.id.select_money3).setOnClickListener(this);
        findViewById(R.id.select_money4).setOnClickListener(this);
        findViewById(R.id.select_money5).setOnClickListener(this);
        ((EditText) findViewById(R.id.select_money6)).addTextChangedListener(this);

        // Without session user info, the coin count and user id views keep whatever the layout
        // gives them. A missing Finance shows a coin count of 0.
        UserInfoResult userInfo = UserSession.getUserInfo();
        if (userInfo != null && userInfo.getData() != null) {
            Finance finance = userInfo.getData().getFinance();
            ((TextView) findViewById(R.id.id_coin_count_textview))
                    .setText(String.valueOf(finance != null ? finance.getCoinCount() : 0));
            ((TextView) findViewById(R.id.user_id)).setText(String.valueOf(userInfo.getData().getId()));
        }
        // The decor view stands in before any preset is tapped, so mPreviousView is never null
        // when setSelected is called on it.
        mPreviousView = getWindow().getDecorView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_other_recharge:
                finish();
                break;
            case R.id.recharge:
                startPay();
                break;
            default:
                // A preset amount: its tag holds the amount, which goes into the amount field.
                Object tag = v.getTag();
                if (tag != null) {
                    EditText amountEdit = (EditText) findViewById(R.id.select_money6);
                    // setText triggers onTextChanged first. That call parses the tag into
                    // mSelectedMoney and deselects the old button. Only after that is v selected;
                    // selecting it before setText would let onTextChanged clear the new highlight.
                    amountEdit.setText(tag.toString());
                    // Puts the cursor after the inserted amount so further typing appends to it.
                    amountEdit.setSelection(amountEdit.length());
                    mPreviousView.setSelected(false);
                    v.setSelected(true);
                    mPreviousView = v;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // An empty field gives 0. Text that is not a whole number, or that overflows a long,
            // throws and also gives 0, so "12a" yields 0. "-5" parses to -5, which startPay then
            // rejects because it is not above 0.
            mSelectedMoney = s.length() == 0 ? 0 : Long.parseLong(s.toString());
        } catch (NumberFormatException e) {
            mSelectedMoney = 0;
        }
        // Any edit, typed or from a preset tap, removes the preset highlight; onClick re-selects
        // its button afterwards.
        mPreviousView.setSelected(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** Checks the login and the amount, then asks our server for the order. */
    private void startPay() {
        // A user who is not logged in is sent to the login screen and no order is made; they must
        // tap recharge again after logging in.
        if (!AccountUtils.isLoggedIn()) {
            ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (mSelectedMoney <= 0) {
            ToastUtils.showToastRes(R.string.select_amount, Toast.LENGTH_SHORT);
        } else {
            requestOrder();
        }
    }

    private void requestOrder() {
        // requestOrder is reached only from startPay after the login check. The user id is read
        // from the session without null checks.
        long userId = UserSession.getUserInfo().getData().getId();
        ToastUtils.showLoadingText(this, getString(R.string.requesting_order_number));
        // The amount is sent as "cny" in whole yuan, along with the platform and the "f" request
        // parameter as "qd".
        new RequestBuilder<UPPayOrderResult>(UPPayOrderResult.class, ApiConfig.getBaseUrl(), "unionpay/order_mobile")
                .add("payUserId", userId)
                .add("cny", mSelectedMoney)
                .add("via", "android")
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<UPPayOrderResult>() {
                    @Override
                    public void onSuccess(UPPayOrderResult result) {
                        ToastUtils.dismissLoadingDialog();
                        // The loading dialog is dismissed first in every case. If the activity is
                        // finishing or the reply has no data, nothing more happens and no message
                        // is shown.
                        if (isFinishing() || result.getData() == null) {
                            return;
                        }
                        // The plugin's message text is ignored; only the paid flag reaches
                        // onPayFinished.
                        UPPayPlugin.startPay(UPPayActivity.this, result.getData().getTn(),
                                new UPPayPlugin.ResultListener() {
                                    @Override
                                    public void onPayResult(boolean paid, String message) {
                                        onPayFinished(paid);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(UPPayOrderResult result) {
                        ToastUtils.dismissLoadingDialog();
                        ToastUtils.showToastRes(R.string.request_order_number_fail, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void onPayFinished(boolean paid) {
        if (paid) {
            ToastUtils.showToastRes(R.string.recharge_tip_success, Toast.LENGTH_SHORT);
            // After a successful payment the session's user info is refreshed from the server.
            UserSession2.refreshUserInfoBasic(this);
        } else {
            ToastUtils.showToastRes(R.string.recharge_tip_failure, Toast.LENGTH_SHORT);
        }
    }

    /** Reply of {@code unionpay/order_mobile}: the order's UnionPay transaction number. */
    public static class UPPayOrderResult extends BaseResult {
        /**
         * Gson fills this from the reply's "data" object; it stays null when the key is absent,
         * which onSuccess checks.
         */
        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }

        /** The transaction number ("tn") the UPPay plugin pays. */
        public static class Data implements Serializable {
            @SerializedName("tn")
            private String tn;

            public String getTn() {
                return tn;
            }
        }
    }
}
