/*
 * Runs a time-limited BLE scan that reports only devices advertising the uart service of a profile
 * with the given transport type. startScan stores the listener, starts the platform scan and
 * schedules stopTask. The scan ends through stopScan, that timer or a scan failure. The scanning
 * flag keeps results and the stop notice from being delivered once the scan has ended.
 */
package com.zenbefen.android.communication.transport.bluetooth.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothDeviceProfile;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothTransportType;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices that advertise the service of a profile of the given transport type. A
 * scan ends by itself after SCAN_PERIOD ms.
 */
@TargetApi(21)
public class BleScanner {

    /**
     * Ten seconds.
     */
    private static final long SCAN_PERIOD = 10000L;

    public interface ScanListener {
        void onScanStart();

        void onDeviceFound(BluetoothDevice device);

        void onScanError(int errorCode);

        void onScanStop();
    }

    private final BluetoothAdapter adapter;
    private final List<ScanFilter> filters = new ArrayList<>();
    private final TaskScheduler scheduler = new TaskScheduler();

    private ScanListener listener;
    private boolean scanning;

    /**
     * Filters are fixed here: one for each profile of this type that has a uart UUID.
     */
    public BleScanner(Context context, BluetoothTransportType transportType) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        for (BluetoothDeviceProfile profile : BluetoothDeviceProfile.values()) {
            if (profile.getType() == transportType && profile.getUartUuid() != null) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(profile.getUartUuid())).build());
            }
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan(ScanListener listener) {
        this.listener = listener;
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Without an adapter or LE scanner the listener gets an internal-error code and no
        // onScanStart. Scanning stays false, so a later stopScan sends no onScanStop.
        if (scanner == null) {
            listener.onScanError(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        scanning = true;
        listener.onScanStart();
        // Low latency mode scans with the highest duty cycle, which fits a short scan.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, scanCallback);
        scheduler.postDelayed(stopTask, SCAN_PERIOD);
    }

    /**
     * Repeat calls only cancel the timer; the scanning flag makes onScanStop arrive once per scan.
     * The adapter needs no null check here because scanning is set only after startScan found one.
     */
    public void stopScan() {
        scheduler.removeCallbacks(stopTask);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (listener != null) {
            listener.onScanStop();
        }
    }

    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that come in after stopScan cleared the flag are dropped.
            if (scanning && listener != null) {
                listener.onDeviceFound(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends with onScanError instead of onScanStop, and the pending stop task
            // is cancelled.
            scanning = false;
            scheduler.removeCallbacks(stopTask);
            if (listener != null) {
                listener.onScanError(errorCode);
            }
        }
    };

}
