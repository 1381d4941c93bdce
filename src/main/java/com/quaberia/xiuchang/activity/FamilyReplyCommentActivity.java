/*
 * Lets the user write a reply to one family comment and submit it after entering an auth code. The
 * comment id and the replied-to user's name arrive as intent extras. Tapping commit runs
 * checkValid and then opens an AuthCodeInputDialog; the confirmed code comes back through
 * onAuthCodeConfirmed, which shows a loading dialog and calls commit. commit sends the token,
 * comment id, text and code to the comments/reply endpoint, and on success announces the reply on
 * the EventBus and closes the screen. The expression button toggles an emoji panel bound to the
 * same text field.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

public class FamilyReplyCommentActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Upper bound on reply length in characters, shared by the expression panel and checkValid.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    private String mCommentId;

    private EditText mContentView;

    /**
     * Reads the text at call time, after the auth dialog is confirmed. Both callbacks dismiss the
     * loading dialog that onAuthCodeConfirmed opened, whichever way the request ends.
     */
    private void commit(String authCode) {
        String sessionId = UserSession.getAccessToken();
        String commentId = mCommentId;
        String content = mContentView.getText().toString();
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "comments/reply").add(sessionId)
                .add(commentId).add("content", content).add("auth_code", authCode)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f")).execute(new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult r) {
                        // The toast, event and finish are skipped once the activity is no longer
                        // alive, but the loading dialog is still dismissed below.
                        if (PermissionChecker.getInstance().isActivityAlive(FamilyReplyCommentActivity.this)) {
                            ToastUtils.showToastRes(R.string.commit_success, Toast.LENGTH_SHORT);
                            // Tells EventBus subscribers that a new reply was posted, before this
                            // screen closes.
                            EventBus.getInstance().post(EventType.FAMILY_NEW_COMMENT_REPLY);
                            finish();
                        }
                        ToastUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(BaseResult r) {
                        // 30419: wrong auth code
                        if (r.getCode() == 30419) {
                            ToastUtils.showToastRes(R.string.auth_code_error, Toast.LENGTH_SHORT);
                        } else {
                            // Any other failure code gets a generic network error toast, shown
                            // only while the activity is alive.
                            if (PermissionChecker.getInstance().isActivityAlive(FamilyReplyCommentActivity.this)) {
                                ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);
                            }
                        }

                        ToastUtils.dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard through whatever view currently has focus, so it does not stay
        // open after the screen closes.
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_comment);

        // Sent unchanged as the comment id in commit; reply_user only feeds the action bar title.
        mCommentId = getIntent().getStringExtra("comment_id");
        String user = getIntent().getStringExtra("reply_user");
        mActionBar.setTitle(getString(R.string.reply) + " " + user);

        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView);
        // Uses the same limit that checkValid enforces on submit.
        expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
    }

    /**
     * Returns false and shows a toast for empty text or text over MAX_COMMENT_LENGTH; for example
     * 0 characters fails, 500 passes and 501 fails.
     */
    private boolean checkValid() {
        boolean isValid = true;
        if (mContentView.getText().length() == 0) {
            ToastUtils.showToastRes(R.string.please_input_content, Toast.LENGTH_SHORT);
            isValid = false;
        } else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            ToastUtils.showToastRes(R.string.comment_too_much, Toast.LENGTH_SHORT);
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        ToastUtils.showLoadingText(this, getString(R.string.committing));
        commit(authCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                if (checkValid()) {
                    // The dialog gets this activity as its callback, so submission continues in
                    // onAuthCodeConfirmed.
                    new AuthCodeInputDialog(this, this).setConfirmText().show();
                }
                break;
            case R.id.expression_btn:
                final View expressionLayout = findViewById(R.id.expression_layout);
                // Opening the panel hides the keyboard; closing it does not bring the keyboard
                // back.
                if (expressionLayout.getVisibility() != View.VISIBLE) {
                    expressionLayout.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                } else {
                    expressionLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

}
