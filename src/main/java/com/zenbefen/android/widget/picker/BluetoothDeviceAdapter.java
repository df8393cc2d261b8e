/*
 * Keeps a list of Bluetooth devices parallel to the name rows of TextWheelAdapter, so wheel index
 * i maps to devices.get(i). addDevice and clear update both lists together.
 */
package com.zenbefen.android.widget.picker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenbefen.android.utils.BluetoothUtils;

import java.util.ArrayList;

/**
 * The bluetooth device adapter for a wheel.
 *
 */
public final class BluetoothDeviceAdapter extends TextWheelAdapter {

    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public BluetoothDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        devices.clear();
        notifyDataChangedEvent();
    }

    public void addDevice(BluetoothDevice device) {
        // Duplicates are detected with equals, so a device reported twice adds no second row and
        // both lists keep the same length.
        if (!devices.contains(device)) {
            devices.add(device);
            addItems(BluetoothUtils.getDeviceName(device));
            // The first device added becomes the selection automatically.
            if (devices.size() == 1) {
                setSelectedIndex(0);
            }

            notifyDataChangedEvent();
        }
    }

    public BluetoothDevice getSelectedDevice() {
        int position = getSelectedIndex();
        if (position >= 0 && position < devices.size()) {
            return devices.get(position);
        }
        return null;
    }

}
