/*
 * Runs classic Bluetooth discovery on the default adapter and turns its three system broadcasts
 * into scan-start, device-found and scan-stop calls. For any result to arrive, enableBluetooth
 * must register the receiver before startScan. Afterwards disableBluetooth must be called with the
 * same context.
 */
package com.zenbefen.android.communication.transport.bluetooth.legacy.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Finds classic Bluetooth (serial) devices through adapter discovery. The discovery broadcasts
 * reach the callback only between enableBluetooth and disableBluetooth.
 */
public class BleScannerLegacy {

    public interface ScanCallback {
        void onScanStart();

        void onDeviceFound(BluetoothDevice device, int rssi);

        void onScanStop();
    }

    private final ScanCallback callback;
    private final BluetoothAdapter adapter;

    public BleScannerLegacy(ScanCallback callback) {
        this.callback = callback;
        // Null on a device without Bluetooth; startScan and stopScan then do nothing.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void enableBluetooth(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must follow enableBluetooth.
     */
    public void disableBluetooth(Context context) {
        context.unregisterReceiver(discoveryReceiver);
    }

    public void startScan() {
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    /**
     * Cancelling a running discovery ends it with ACTION_DISCOVERY_FINISHED, which reaches
     * onScanStop while the receiver is registered.
     */
    public void stopScan() {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                callback.onScanStart();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found broadcast without signal strength reports Short.MIN_VALUE, widened to
                // int.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                callback.onDeviceFound(device, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                callback.onScanStop();
            }
        }
    };

}
