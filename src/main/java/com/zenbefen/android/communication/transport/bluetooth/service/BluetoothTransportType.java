/*
 * Names the three transport kinds a device profile can use, each with a short label shown in
 * BluetoothDeviceProfile.toString.
 */
package com.zenbefen.android.communication.transport.bluetooth.service;

public enum BluetoothTransportType {
    BLE_RAW("ble raw"),
    BLE_LIGHTBLUEBIN("ble llb"),
    BLUETOOTH_SERIAL("bt serial");

    private final String label;

    BluetoothTransportType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
