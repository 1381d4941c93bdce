package com.lorrovio.lib.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorrovio.lib.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;

/**
 * Drives a name-and-password login form. The login button is enabled only while both fields hold
 * text. When a login is sent, the form is locked (fields and button disabled, the button showing
 * that the login runs) until the session reports the user's info, or until a time limit passes
 * without an answer, so the same login cannot be sent twice.
 */
public final class FastLoginController implements EventListener {

    /** How long the form stays locked when no answer arrives. */
    private static final long LOGIN_TIMEOUT = 15000L;

    private final EditText mNameView;
    private final EditText mPasswordView;
    private final Button mLoginButton;
    private final CharSequence mLoginText;
    private final Handler mHandler = new Handler();
    private boolean mLoggingIn;

    private final Runnable mUnlockTask = new Runnable() {
        @Override
        public void run() {
            unlock();
        }
    };

    public FastLoginController(EditText nameView, EditText passwordView, Button loginButton) {
        mNameView = nameView;
        mPasswordView = passwordView;
        mLoginButton = loginButton;
        mLoginText = loginButton.getText();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };
        nameView.addTextChangedListener(watcher);
        passwordView.addTextChangedListener(watcher);
        updateButton();
    }

    /**
     * Locks the form for the login of this name and password, which the caller has sent.
     */
    public void login(String name, String password) {
        if (mLoggingIn) {
            return;
        }
        mLoggingIn = true;
        mNameView.setEnabled(false);
        mPasswordView.setEnabled(false);
        mLoginButton.setText(R.string.fast_login_logging_in);
        updateButton();
        EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this);
        mHandler.postDelayed(mUnlockTask, LOGIN_TIMEOUT);
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.USER_INFO_UPDATE.equals(type)) {
            unlock();
        }
    }

    private void unlock() {
        if (!mLoggingIn) {
            return;
        }
        mLoggingIn = false;
        mHandler.removeCallbacks(mUnlockTask);
        EventBus.getInstance().unregister(this);
        mNameView.setEnabled(true);
        mPasswordView.setEnabled(true);
        mLoginButton.setText(mLoginText);
        updateButton();
    }

    private void updateButton() {
        mLoginButton.setEnabled(!mLoggingIn && mNameView.length() > 0 && mPasswordView.length() > 0);
    }
}
