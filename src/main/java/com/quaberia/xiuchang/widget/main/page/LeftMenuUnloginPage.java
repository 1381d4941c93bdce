/*
 * Side-menu panel shown while no user is logged in. After inflation it wires each entry to
 * onClick, hides the app-recommend entry, marks the plaza entry and the online-count text as
 * selected, and fetches the visitor count. A click does one of three things: it asks the
 * PageOpenListener to switch the main page, it starts the register, settings or login activity, or
 * it starts a third-party login through the QQ SDK or AuthorizeActivity. The host must call
 * setPageOpener before any plaza, rank or count click, including selectDefaultTab, and must call
 * initTencent before the QQ or Sina entries are used, because those paths use the fields directly.
 * Login results come back through onActivityResult, which the host forwards.
 */
package com.quaberia.xiuchang.widget.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.activity.RegisterActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SettingsActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorrovio.lib.api.ApiClient;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.OnlineVisitorCountResult;
import com.lorrovio.lib.ui.PageOpenListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.usersystem.AuthorizeActivity;

import org.json.JSONObject;

public class LeftMenuUnloginPage extends LinearLayout implements View.OnClickListener, Refreshable {
    /**
     * Assigned in onFinishInflate; clearSelection and refresh both use it, so neither can run
     * before inflation has finished.
     */
    TextView onlineCountView;
    Activity activity;
    private PageOpenListener pageOpener;
    /**
     * The entry currently drawn as selected. It starts as the plaza entry and is replaced only by
     * entries that switch pages in onClick.
     */
    private View selectedView;
    private Tencent tencent;

    public LeftMenuUnloginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Deselects the four menu entries and the count text; the caller then marks the new selection.
     */
    private void clearSelection() {
        findViewById(R.id.plaza_unlogin).setSelected(false);
        findViewById(R.id.rank_top_unlogin).setSelected(false);
        findViewById(R.id.setting_unlogin).setSelected(false);
        findViewById(R.id.app_recommend).setSelected(false);
        onlineCountView.setSelected(false);
    }

    /**
     * Clicks the plaza entry in code so the full onClick path runs, which needs pageOpener to be
     * set already.
     */
    public final void selectDefaultTab() {
        selectedView = findViewById(R.id.plaza_unlogin);
        selectedView.performClick();
    }

    /**
     * Request code 60 triggers a count refresh only when the result is RESULT_OK. Any other code
     * is treated as a login result, and a toast appears when AccountUtils.handleLoginResult
     * returns false. A sync follows in every case.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 60) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        } else {
            if (!AccountUtils.handleLoginResult(data, getContext())) {
                ToastUtils.showToastRes(R.string.login_fail, 0);
            }
        }
        if (data != null && data.getExtras() != null) {
            SyncHelper.sync();
        } else {
            SyncHelper.sync();
        }
    }

    /**
     * Keeps the activity for the later login calls and startActivityForResult, and builds the
     * client that the QQ entry uses.
     */
    public final void initTencent(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
    }

    public final void setPageOpener(PageOpenListener opener) {
        pageOpener = opener;
    }

    @Override
    public final void refresh() {
        // Asks for the visitor count. The callback reformats the number through
        // CountUtils.toDisplayCount, stores the whole result in the app cache under
        // "OnlineVisitorCount", then shows it through the online_count string resource followed by
        // one space.
        ApiClient.getInstance().requestOnlineVisitorCount(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                OnlineVisitorCountResult countResult = (OnlineVisitorCountResult) result;
                OnlineVisitorCountResult.Data data = countResult.getData();
                data.setOnlineVisitorCount(CountUtils.toDisplayCount((int) data.getOnlineVisitorCount()));
                CacheManager.getAppCache().put("OnlineVisitorCount", countResult);
                if (countResult != null) {
                    onlineCountView.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.online_count, countResult.getData().getOnlineVisitorCount()))).append(
                            " ").toString());
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
                // On failure the previous count text stays in place and only a network-error toast
                // is shown.
                ToastUtils.showToastText("加载失败，请检查网络后重试！", 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Entries that start an activity set view to null, so the selection block after the switch
        // skips them and the highlighted page entry stays as it was.
        switch (view.getId()) {
            case R.id.plaza_unlogin:
                pageOpener.onOpenPageRequested(Protocol.PageType.PAGE_TYPE_COMMEND_STAR);
                break;
            case R.id.fast_register:
                getContext().startActivity(new Intent(getContext(), RegisterActivity.class));
                view = null;
                break;
            // The count text opens the same page as the plaza entry, and the block below
            // highlights the two together.
            case R.id.online_count:
                pageOpener.onOpenPageRequested(Protocol.PageType.PAGE_TYPE_COMMEND_STAR);
                break;
            case R.id.rank_top_unlogin:
                pageOpener.onOpenPageRequested(Protocol.PageType.PAGE_TYPE_RANK);
                break;
            case R.id.setting_unlogin:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                view = null;
                break;
            case R.id.qq_login:
                // Any earlier session is logged out before login starts with scope "all". The
                // listener's onResult reads access_token and openid, which optString turns into
                // empty strings when absent, and passes them to UserSession2.qqLogin.
                SyncHelper.sync();
                tencent.logout(activity);
                final QqLoginListener l = new QqLoginListener() {

                    @Override
                    protected void onResult(JSONObject v) {
                        String accessToken = v.optString("access_token");
                        String openId = v.optString("openid");
                        UserSession2.qqLogin(activity, openId, accessToken,
                                "YOUR_QQ_APP_ID");
                    }
                };
                tencent.login(activity, "all", l);
                view = null;
                break;

            case R.id.sina_login:
                SyncHelper.sync();
                SyncHelper.sync();
                // If the host forwards it, the result of request code 1 reaches onActivityResult,
                // where it is handled as a login result.
                intent = new Intent(activity, AuthorizeActivity.class);
                intent.putExtra("Authorize_Key", 2);
                activity.startActivityForResult(intent, 1);
                view = null;
                break;

            case R.id.ktv_login:
                intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
                view = null;
                break;

            default:
                view = null;
                break;

        }

        // Plaza and the count text form one selection: both are highlighted, and selectedView
        // becomes the plaza entry. The only other view that gets here is the rank entry, which
        // replaces selectedView when it differs; for example, clicking rank clears every mark,
        // including the count text, and selects only rank.
        if (view != null && (view.getId() == R.id.online_count || view.getId() == R.id.plaza_unlogin)) {
            clearSelection();
            selectedView.setSelected(false);
            selectedView = findViewById(R.id.plaza_unlogin);
            selectedView.setSelected(true);
            onlineCountView.setSelected(true);
        } else if (view != null && view != selectedView) {
            clearSelection();
            selectedView.setSelected(false);
            selectedView = view;
            selectedView.setSelected(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.sina_login).setOnClickListener(this);
        findViewById(R.id.ktv_login).setOnClickListener(this);
        findViewById(R.id.fast_register).setOnClickListener(this);
        findViewById(R.id.plaza_unlogin).setOnClickListener(this);
        findViewById(R.id.rank_top_unlogin).setOnClickListener(this);
        findViewById(R.id.setting_unlogin).setOnClickListener(this);
        findViewById(R.id.app_recommend).setOnClickListener(this);
        findViewById(R.id.app_recommend).setVisibility(View.GONE);
        onlineCountView = (TextView) findViewById(R.id.online_count);
        onlineCountView.setOnClickListener(this);
        selectedView = findViewById(R.id.plaza_unlogin);
        selectedView.setSelected(true);
        onlineCountView.setSelected(true);
        // Fetches the count as soon as the view is inflated, before the host has made any call.
        refresh();
    }

    /**
     * Base listener whose error and cancel callbacks do nothing; onComplete forwards the response
     * to onResult, which subclasses override.
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            onResult(response);
        }

        @Override
        public void onError(UiError e) {}

        @Override
        public void onCancel() {}

        protected void onResult(JSONObject v) {}
    }

}
