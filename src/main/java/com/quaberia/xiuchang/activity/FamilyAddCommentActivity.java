/*
 * Posts a comment on a family topic. The topic id and title come from the "topic_id" and
 * "topic_title" extras. A commit tap runs checkValid, then an AuthCodeInputDialog, whose
 * confirmation shows a loading text and calls commit to send comments/add. On success it posts
 * FAMILY_NEW_COMMENT_REPLY on the EventBus and finishes. An expression panel, toggled by its own
 * button, writes into the same EditText under the same 500-character cap.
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
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * 发布一条评论activity
 */
public class FamilyAddCommentActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Shared by checkValid and the expression panel, so typed input and inserted expressions are
     * held to one limit.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    private EditText mContentView;

    private String mTopicId;

    /**
     * 检查是否可以评论
     *
     * @return true：可以评论 false：不可评论
     */
    private boolean checkValid() {
        // Length counts characters: 0 is rejected as empty, 500 passes, and 501 is rejected as too
        // long.
        if (mContentView.getText().length() == 0) {
            ToastUtils.showToastRes(R.string.please_input_content,
                    Toast.LENGTH_SHORT);
            return false;
        }
        if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            ToastUtils.showToastRes(R.string.comment_too_much, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void commit(String authCode) {
        // The token and topic id go in as positional values; the content, auth code and qd go in
        // as named parameters.
        String token = UserSession.getAccessToken();
        String topicId = mTopicId;
        String content = mContentView.getText().toString();
        new RequestBuilder<BaseResult>(BaseResult.class,
                ApiConfig.getBaseUrl(), "comments/add")
                .add(token)
                .add(topicId)
                .add("content", content).add("auth_code", authCode).add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        // The toast, event and finish run only while the activity is alive. The
                        // loading dialog is dismissed and reloadAll runs in every case, including
                        // after the user has left.
                        if (PermissionChecker.getInstance()
                                .isActivityAlive(FamilyAddCommentActivity.this)) {
                            ToastUtils.showToastRes(R.string.commit_success,
                                    Toast.LENGTH_SHORT);
                            EventBus.getInstance().post(EventType.FAMILY_NEW_COMMENT_REPLY);
                            finish();
                        }
                        ToastUtils.dismissLoadingDialog();
                        SyncHelper.reloadAll();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        // Only code 30419 gets the auth-code message, and it is shown without the
                        // alive check. Every other failure shows the network message, and only
                        // while the activity is alive.
                        if (result.getCode() == 30419) {
                            ToastUtils.showToastRes(R.string.auth_code_error, Toast.LENGTH_SHORT);
                        } else {
                            if (PermissionChecker.getInstance().isActivityAlive(FamilyAddCommentActivity.this)) {
                                ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);
                            }
                        }
                        ToastUtils.dismissLoadingDialog();
                        SyncHelper.reloadAll();
                    }

                });
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard for whatever view has focus after the finish call.
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        // The loading text shown here is dismissed in both request callbacks.
        ToastUtils.showLoadingText(this, getString(R.string.committing));
        commit(authCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                if (checkValid()) {
                    AuthCodeInputDialog AuthCodeInputDialog = new AuthCodeInputDialog(this, this);
                    // setConfirmText() returns the dialog, so show() can be chained on it.
                    AuthCodeInputDialog.setConfirmText().show();
                }
                break;
            case R.id.expression_btn:
                View v1 = findViewById(R.id.expression_layout);
                // Opening the panel also hides the keyboard, so the two are not on screen at once;
                // a second tap only hides the panel.
                if (v1.getVisibility() != View.VISIBLE) {
                    v1.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                } else {
                    v1.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_comment);

        mTopicId = getIntent().getStringExtra("topic_id");
        String topicTitle = getIntent().getStringExtra("topic_title");
        // The title is the reply string, a space, then the topic title. A missing extra gives
        // null, which Java string concatenation renders as "null".
        mActionBar.setTitle(getString(R.string.reply) + " " + topicTitle);
        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        // The panel is bound to the comment field and capped at the same MAX_COMMENT_LENGTH used
        // by checkValid.
        expressionPanel.bindEditText(mContentView);
        expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
    }

}
