/*
 * Shows messages through one shared Toast, at most one loading dialog at a time, and a
 * token-expired dialog. init must run first, because the toast methods use the context and Toast
 * stored there. Each loading call dismisses the previous dialog before showing a new one, and
 * dismissLoadingDialog clears it. The token dialog keeps a weak reference to its host so it can be
 * compared with the current top activity.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.lib.widget.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 自定义Toast工具类
 */
public final class ToastUtils {

    /**
     * 用于初始化 ToastUtils
     */
    public static void init(Context context) {
        appContext = context;
        // One Toast is reused, so a new message replaces the text of the one on screen instead of
        // queueing behind it.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Toast文字
     */
    public static void showToastRes(int resId, int duration) {
        String s = appContext.getString(resId);
        showToastText(s, duration);
    }

    /**
     * Toast文字
     */
    public static void showToastText(String msg, int duration) {
        toast.setText(msg);
        // Callers pass 0 here, which is Toast.LENGTH_SHORT.
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Loading文字
     */
    public static synchronized void showLoadingRes(Context context, int msgId) {
        String msg = context.getResources().getString(msgId);
        showLoadingMessage(context, msg);
    }

    /**
     * Loading文字
     */
    public static synchronized void showLoadingText(Context context, String msg) {
        showLoadingMessage(context, msg);
    }

    /**
     * 显示订单请求中
     */
    public static synchronized void showRequestingOrder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        String msg = context.getString(R.string.requesting_order_number);
        // The order dialog is not closed by an outside touch, but setCancelable(true) still lets
        // back dismiss it.
        showLoadingDialog(context, msg, false);
    }

    /**
     * 关闭等待框
     */
    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 普遍的loading
     */
    private static synchronized void showLoadingMessage(Context context, String msg) {
        showLoadingDialog(context, msg, true);
    }

    /**
     * 显示loading对话框
     */
    private static synchronized void showLoadingDialog(Context context, String msg, boolean canceledOnTouchOutside) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        try {
            // The old dialog is dismissed and replaced, so the field only ever refers to the
            // latest dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showTokenExpired() {
        try {
            // A call while the dialog is showing does nothing, so repeated expiry events show one
            // dialog. One left over a screen that is no longer on top does not count.
            if (tokenDialog != null && tokenDialog.isShowing()
                    && tokenDialogHost.get() == PermissionChecker.getInstance().getTopActivity()) {
                return;
            }
            // A dialog needs an activity window, so it is shown on the top activity.
            final Context host = PermissionChecker.getInstance().getTopActivity() != null
                    ? PermissionChecker.getInstance().getTopActivity() : appContext;
            // The weak reference lets the host activity be collected while still allowing the
            // identity check above.
            tokenDialogHost = new WeakReference<Context>(host);
            tokenDialog = new ConfirmDialog(host);
            tokenDialog.setDetailText("Token失效，请重新登录！");
            tokenDialog.setConfirmText("去登录");
            tokenDialog.setCancelText("取消");
            tokenDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login opens from the host captured when the dialog was built, which may be
                    // appContext if no activity was on top.
                    AppHelper.openLogin(host);
                }
            });
            tokenDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the last token dialog shown. It may still be non-null after it has been dismissed.
     */
    private static ConfirmDialog tokenDialog;
    private static WeakReference<Context> tokenDialogHost;
    private static LoadingDialog loadingDialog;
    /**
     * This is the context given to init and is used for string lookups and as the fallback dialog
     * host.
     */
    private static Context appContext;
    private static Toast toast;
}
