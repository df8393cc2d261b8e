package com.zenbefen.android.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Wi-Fi state helper. Call close() when done.
 */
public final class WifiHelper {

    private WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Whether the device runs a Wi-Fi hotspot; the platform method is hidden, so it is called by
     * reflection and false is returned when it is not there.
     */
    public boolean isApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            // Any failure, including a missing method, denied access or a null result, gives
            // false.
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        // After close, isApEnabled returns false because the call on null is caught.
        wifiManager = null;
    }

}
