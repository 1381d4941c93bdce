package com.lorrovio.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.widget.label.Labels;
import com.lorrovio.sdk.util.AppEnvironment;

import java.util.List;

/**
 * Base of the app's Application. onCreate sets up the environment, preferences, caches, toasts and
 * display metrics in that order, starts tracking activities for PermissionChecker, and then calls
 * the initialize() hook that the app overrides.
 */
public class BaseApplication extends Application {

    /** The application context, set at the start of onCreate. */
    protected static Context appContext;

    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        appContext = getApplicationContext();

        // AppEnvironment first: the request parameters and paths the others read come from it.
        AppEnvironment.init(this);
        PreferenceHolder.init(this);
        CacheManager.init();
        ToastUtils.init(this);
        DisplayUtils.initDisplay(this);
        // Fills the shared label texts that dialogs and the live room read.
        new Labels(this);

        registerActivityLifecycleCallbacks(PermissionChecker.getInstance());

        initialize();
    }

    /**
     * Hook run at the end of onCreate, once every helper is ready. Subclasses call super.
     */
    public void initialize() {
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static BaseApplication getApplication() {
        return sInstance;
    }

    /**
     * Ends the session from the application side (another device took over the account): the
     * account is logged out and every screen above the bottom one is closed, so the user is left
     * on the first screen, logged out.
     */
    public static void logout() {
        AccountUtils.logout();
        List<Activity> stack = PermissionChecker.getInstance().getActivityStack();
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
