/*
 * Lists the Bluetooth device profiles the transport can use. Each one holds a description, a
 * transport type, a service UUID, receive, transmit and optional extra characteristic UUIDs, and a
 * packet size and buffer size. The constructors chain, so the shorter forms fill in no extra UUID
 * and default sizes of 20 and 40. fromService maps a discovered GATT service back to a raw BLE
 * profile by its service UUID.
 */
package com.zenbefen.android.communication.transport.bluetooth.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import java.util.UUID;

/**
 * WARNING! - do not change these profiles if you don't know what you are doing!
 */
public enum BluetoothDeviceProfile {
    /**
     * Arguments are given in this order: description, service UUID, receive characteristic,
     * transmit characteristic, then type.
     */
    NORDIC_UART("Arduino 101, nRF8001 BLE module, RedBearLab Blend Micro, ...",
            "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400003-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
            BluetoothTransportType.BLE_RAW),

    REDBEAR_UART("nRF51822, RedBearLab BLE Nano, RedBearLab BLE Mini, ...",
            "713d0000-503e-4c75-ba94-3148f18d941e",
            "713d0002-503e-4c75-ba94-3148f18d941e",
            "713d0003-503e-4c75-ba94-3148f18d941e",
            BluetoothTransportType.BLE_RAW),

    SIMBLEE("Sparkfun Simblee, Lilypad Simblee, ...",
            "0000fe84-0000-1000-8000-00805f9b34fb",
            "2d30c082-f39f-4ce6-923f-3484ea480596",
            "2d30c083-f39f-4ce6-923f-3484ea480596",
            BluetoothTransportType.BLE_RAW),

    /**
     * The only profile with an extra characteristic and a 16-byte packet size; its rx and tx UUIDs
     * are the same.
     */
    DFROBOT_BLELink("BLE-Link, Bluno, ...",
            "0000dfb0-0000-1000-8000-00805f9b34fb",
            "0000dfb1-0000-1000-8000-00805f9b34fb",
            "0000dfb1-0000-1000-8000-00805f9b34fb",
            BluetoothTransportType.BLE_RAW,
            "0000dfb2-0000-1000-8000-00805f9b34fb",
            16, 40),

    MICRODUINO("Microduino, mCookie",
            "0000fff0-0000-1000-8000-00805f9b34fb",
            "0000fff6-0000-1000-8000-00805f9b34fb",    // rx and tx are the same
            "0000fff6-0000-1000-8000-00805f9b34fb",
            BluetoothTransportType.BLE_RAW),

    HM10("HM-10",
            "0000ffe0-0000-1000-8000-00805f9b34fb",
            "0000ffe1-0000-1000-8000-00805f9b34fb",    // rx and tx are the same
            "0000ffe1-0000-1000-8000-00805f9b34fb",
            BluetoothTransportType.BLE_RAW),

    RFDUINO("RFDuino BLE",
            "00002220-0000-1000-8000-00805f9b34fb",
            "00002221-0000-1000-8000-00805f9b34fb",
            "00002222-0000-1000-8000-00805f9b34fb",
            BluetoothTransportType.BLE_RAW),

    /**
     * Has its own transport type, so fromService never returns it; it also gets a 60-byte buffer
     * instead of 40.
     */
    LIGHTBLUE_BEAN("LightBlue Bean, Bean+",
            "a495ff10-c5b1-4b44-b512-1370f02d74de",
            "a495ff11-c5b1-4b44-b512-1370f02d74de",
            "a495ff11-c5b1-4b44-b512-1370f02d74de",
            BluetoothTransportType.BLE_LIGHTBLUEBIN,
            20, 60),

    /**
     * Serial profile with no UUIDs, so every UUID field stays null and sizes default to 20 and 40;
     * fromService skips it by type.
     */
    HC05("HC-05, HC-06, ...", null, null, null,
            BluetoothTransportType.BLUETOOTH_SERIAL);

    private final String description;
    private final BluetoothTransportType type;
    /**
     * Each UUID field is set only in the constructor and stays null when its string is null.
     */
    private UUID uartUuid;
    private UUID rxUuid;
    private UUID txUuid;
    private UUID extraUuid;
    private final int packetSize;
    private final int bufferSize;


    BluetoothDeviceProfile(String description, String uartUuid, String rxUuid, String txUuid,
                           BluetoothTransportType type) {
        // Applies the default 20-byte packet size and 40-byte buffer.
        this(description, uartUuid, rxUuid, txUuid, type, 20, 40);
    }

    BluetoothDeviceProfile(String description, String serviceUUIDString, String rxCharUUIDString, String txCharUUIDString,
                           BluetoothTransportType type, int packetSize, int bufferSize) {
        this(description, serviceUUIDString, rxCharUUIDString, txCharUUIDString, type, null, packetSize, bufferSize);
    }

    /**
     * Each non-null string is parsed with UUID.fromString, which throws IllegalArgumentException
     * on a malformed value, so a bad constant fails when the enum class is initialised.
     */
    BluetoothDeviceProfile(String description, String serviceUuidString, String rxCharUUIDString, String txCharUUIDString, BluetoothTransportType type, String extraCharUUIDString, int packetSize, int bufferSize) {
        this.description = description;
        if (serviceUuidString != null) {
            this.uartUuid = UUID.fromString(serviceUuidString);
        }
        if (rxCharUUIDString != null) {
            this.rxUuid = UUID.fromString(rxCharUUIDString);
        }
        if (txCharUUIDString != null) {
            this.txUuid = UUID.fromString(txCharUUIDString);
        }
        if (extraCharUUIDString != null) {
            this.extraUuid = UUID.fromString(extraCharUUIDString);
        }
        this.type = type;
        this.packetSize = packetSize;
        this.bufferSize = bufferSize;
    }

    /**
     * Returns the first BLE_RAW profile, in declaration order, whose service UUID matches the
     * service's. Returns null if the service has no UUID or nothing matches. The type check runs
     * first, and every BLE_RAW constant has a service UUID, so no null UUID is dereferenced.
     */
    @TargetApi(21)
    public static BluetoothDeviceProfile fromService(BluetoothGattService service) {
        if (service.getUuid() != null) {
            for (BluetoothDeviceProfile profile : values()) {
                if (profile.getType() == BluetoothTransportType.BLE_RAW
                        && TextUtils.equals(service.getUuid().toString(), profile.getUartUuid().toString())) {
                    return profile;
                }
            }
        }
        return null;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public BluetoothTransportType getType() {
        return type;
    }

    public UUID getUartUuid() {
        return uartUuid;
    }

    public UUID getRxUuid() {
        return rxUuid;
    }

    public UUID getExtraUuid() {
        return extraUuid;
    }

    public UUID getTxUuid() {
        return txUuid;
    }

    /**
     * Omits the extra UUID and the two sizes.
     */
    @Override
    public String toString() {
        return "BluetoothService{" + "devices='" + description + '\'' + ", uart='" + uartUuid + '\'' + ", rx='" + rxUuid + '\'' + ", tx='" + txUuid + '\'' + ", type=" + type.getLabel() + '}';
    }
}
