package com.lorrovio.lib.widget.abc_pull_to_refresh.base;

import android.app.Activity;

import com.lorrovio.lib.widget.abc_pull_to_refresh.actionbarcompat.AbcPullToRefreshLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.delegate.ViewDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder that makes a pull-to-refresh layout pullable: which of its children may be pulled, and
 * per view class how to tell that the view is at its top.
 */
public final class PullToRefreshSetup {

    private final Activity mActivity;
    private boolean mAllChildrenArePullable;
    private final Map<Class<?>, ViewDelegate> mDelegates = new LinkedHashMap<Class<?>, ViewDelegate>();

    private PullToRefreshSetup(Activity activity) {
        mActivity = activity;
    }

    public static PullToRefreshSetup from(Activity activity) {
        return new PullToRefreshSetup(activity);
    }

    /**
     * Every child of the layout can start a pull.
     */
    public PullToRefreshSetup allChildrenArePullable() {
        mAllChildrenArePullable = true;
        return this;
    }

    /**
     * Children that are instances of viewClass ask this delegate whether they are at their top.
     * Delegates registered first win when a child matches several classes.
     */
    public PullToRefreshSetup useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
        mDelegates.put(viewClass, delegate);
        return this;
    }

    /**
     * Attaches the pull handling to the layout.
     */
    public void setup(AbcPullToRefreshLayout layout) {
        layout.setPullToRefreshAttacher(
                new AbcPullToRefreshLayout.Attacher(mActivity, mAllChildrenArePullable, mDelegates));
    }
}
