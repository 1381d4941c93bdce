/*
 * Stand-in for an obfuscated device-identity SDK's info object (class "a" of package com.a.a.c,
 * seen by the app as a_2), read by org.velraria.DeviceInfo.
 */
package com.a.a.c;

/**
 * What is known about this device.
 */
public final class a_2 {

    private final String mDeviceId;

    a_2(String deviceId) {
        mDeviceId = deviceId;
    }

    /** The device id, or null when the device gives none. */
    public String e() {
        return mDeviceId;
    }
}
