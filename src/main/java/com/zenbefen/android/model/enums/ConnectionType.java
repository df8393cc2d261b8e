/*
 * Maps each connection kind to a string resource id for its display title, and holds a fixed array
 * of board names kept with the Wi-Fi option.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.AppResources;

public enum ConnectionType {

    ETHERNET(AppResources.StringIds.connection_ethernet),
    WI_FI(AppResources.StringIds.connection_wifi),
    USB(AppResources.StringIds.connection_usb),
    GSM(AppResources.StringIds.connection_gsm),
    BLUETOOTH(AppResources.StringIds.connection_bluetooth),
    BLE(AppResources.StringIds.connection_ble);

    /**
     * The array reference is final, but its elements can still be reassigned by any caller.
     */
    public static final String[] WI_FI_BOARDS = new String[]{"ESP8266",
            "ESP32 Dev Board",
            "NodeMCU",
            "SparkFun Zenbefen Board",
            "SparkFun ESP8266 Thing",
            "Particle Photon"
    };

    /**
     * String resource id that callers must resolve through Android resources to get the title
     * text.
     */
    final int titleResId;

    ConnectionType(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
