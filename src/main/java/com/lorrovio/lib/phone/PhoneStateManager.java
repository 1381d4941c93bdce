package com.lorrovio.lib.phone;

/**
 * The phone's call state as screens that play sound see it: the values of
 * TelephonyManager.CALL_STATE_* (0 idle, 1 ringing, 2 in a call).
 */
public final class PhoneStateManager {

    private PhoneStateManager() {
    }

    /**
     * Told each time the call state changes.
     */
    public interface PhoneStateListener {
        void onPhoneStateChanged(int phoneState);
    }
}
