package com.lorrovio.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the app's activities through the application's lifecycle callbacks: the stack of
 * created and not yet destroyed activities, ordered so that the last one is the most recently
 * shown. Callbacks that arrive after a request use it to tell whether their screen is still usable.
 */
public final class PermissionChecker implements Application.ActivityLifecycleCallbacks {

    private static final PermissionChecker sInstance = new PermissionChecker();

    /** Created, not yet destroyed activities; the last one is the one shown most recently. */
    private final List<Activity> mActivityStack = new ArrayList<Activity>();

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        return sInstance;
    }

    /**
     * The activity on top: the one resumed most recently, or else the one created last. Null when
     * no activity is alive.
     */
    public synchronized Activity getTopActivity() {
        if (mActivityStack.isEmpty()) {
            return null;
        }
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    /**
     * True while the activity is tracked and neither finishing nor destroyed, so its views may
     * still be touched.
     */
    public synchronized boolean isActivityAlive(Activity activity) {
        if (activity == null || !mActivityStack.contains(activity) || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * A copy of the stack, bottom first. An activity that has just called finish() stays in it
     * until it is destroyed.
     */
    public synchronized List<Activity> getActivityStack() {
        return Collections.unmodifiableList(new ArrayList<Activity>(mActivityStack));
    }

    /**
     * The tracked activities as a set, in stack order.
     */
    public synchronized Set<Activity> getActivities() {
        return new LinkedHashSet<Activity>(mActivityStack);
    }

    public synchronized boolean containsActivity(Activity activity) {
        return mActivityStack.contains(activity);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // The resumed activity moves to the top of the stack.
        if (mActivityStack.remove(activity)) {
            mActivityStack.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivityStack.remove(activity);
    }
}
