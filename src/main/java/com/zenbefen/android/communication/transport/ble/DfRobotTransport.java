/*
 * A BLE transport built on a GattManager whose events reach a concurrent set of callbacks through
 * a single fan-out listener. A connect call sets up the manager once, clears the login and polling
 * flags, queues AT setup commands when the device profile is the DFRobot BLELink, starts the GATT
 * connection, and registers a new GattHandler. That handler turns GattManager state codes into
 * status responses, transport start, reconnects or teardown. It also joins incoming packets with
 * any unparsed leftover bytes before handing them to parseAndDispatch.
 */
package com.zenbefen.android.communication.transport.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothDeviceProfile;
import com.zenbefen.android.communication.transport.bluetooth.ble.gatt.GattCallback;
import com.zenbefen.android.communication.transport.bluetooth.ble.gatt.GattManager;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(21)
public class DfRobotTransport extends BluetoothTransport {

    private GattManager gatt;
    private GattHandler currentTransport;
    /**
     * Backed by a ConcurrentHashMap, so callbacks can be added or removed while an event is being
     * fanned out, without a ConcurrentModificationException.
     */
    private Set<GattCallback> listeners = Collections.newSetFromMap(new ConcurrentHashMap<GattCallback, Boolean>());

    /**
     * Guards the one-time GattManager setup in connect; teardown clears it after gatt.close(), so
     * the next connect sets the manager up again.
     */
    private boolean initialized;

    /**
     * The single callback given to GattManager; it passes each event on to every callback in
     * listeners.
     */
    private final GattCallback gattListener = new GattCallback() {
        @Override
        public void onStateChanged(int state) {
            for (GattCallback listener : listeners) {
                listener.onStateChanged(state);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            for (GattCallback listener : listeners) {
                listener.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onWriteComplete(BluetoothGattCharacteristic characteristic) {
            for (GattCallback listener : listeners) {
                listener.onWriteComplete(characteristic);
            }
        }

        @Override
        public void onDataReceived(BluetoothGattCharacteristic characteristic) {
            for (GattCallback listener : listeners) {
                listener.onDataReceived(characteristic);
            }
        }
    };

    public DfRobotTransport(int transportId, CommunicationService layer) {
        super(transportId, layer);
        this.gatt = new GattManager();
    }

    public void addListener(GattCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(GattCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return gatt.getDevice();
    }

    @Override
    protected void connect(Project project, String mac) {
        if (!initialized) {
            gatt.initialize(service);
            gatt.setCallback(gattListener);
            initialized = true;
        }

        // BleOnlyTransport.shouldPoll reads loggedIn, so clearing it here keeps polling off until
        // it is set again for this session.
        loggedIn = false;
        pollingEnabled = false;

        BluetoothDeviceProfile dev = gatt.getDeviceProfile();
        if (dev == BluetoothDeviceProfile.DFROBOT_BLELink) {
            // set the module password and its UART baud rate to 115200
            gatt.enqueueInitCommand("AT\r\n".getBytes());
            // Each AT command goes in as two queued writes, the command prefix and then its
            // CRLF-terminated value, all queued before gatt.connect is called.
            gatt.enqueueInitCommand("AT+PASSWORD=".getBytes());
            gatt.enqueueInitCommand("DFRobot\r\n".getBytes());

            gatt.enqueueInitCommand("AT+CURRUART=".getBytes());
            gatt.enqueueInitCommand("115200\r\n".getBytes());
        }

        gatt.connect(mac);

        // A fresh handler with an empty read buffer and connected set to false is registered for
        // each connect call.
        currentTransport = new GattHandler();
        addListener(currentTransport);
    }

    @Override
    protected void sendResponse(ServerResponse response) {
        // With no listener set, the response is dropped without an error.
        if (listener != null) {
            listener.onServerResponse(getTransportId(), response);
        }
    }

    @Override
    protected void onConnectionStateChanged(boolean tearDown) {
        // resetState runs in both cases. Without tearDown only gatt.reconnect() follows. With
        // tearDown, initialized is cleared, the current handler is detached and the manager is
        // closed.
        resetState();

        if (!tearDown) {
            gatt.reconnect();
        } else {
            initialized = false;
            if (currentTransport != null) {
                removeListener(currentTransport);
            }
            gatt.close();
        }
    }

    @Override
    protected void writeToDevice(byte[] bytes) {
        if (gatt != null) {
            gatt.write(bytes);
        }
    }

    @Override
    protected WriteThread createTransport() {

        BluetoothDeviceProfile bluetoothDeviceProfile = gatt.getDeviceProfile();

        // Fallbacks used when the manager reports no profile. WriteThread takes them as the
        // minimum write interval and the chunk size, so a 45-byte command goes out as chunks of
        // 20, 20 and 5 bytes.
        int bufferSize = 40;
        int packetSize = 20;
        if (bluetoothDeviceProfile != null) {
            bufferSize = bluetoothDeviceProfile.getBufferSize();
            packetSize = bluetoothDeviceProfile.getPacketSize();
        }

        return new DfRobotWriteThread(this, bufferSize, packetSize);
    }

    /**
     * Holds the state of one connection: readBuffer keeps bytes that have not been parsed yet, and
     * connected records whether state 6 has been seen since the last state 2.
     */
    private final class GattHandler implements GattCallback {

        private ByteBuffer readBuffer = ByteBuffer.allocate(0);

        private boolean connected = false;

        @Override
        public void onStateChanged(int state) {
            // state codes as reported by GattManager
            switch (state) {
                // Code 2 clears connected and reports connecting. Code 4 drops the partial data
                // and calls onConnectionStateChanged with !connected, so a link that had reached 6
                // reconnects and one that had not is torn down. Code 6 marks the link connected
                // and starts the transport. Code 7 reports an unknown device and tears down.
                case 2:
                    connected = false;
                    sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECTING));
                    break;
                case 4:
                    readBuffer = ByteBuffer.allocate(0);
                    DfRobotTransport.this.onConnectionStateChanged(!connected);
                    break;
                case 6:
                    connected = true;
                    DfRobotTransport.this.start();
                    break;
                case 7:
                    sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_UNKNOWN_DEVICE));
                    DfRobotTransport.this.onConnectionStateChanged(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onWriteComplete(BluetoothGattCharacteristic characteristic) {
            ((DfRobotWriteThread) poller).pause();
        }

        @Override
        public void onDataReceived(BluetoothGattCharacteristic characteristic) {
            byte[] bytes = characteristic.getValue();

            // array() returns the whole backing array and ignores the position, so the buffer
            // stored from parseAndDispatch is treated as holding exactly the unparsed tail.
            byte[] oldBuffer = readBuffer.array();
            // A local that shadows the field; the field changes only when parseAndDispatch
            // returns.
            ByteBuffer readBuffer;

            if (oldBuffer.length == 0) {
                readBuffer = ByteBuffer.wrap(bytes);
            } else {
                // Example: a 3-byte leftover plus a 20-byte packet gives a 23-byte buffer, rewound
                // to position 0 so parsing starts at the oldest byte.
                readBuffer = ByteBuffer.allocate(oldBuffer.length + bytes.length);
                readBuffer.put(oldBuffer).put(bytes);
                ((Buffer) readBuffer).position(0);
            }

            // If parsing throws IOException, the field keeps its earlier tail and the bytes of
            // this packet are not kept.
            try {
                this.readBuffer = DfRobotTransport.this.parseAndDispatch(readBuffer);
            } catch (IOException ignore) {
            }
        }

    }

}
