/*
 * Launch screen. It installs a push-message handler that opens an activity for each incoming
 * message, then marks user tags when the stored preference allows it. Next it issues a batch of
 * UserSession2 requests plus SyncHelper.reloadAll. Finally it hands off to a LaunchController
 * built with MainActivity and MainService. onDestroy cancels that controller, so the launcher
 * field must have been set by onCreate first.
 */
package com.quaberia.xiuchang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaberia.xiuchang.R;
import com.umeng.a.c;
import com.umeng.message.e;
import com.umeng.message.n;
import com.lorrovio.lib.config.UserTagHelper;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.service.MainService;
import com.lorrovio.lib.ui.LaunchController;

import java.util.Map;

public class EntryActivity extends Activity {

    private LaunchController launcher;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        e pushAgent = e.a(this);
        pushAgent.g();
        pushAgent.a();
        // If message.q is null or AppHelper.findAppClass returns no class, the handler reopens
        // EntryActivity. Otherwise it opens the found class and passes on every message.r entry as
        // a string extra.
        pushAgent.a(new n() {
            @Override
            public final void a(Context context,
                                com.umeng.message.b.a_2 message) {
                super.a(context, message);
                Class className = AppHelper.findAppClass(message.q, message.q);
                if (message.q == null || className == null) {
                    Intent intent = new Intent(context, EntryActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the callback's context need not be
                    // an Activity, and Android requires this flag to start an activity from a
                    // non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, className);
                    // copy the push message extras into the intent
                    if (message != null && message.r != null) {
                        for (Map.Entry<String, String> entry : message.r.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Entries with a null key are skipped; a null value is still put as a
                            // null string extra.
                            if (key != null) {
                                intent.putExtra(key, value);
                            }
                        }
                    }
                    // SINGLE_TOP delivers the intent to an existing instance at the top of the
                    // task instead of stacking a second copy; NEW_TASK is needed for the same
                    // context reason as above.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        setContentView(R.layout.layout_entry);
        c.b(this);
        // The preference defaults to true, so the tags are updated whenever "markUserTagStatus"
        // was never written.
        boolean isOpen = PreferenceHolder.getPrefs().getBoolean("markUserTagStatus", true);
        if (isOpen) {
            UserTagHelper.updateTags(null,
                    new UserTagHelper.Tag[]{UserTagHelper.Tag.UN_EXPENSE_USER, UserTagHelper.Tag.UN_REGISTER_USER},
                    true, EntryActivity.this);
        }
        // These requests are issued one after another; none of their results is read here before
        // the launcher starts.
        UserSession2.requestWonderGift();
        UserSession2.requestSensitiveWords();
        UserSession2.requestKeyWords();
        UserSession2.requestRechargeAward();
        UserSession2.syncRechargeStatus(this);
        UserSession2.requestProperties();
        SyncHelper.reloadAll();

        // Kept in a field so onDestroy can call cancelStart on the same controller that start()
        // began.
        launcher = new LaunchController(this, MainActivity.class, MainService.class);
        launcher.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launcher.cancelStart();
    }
}
