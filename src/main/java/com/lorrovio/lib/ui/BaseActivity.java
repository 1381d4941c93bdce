package com.lorrovio.lib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lorrovio.lib.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.service.MainService;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * 基础Activity. Keeps the support action bar in mActionBar, an event-bus group whose listeners are
 * dropped when the screen is destroyed, a binding to MainService, and the onPrepared hook that
 * runs once the screen has been shown. Every screen can receive a mission reward result
 * (DrawBonusListener) and the code typed in an AuthCodeInputDialog it opens.
 */
public class BaseActivity extends AppCompatActivity implements DrawBonusListener, AuthCodeConfirmListener {

    protected ActionBar mActionBar;

    /**
     * Group under which the screen registers its event listeners. Subclasses may replace it in
     * onCreate before registering.
     */
    protected EventHelper mObserverGroup = EventHelper.create();

    /**
     * When true, onDestroy removes every listener of mObserverGroup. A subclass that removes the
     * group itself sets it to false.
     */
    protected boolean mAutoRemoveGroup = true;

    private int mThemeResId = -1;
    private boolean mPrepared;
    private boolean mServiceBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onMainServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final Runnable mPrepareTask = new Runnable() {
        @Override
        public void run() {
            if (!mPrepared && !isFinishing()) {
                mPrepared = true;
                onPrepared();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        mServiceBound = bindService(new Intent(this, MainService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted, so it runs after the first resume, when the content view is laid out.
        getWindow().getDecorView().post(mPrepareTask);
    }

    @Override
    public void setTheme(int resid) {
        mThemeResId = resid;
        super.setTheme(resid);
    }

    /**
     * The theme resource set through setTheme, or -1 when the screen keeps its manifest theme.
     */
    public int getThemeResID() {
        return mThemeResId;
    }

    /**
     * Runs once, after the screen has been created and shown. Screens start their first load here.
     */
    protected void onPrepared() {
    }

    /**
     * Called when the binding to MainService is established.
     */
    protected void onMainServiceConnected() {
    }

    /**
     * Hides the soft keyboard of the focused view. Screens with their own input fields override
     * this.
     */
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    /**
     * Whether the device has a usable network connection.
     */
    protected boolean isConnected() {
        return AppEnvironment.NetworkState.isNetworkConnected();
    }

    /**
     * Unregisters every listener registered under mObserverGroup.
     */
    protected void removeObserverGroup() {
        EventBus.getInstance().removeGroup(mObserverGroup);
    }

    /**
     * The code typed in an AuthCodeInputDialog this screen opened. Screens that open one override
     * this to send their request with the code.
     */
    @Override
    public void onAuthCodeConfirmed(String authCode) {
    }

    @Override
    public void onDrawBonusSuccess() {
        ToastUtils.dismissLoadingDialog();
    }

    @Override
    public void onDrawBonusError(int errorCode) {
        ToastUtils.dismissLoadingDialog();
        if (!AppHelper.handleErrorCode(this, errorCode)) {
            ToastUtils.showToastRes(R.string.draw_bonus_failed, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and dialogs built from now on, such as a page first chosen after another screen
        // closed, register under this screen's group, which onDestroy removes.
        EventHelper.setDefault(mObserverGroup);
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().removeCallbacks(mPrepareTask);
        if (mServiceBound) {
            mServiceBound = false;
            unbindService(mServiceConnection);
        }
        if (mAutoRemoveGroup) {
            removeObserverGroup();
        }
        super.onDestroy();
    }
}
