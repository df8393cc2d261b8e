/*
 * A Bluetooth transport that talks to a LightBlue Bean board through the Bean SDK's serial
 * messages. connect first checks that the project holds a device whose model name starts with
 * "LightBlue Bean", then builds a Bean from the adapter's remote device for the MAC address and
 * connects it with one shared listener. That listener starts the transport once connected, reports
 * failures and disconnects as status responses, and joins serial chunks with any unparsed bytes
 * before calling parseAndDispatch. Writes go through sendSerialMessage on a write thread sized for
 * the LIGHTBLUE_BEAN profile.
 */
package com.zenbefen.android.communication.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.punchthrough.bean.sdk.Bean;
import com.punchthrough.bean.sdk.BeanListener;
import com.punchthrough.bean.sdk.message.BeanError;
import com.punchthrough.bean.sdk.message.ScratchBank;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LightBlueBeanTransport extends BluetoothTransport {

    /**
     * Null before a successful connect and after teardown; writeToDevice and getBluetoothDevice
     * both handle the null case.
     */
    private Bean connection;

    public LightBlueBeanTransport(int transportId, CommunicationService layer) {
        super(transportId, layer);
    }

    /**
     * This one listener instance is passed to every connect call, so its readBuffer is shared by
     * every connection this transport makes.
     */
    private final BeanListener callback = new BeanListener() {

        private ByteBuffer readBuffer = ByteBuffer.allocate(0);

        @Override
        public void onError(BeanError bleFailure) {
        }

        @Override
        public void onConnectionFailed() {
            // Both a failed connection and a disconnect only report BLUETOOTH_DISCONNECTED;
            // neither one calls onConnectionStateChanged.
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_DISCONNECTED));
        }

        @Override
        public void onSerialMessageReceived(byte[] bytes) {
            // Same joining as on the GATT side: with no leftover the packet is wrapped directly,
            // otherwise leftover plus packet are copied into a new buffer rewound to 0. For
            // example, 5 leftover bytes and 12 new bytes give 17 bytes.
            byte[] oldBuffer = readBuffer.array();
            ByteBuffer readBuffer;

            if (oldBuffer.length == 0) {
                readBuffer = ByteBuffer.wrap(bytes);
            } else {
                readBuffer = ByteBuffer.allocate(oldBuffer.length + bytes.length);
                readBuffer.put(oldBuffer).put(bytes);
                ((Buffer) readBuffer).position(0);
            }

            try {
                // The returned buffer becomes the leftover for the next message; on IOException
                // the old leftover stays and this message's bytes are not kept.
                this.readBuffer = parseAndDispatch(readBuffer);
            } catch (IOException ignore) {
            }
        }

        @Override
        public void onScratchValueChanged(ScratchBank bleCharacteristic, byte[] bytes) {
        }

        @Override
        public void onReadRemoteRssi(int i) {
        }

        @Override
        public void onConnected() {
            LightBlueBeanTransport.this.start();
        }

        @Override
        public void onDisconnected() {
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_DISCONNECTED));
        }
    };


    @Override
    protected WriteThread createTransport() {
        return new LightBlueBeanWriteThread(this);
    }

    /**
     * Scans the devices in order and returns true at the first model name starting with "LightBlue
     * Bean". Devices with a null model are logged and skipped, and an empty device list gives
     * false.
     */
    public static boolean hasLightBlueBean(Project project) {
        boolean hasBoard = false;
        for (Device device : project.getDevices()) {
            HardwareModel boardType = device.getModel();
            if (boardType == null) {
                AppLog.logError("LightBlueBeanTransport", "model null", new NullPointerException());
                continue;
            }

            String name = boardType.getName();
            if (name.startsWith("LightBlue Bean")) {
                hasBoard = true;
                break;
            }
        }
        return hasBoard;
    }

    /**
     * Like hasLightBlueBean, but only the device with the matching id can match. The null-model
     * check comes before the id check, so a device with a null model is logged whatever its id.
     */
    public static boolean hasLightBlueBeanWithId(Project project, int deviceId) {
        boolean hasBoard = false;
        for (Device device : project.getDevices()) {
            HardwareModel boardType = device.getModel();
            if (boardType == null) {
                AppLog.logError("LightBlueBeanTransport", "model null", new NullPointerException());
                continue;
            }

            if (device.getId() == deviceId) {
                String name = boardType.getName();
                if (name.startsWith("LightBlue Bean")) {
                    hasBoard = true;
                    break;
                }
            }
        }
        return hasBoard;
    }

    @Override
    protected void connect(Project project, String mac) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!hasLightBlueBean(project)) {
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_UNKNOWN_DEVICE));
        } else {
            // Android's getRemoteDevice throws IllegalArgumentException for a malformed MAC
            // string.
            BluetoothDevice btDevice = btAdapter.getRemoteDevice(mac);
            connection = new Bean(btDevice);
            connection.connect(service.getBaseContext(), callback);

            // Reported after the connect call returns; success or failure arrives later through
            // the callback.
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECTING));
        }
    }

    /**
     * The current connection is always closed first. When tearDown is false, the same object
     * reconnects with the same callback. Otherwise it is dropped.
     */
    @Override
    protected void onConnectionStateChanged(boolean tearDown) {
        if (connection != null) {
            connection.disconnect();
        }

        resetState();

        if (!tearDown) {
            if (connection != null) {
                connection.connect(service.getBaseContext(), callback);
            }
        } else {
            connection = null;
        }
    }

    @Override
    protected void writeToDevice(byte[] bytes) {
        if (connection != null) {
            connection.sendSerialMessage(bytes);
        }
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return connection != null ? connection.getDevice() : null;
    }

    @Override
    protected int getLoginDelay() {
        return 1000;
    }

    @Override
    protected int getAuthTimeout() {
        return 15000;
    }

}
