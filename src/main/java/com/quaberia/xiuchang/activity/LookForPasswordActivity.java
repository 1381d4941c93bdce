/*
 * Password recovery screen. It prefills an email field with the user name passed under
 * LoginActivity.USER_EMAIL, and the confirm button posts that name to the user API's find_pwd
 * action. The confirm button is purple only while AccountUtils.validateEmail accepts the field;
 * this is checked after each edit and once at creation. On success the form layout is hidden and
 * the sent-email layout is shown, and on failure a toast appears.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.PostRequestBuilder;
import com.lorrovio.sdk.request.BaseResult;

public class LookForPasswordActivity extends BaseSlideClosableActivity
        implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_look_for_password);
        findViewById(R.id.id_sure).setOnClickListener(this);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.id_user_email)).setText(getIntent()
                .getStringExtra(LoginActivity.USER_EMAIL));
        // The hint is the tip label, then a full-width colon and a line break, then the send-email
        // message.
        String temp1 = getString(R.string.tip);
        String temp2 = getString(R.string.send_email_hint2);
        String hint = temp1 + "：" + "\n" + temp2;
        ((TextView) findViewById(R.id.id_send_email)).setText(hint);
        ((EditText) findViewById(R.id.id_user_email)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while the field has text.
                if (s.toString().equals("")) {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetButtonStyle();
            }
        });
        // Applied once at creation, so a prefilled address styles the button straight away.
        resetButtonStyle();
    }

    private void resetButtonStyle() {
        String userName = ((EditText) findViewById(R.id.id_user_email)).getText().toString();
        // While typing, false is passed as the second argument, and onClick passes true on submit.
        // Valid input gets the purple background and anything else the btn_cannot_click color.
        if (AccountUtils.validateEmail(userName, false)) {
            ((Button) findViewById(R.id.id_sure)).setBackgroundResource(R.drawable.xml_purple_btn);
        } else {
            ((Button) findViewById(R.id.id_sure)).setBackgroundResource(R.color.btn_cannot_click);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_sure:
            String userName = ((EditText) findViewById(R.id.id_user_email)).getText().toString();
            // Input that fails validation sends no request. The background color alone does not
            // disable the button, so clicks still arrive here.
            if (AccountUtils.validateEmail(userName, true)) {
                PostRequestBuilder<BaseResult> api = new PostRequestBuilder<BaseResult>(BaseResult.class,
                        ApiConfig
                                .getUserApiUrl(),
                        "find_pwd");
                // The request carries only user_name. The callbacks run later, so the keyboard is
                // hidden right after sending, not when the response comes.
                api.add("user_name", userName).execute(
                        new ResultCallback<BaseResult>() {

                            @Override
                            public void onSuccess(BaseResult obj) {
                                findViewById(R.id.id_look_for_password_layout).setVisibility(
                                        View.GONE);
                                findViewById(R.id.id_send_email_layout).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(BaseResult result) {
                                int err = R.string.find_password_error;
                                ToastUtils.showToastRes(err, 0);
                            }
                        });
                KeyboardUtil.hideKeyboard(getCurrentFocus());
            }
            break;

        // Clearing the field fires the watcher, which hides this button and restyles the confirm
        // button.
        case R.id.user_email_delete_btn:
            ((EditText) findViewById(R.id.id_user_email)).setText("");
            break;
        }
    }

}
