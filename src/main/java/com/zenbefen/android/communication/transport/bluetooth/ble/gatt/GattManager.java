/*
 * Drives one Bluetooth LE link through a fixed chain of callbacks. A connected state starts
 * service discovery. The first service that matches a known device profile supplies the rx, tx and
 * command characteristics. Notifications on rx are then switched on, and the queued init commands
 * are written one per completed write. Only when that queue is empty is the link ready; from then
 * on finished writes reach the callback as write completions and rx changes as received data.
 * Fields are set by the caller's methods and read in the GATT callbacks.
 */
package com.zenbefen.android.communication.transport.bluetooth.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothDeviceProfile;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one BluetoothGatt link: finds the device profile among the discovered services, enables
 * notifications on its rx characteristic, writes the queued init commands and then reports the
 * link ready. Outgoing data goes to the tx characteristic.
 */
@TargetApi(21)
public class GattManager {

    private static final Logger log = LoggerFactory.getLogger(GattManager.class);

    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;
    private static final int STATE_READY = 6;
    private static final int STATE_UNKNOWN_DEVICE = 7;

    /**
     * Client characteristic configuration descriptor from the Bluetooth standard; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device actually send rx notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter adapter;
    private GattCallback callback;

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothDeviceProfile deviceProfile;
    private BluetoothGattCharacteristic rxCharacteristic;
    private BluetoothGattCharacteristic txCharacteristic;
    /**
     * Where init commands go: the profile's extra characteristic when the profile names one,
     * otherwise the tx characteristic itself.
     */
    private BluetoothGattCharacteristic commandCharacteristic;

    /**
     * Commands written one at a time, each after the previous write completed, before the link is
     * reported ready.
     */
    private final Queue<byte[]> initCommands = new ConcurrentLinkedQueue<>();
    /**
     * Cleared by connect, reconnect, close and a disconnect, and set again only when the init
     * queue runs empty. While it is false, each write callback sends the next init command instead
     * of reporting a write. It is volatile because the GATT callbacks may read it on another
     * thread than the one calling connect or close.
     */
    private volatile boolean ready;

    /**
     * Must run before connect, which needs the stored context and adapter.
     */
    public void initialize(CommunicationService service) {
        this.context = service;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setCallback(GattCallback callback) {
        this.callback = callback;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothDeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    /**
     * A command queued after the link is ready waits until services are found again on a later
     * connect or reconnect.
     */
    public void enqueueInitCommand(byte[] command) {
        initCommands.add(command);
    }

    public void connect(String address) {
        device = adapter.getRemoteDevice(address);
        ready = false;
        notifyState(STATE_CONNECTING);
        // autoConnect false asks for a direct connection attempt rather than waiting for the
        // device to show up; all progress arrives in gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Reuses the existing BluetoothGatt and does nothing after close, which drops it. The init
     * queue was drained on the first ready, so unless commands are queued again the link turns
     * ready right after the descriptor write.
     */
    public void reconnect() {
        if (gatt != null) {
            ready = false;
            notifyState(STATE_CONNECTING);
            gatt.connect();
        }
    }

    /**
     * Also empties the init queue, so commands for the next connect have to be queued after this
     * call.
     */
    public void close() {
        ready = false;
        initCommands.clear();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        device = null;
        rxCharacteristic = null;
        txCharacteristic = null;
        commandCharacteristic = null;
    }

    /**
     * Bytes are dropped without notice before discovery has found the tx characteristic and after
     * close.
     */
    public void write(byte[] bytes) {
        if (gatt != null && txCharacteristic != null) {
            txCharacteristic.setValue(bytes);
            gatt.writeCharacteristic(txCharacteristic);
        }
    }

    private void notifyState(int state) {
        log.debug("state: {}", state);
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    /**
     * The first service for which BluetoothDeviceProfile.fromService returns a profile wins; later
     * services are not looked at.
     */
    private void onServicesFound(BluetoothGatt gatt) {
        BluetoothGattService uartService = null;
        BluetoothDeviceProfile profile = null;
        for (BluetoothGattService service : gatt.getServices()) {
            profile = BluetoothDeviceProfile.fromService(service);
            if (profile != null) {
                uartService = service;
                break;
            }
        }
        if (profile == null) {
            notifyState(STATE_UNKNOWN_DEVICE);
            return;
        }

        deviceProfile = profile;
        rxCharacteristic = uartService.getCharacteristic(profile.getRxUuid());
        txCharacteristic = uartService.getCharacteristic(profile.getTxUuid());
        commandCharacteristic = profile.getExtraUuid() == null ? txCharacteristic : uartService.getCharacteristic(profile.getExtraUuid());

        // The local switch only routes notifications to this client; the descriptor write also
        // tells the device to send them. Its completion in onDescriptorWrite starts the init
        // commands, and without a descriptor they start at once.
        gatt.setCharacteristicNotification(rxCharacteristic, true);
        BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } else {
            writeNextInitCommand(gatt);
        }
    }

    /**
     * Runs after each finished descriptor or init write, so at most one init write is outstanding.
     * Example with two queued commands: descriptor write, then command 1, its write callback,
     * command 2, its write callback, then the empty queue sets ready.
     */
    private void writeNextInitCommand(BluetoothGatt gatt) {
        byte[] command = initCommands.poll();
        if (command == null) {
            ready = true;
            notifyState(STATE_READY);
        } else {
            commandCharacteristic.setValue(command);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                notifyState(STATE_CONNECTED);
                // The result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a disconnect clears ready here; other platform states are passed over.
                ready = false;
                notifyState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onServicesFound(gatt);
            } else {
                notifyState(STATE_UNKNOWN_DEVICE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completion of the notification switch starts the init commands.
            writeNextInitCommand(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // During init a finished write advances the queue; the callback of the last command is
            // the one that makes the link ready.
            if (!ready) {
                writeNextInitCommand(gatt);
            } else if (callback != null) {
                callback.onWriteComplete(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (callback == null) {
                return;
            }
            // Matched by UUID, so changes on any other characteristic go to
            // onCharacteristicChanged, as does every change before discovery or after close.
            if (rxCharacteristic != null && characteristic.getUuid().equals(rxCharacteristic.getUuid())) {
                callback.onDataReceived(characteristic);
            } else {
                callback.onCharacteristicChanged(characteristic);
            }
        }
    };

}
