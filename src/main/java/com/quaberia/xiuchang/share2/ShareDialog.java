/*
 * A bottom-anchored share sheet shows a grid of share targets. A tap stores the chosen channel and
 * a ShareHandler for it, checks the network, sets the share target URL and dispatches by channel.
 * QQ and QZone share at once, the two Weibo channels restore saved authorization and either start
 * authorization or open a ShareContentDialog, and the WeChat channels check availability and the
 * thumbnail first. Auth callbacks and error cases are posted to one Handler, which shows toasts or
 * opens the content dialog. The host activity must forward results and intents to
 * handleActivityResult and handleIntent.
 */
package com.quaberia.xiuchang.share2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.share.auth.ActivityResultHandler;
import com.quaberia.xiuchang.share.auth.AuthCallback;
import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareHandlerFactory;
import com.quaberia.xiuchang.share.ShareInfo;
import com.quaberia.xiuchang.share.platform.ShareCallback;
import com.quaberia.xiuchang.share.platform.ShareHandler;
import com.quaberia.xiuchang.share.platform.ShareResult;
import com.quaberia.xiuchang.share.platform.WechatShare;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog extends BaseDialog {

    private Activity activity;
    private ShareAdapter adapter;
    private List<ShareItem> shareItems;
    /**
     * Handler for the most recently tapped channel; the Handler, showDialog and handleIntent all
     * read it, so it is replaced on every tap.
     */
    private ShareHandler shareChannel;
    private ShareInfo shareInfo;
    private ActivityResultHandler activityResultHandler;
    /**
     * Last tapped channel, NONE until the first tap; the callbacks below branch on it rather than
     * on the result.
     */
    private ShareChannel platform = ShareChannel.NONE;
    /**
     * Toasts the result's own message if it has one, otherwise a default success or failure
     * string. Only SINA_WEIBO and QQ_WEIBO map to a server share type; every other channel leaves
     * type null, so shareServer returns without a request.
     */
    private ShareCallback shareListener = new ShareCallback() {

        @Override
        public final void onShareResult(final ShareResult result) {
            if (result.isSuccess()) {
                ToastUtils.showToastText(
                        (!StringUtils.isEmpty(result.getMessage())) ? result.getMessage() : ShareDialog.this
                                .getContext().getResources().getString(R.string.share_success), Toast.LENGTH_SHORT);
                Protocol.ShareType type = null;
                switch (platform) {
                    case SINA_WEIBO:
                        type = Protocol.ShareType.SINA_WEIBO;
                        break;
                    case QQ_WEIBO:
                        type = Protocol.ShareType.QQ_WEIBO;
                        break;
                }
                shareServer(type);
            } else {
                ToastUtils.showToastText(
                        (!StringUtils.isEmpty(result.getMessage())) ? result.getMessage() : ShareDialog.this
                                .getContext().getResources().getString(R.string.share_failed), Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Both outcomes are posted as messages instead of handled inline, so saving auth state and
     * opening dialogs run on the thread that created this Handler.
     */
    private AuthCallback authListener = new AuthCallback() {
        @Override
        public void onAuthSuccess(Bundle bundle) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_SUCCESS;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }

        @Override
        public void onAuthFailure(String errorMsg) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_FAILURE;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }
    };
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_SUCCESS:
                    Bundle bundle = (Bundle) msg.obj;
                    // The auth bundle is saved through the current channel handler before the
                    // content dialog opens, so a later restoreAuthState can find it.
                    shareChannel.saveAuthState(activity, bundle);
                    // Both branches open the content dialog titled for the channel, e.g. QZONE
                    // gets share_to_qqzone.
                    switch (platform) {
                        default:
                            showDialog(getTitleResId(platform));
                            break;
                        case QZONE:
                            showShareDialog();
                            break;
                    }
                    break;
                case MSG_AUTH_FAILURE:
                    // Zero means the channel has no specific failure text; the toast is shown only
                    // for a positive resource id.
                    int resId = 0;
                    switch (platform) {
                        case QQ_WEIBO:
                            resId = R.string.qq_weibo_accredit_fail;
                            break;
                        case QZONE:
                            resId = R.string.qzone_accredit_fail;
                            break;
                        case SINA_WEIBO:
                            resId = R.string.sina_weibo_accredit_fail;
                            break;
                    }
                    if (resId > 0) {
                        ToastUtils.showToastRes(resId, Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_NO_NETWORK:
                    ToastUtils.showToastRes(R.string.share_no_network, Toast.LENGTH_SHORT);
                    break;
                case MSG_NO_WECHAT:
                    ToastUtils.showToastRes(R.string.no_wechat, Toast.LENGTH_SHORT);
                    break;
                case MSG_WECHAT_FRIEND_NOT_SUPPORTED:
                    ToastUtils.showToastRes(R.string.wechat_not_support_friend, Toast.LENGTH_SHORT);
                    break;
                // Both codes show the same local-song message.
                case MSG_NO_THUMBNAIL:
                case MSG_COPYRIGHTED_SONG:
                    ToastUtils.showToastRes(R.string.local_song_no_share, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * The window spans the full display width and half its height and sits at the bottom. The
     * click listener reads activity and shareInfo, which are assigned further down; clicks can
     * only arrive after the constructor returns.
     */
    public ShareDialog(Activity activity, ShareInfo shareInfo) {
        super(activity, R.layout.layout_share_view);
        WindowManager windowManager = activity.getWindowManager();
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        Display d = windowManager.getDefaultDisplay();
        lp.width = d.getWidth();
        lp.height = d.getHeight() / 2;
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.Share_Theme_Dialog);
        adapter = new ShareAdapter();
        GridView gv = (GridView) findViewById(R.id.id_share_select);
        gv.setAdapter(adapter);
        findViewById(R.id.id_empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes shareItems, e.g. position 2 is QQ_WEIBO. Channel and
                // handler are stored before the network check, so they change even when the share
                // is refused.
                platform = shareItems.get(i).platform;
                shareChannel = ShareHandlerFactory.createShareHandler(platform, ShareDialog.this.activity);
                if (!AppEnvironment.NetworkState.isNetworkConnected()) {
                    handler.sendEmptyMessage(MSG_NO_NETWORK);
                } else {
                    // The target URL is rebuilt on each tap, using the share timestamp as the room
                    // parameter.
                    ShareDialog.this.shareInfo.setTargetUrl("http://www.liveshow.example/mobile/share.html?room="
                            + String.valueOf(ShareDialog.this.shareInfo.getShareTimestamp()));
                    switch (platform) {
                        case QQ:
                        case QZONE:
                            // The sheet closes right after the share starts; shareListener still
                            // receives the result.
                            shareChannel.executeShare(ShareDialog.this.shareInfo, shareListener);
                            dismiss();
                            break;
                        case SINA_WEIBO:
                        case QQ_WEIBO:
                            // Saved authorization must be restored before isExpired is asked. If
                            // it has expired, the stored ActivityResultHandler waits for
                            // handleActivityResult, and authListener gets the outcome.
                            shareChannel.restoreAuthState(ShareDialog.this.activity);
                            // auth
                            if (shareChannel.isExpired()) {
                                activityResultHandler = ShareHandlerFactory.createSimpleHandler(platform,
                                        ShareDialog.this.activity);
                                activityResultHandler.setAuthCallback(authListener);
                            } else {
                                showShareDialog();
                            }
                            break;
                        case WECHAT:
                        case WECHAT_FRIENDS:
                            // When the handler is not a WechatShare, nothing happens and the sheet
                            // stays open.
                            if (shareChannel instanceof WechatShare) {
                                WechatShare wechatShare = (WechatShare) shareChannel;
                                if (wechatShare.isAvailable()) {
                                    // This check runs for both WeChat entries, so a false
                                    // supportsFriends stops either one here with a toast.
                                    if (!wechatShare.supportsFriends()) {
                                        handler.sendEmptyMessage(MSG_WECHAT_FRIEND_NOT_SUPPORTED);
                                        return;
                                    }

                                    // Without a thumbnail URL the share is refused with a toast;
                                    // on these channels the sheet is not dismissed.
                                    if (ShareDialog.this.shareInfo.getThumbnailUrl() != null) {
                                        shareChannel.executeShare(ShareDialog.this.shareInfo, shareListener);
                                    } else {
                                        handler.sendEmptyMessage(MSG_NO_THUMBNAIL);
                                    }
                                } else {
                                    handler.sendEmptyMessage(MSG_NO_WECHAT);
                                }
                            }
                            break;
                    }
                }
            }
        });

        this.activity = activity;
        this.shareInfo = shareInfo;

        // List order sets grid positions, 0 for QQ through 5 for SINA_WEIBO. The adapter reports
        // zero items until the list is assigned, and notifyDataSetChanged makes the grid pick up
        // the six entries.
        final List<ShareItem> list = new ArrayList<ShareItem>(8);
        list.add(new ShareItem(R.string.qq, R.drawable.ico_qq, ShareChannel.QQ));
        list.add(new ShareItem(R.string.qq_zone, R.drawable.ico_qzone, ShareChannel.QZONE));
        list.add(new ShareItem(R.string.qq_weibo, R.drawable.ico_qwb, ShareChannel.QQ_WEIBO));
        list.add(new ShareItem(R.string.wechat, R.drawable.ico_wx, ShareChannel.WECHAT));
        list.add(new ShareItem(R.string.wechat_friend, R.drawable.ico_wfc, ShareChannel.WECHAT_FRIENDS));
        list.add(new ShareItem(R.string.sina_weibo, R.drawable.ico_wb, ShareChannel.SINA_WEIBO));
        shareItems = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * Channels without their own title, such as QQ or WECHAT, fall back to share_title.
     */
    private static int getTitleResId(ShareChannel channel) {
        int resId = R.string.share_title;
        switch (channel) {
            case QQ_WEIBO:
                resId = R.string.share_to_qq_weibo;
                break;
            case SINA_WEIBO:
                resId = R.string.share_to_sina_weibo;
                break;
            case QZONE:
                resId = R.string.share_to_qqzone;
                break;
        }
        return resId;
    }

    private void showShareDialog() {
        showDialog(getTitleResId(platform));
    }

    /**
     * The content dialog shares this dialog's channel handler and shareListener. Dismissing it
     * also dismisses this sheet, so the user returns to the activity, not to the grid.
     */
    private void showDialog(int res) {
        ShareContentDialog shareDialog = new ShareContentDialog(this.activity, this.shareChannel, this.shareListener);
        shareDialog.setTitle(res);
        shareDialog.setup(this.platform, this.shareInfo);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * The host activity must call this from its own activity-result path. The handler is cleared
     * after one forward, so later results are ignored until another authorization starts.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activityResultHandler != null) {
            this.activityResultHandler.handleActivityResult(requestCode, resultCode, data);
            this.activityResultHandler = null;
        }
    }

    /**
     * Forwards intents only when the last chosen channel produced a WechatShare; otherwise the
     * intent is dropped.
     */
    public final void handleIntent(Intent intent) {
        if (this.shareChannel instanceof WechatShare) {
            ((WechatShare) this.shareChannel).handleIntent(intent);
        }
    }

    /**
     * Reports a successful Weibo share to the server. A null type, from any other channel, and a
     * logged-out user both skip the request.
     */
    private void shareServer(final Protocol.ShareType shareType) {
        if (shareType == null) {
            return;
        }

        if (AccountUtils.isLoggedIn()) {
            String token = UserSession.getAccessToken();
            // call API
            final long shareTime = shareInfo.getShareDuration();
            // Sends the access token, the share duration, the type code and a "qd" value copied
            // from the request parameter "f". Both callbacks are empty, so the response has no
            // effect.
            new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/m_share").add(token)
                    .add(shareTime).add(shareType.getCode())
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f")).execute(
                            new ResultCallback<BaseResult>() {
                                @Override
                                public final void onSuccess(BaseResult result) {
                                }

                                @Override
                                public final void onFailure(BaseResult result) {
                                }
                            });
        }
    }

    /**
     * Message codes for the Handler's switch; each must stay distinct or two cases would collide.
     */
    private static final int MSG_AUTH_SUCCESS = 0, MSG_AUTH_FAILURE = 1, MSG_NO_NETWORK = 2, MSG_NO_WECHAT = 3,
            MSG_WECHAT_FRIEND_NOT_SUPPORTED = 4, MSG_NO_THUMBNAIL = 5, MSG_COPYRIGHTED_SONG = 6;

    /**
     * Reads shareItems from the enclosing dialog instead of holding its own copy, so changes show
     * up only after notifyDataSetChanged.
     */
    private final class ShareAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused; only a null convertView is inflated, with no parent, from
            // share_select_item.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_select_item, null);
            TextView txt = (TextView) convertView.findViewById(R.id.id_share_txt);
            final ShareItem item = getShareItem(position);
            txt.setText(item.titleRes);
            // The icon is placed above the label as a top compound drawable.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            return convertView;
        }

        @Override
        public final int getCount() {
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return getShareItem(position);
        }

        private ShareItem getShareItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }
    }

    /**
     * One grid entry: a string resource for the label, a drawable resource for the icon, and the
     * channel used when it is tapped.
     */
    private final class ShareItem {

        private int titleRes, iconRes;
        private ShareChannel platform;

        private ShareItem(int titleRes, int iconRes, ShareChannel platform) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.platform = platform;
        }
    }
}
