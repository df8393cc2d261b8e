package com.zenbefen.android.communication.transport.bluetooth.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT events delivered by GattManager.
 */
public interface GattCallback {

    /**
     * One of the GattManager state codes: 2 connecting, 3 connected, 4 disconnected, 6 ready,
     * 7 no known profile on the device.
     */
    void onStateChanged(int state);

    /**
     * Called for characteristics other than the profile's rx one.
     */
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    /**
     * Called only for writes made after the link is ready. Init command writes are not reported.
     */
    void onWriteComplete(BluetoothGattCharacteristic characteristic);

    /**
     * Data from the device on the profile's rx characteristic.
     */
    void onDataReceived(BluetoothGattCharacteristic characteristic);

}
