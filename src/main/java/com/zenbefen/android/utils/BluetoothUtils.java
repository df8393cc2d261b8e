package com.zenbefen.android.utils;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * Bluetooth helpers.
 */
public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * The advertised name, or the address when the device has no name.
     */
    public static String getDeviceName(BluetoothDevice device) {
        String name = device.getName();
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the address.
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

}
