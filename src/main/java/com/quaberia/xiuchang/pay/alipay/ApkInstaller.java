package com.quaberia.xiuchang.pay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the Alipay secure-payment plugin, which Alipay payments need. After the user agrees,
 * the plugin's package, shipped in the app's assets, is copied out and handed to the system
 * installer; AlipayActivity resumes the payment when the package is added.
 */
public final class ApkInstaller {

    /** The plugin's package in the app's assets. */
    public static final String PLUGIN_ASSET = "alipay_plugin.apk";

    private ApkInstaller() {
    }

    /** Asks the user to install the plugin, then starts the installer. */
    public static void installPlugin(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alipay_plugin_install_title)
                .setMessage(R.string.alipay_plugin_install_message)
                .setPositiveButton(R.string.alipay_plugin_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(activity);
                    }
                })
                .setNegativeButton(R.string.alipay_plugin_cancel, null)
                .show();
    }

    private static void install(Activity activity) {
        File apk = copyPlugin(activity);
        if (apk == null) {
            ToastUtils.showToastRes(R.string.alipay_plugin_missing, Toast.LENGTH_SHORT);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // No installer can take the file (or the system refuses a file URI).
            ToastUtils.showToastRes(R.string.alipay_plugin_install_failed, Toast.LENGTH_SHORT);
        }
    }

    /** Copies the plugin out of the assets into a readable file; null when it is not there. */
    private static File copyPlugin(Activity activity) {
        File dir = activity.getCacheDir();
        File apk = new File(dir, PLUGIN_ASSET);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getAssets().open(PLUGIN_ASSET);
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            apk.setReadable(true, false);
            return apk;
        } catch (IOException e) {
            apk.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }
}
