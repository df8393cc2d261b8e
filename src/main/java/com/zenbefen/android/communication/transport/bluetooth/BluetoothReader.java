/*
 * Runs on its own thread to open an RFCOMM connection to a Bluetooth device by address and service
 * UUID, then reads framed messages until the owning BluetoothTransport stops running or the stream
 * ends. Once connected it hands the socket to the transport's writer, sets the transport's
 * connected flag and polls for 5-byte headers; readMessage parses each header, reads any payload
 * and passes the result to the transport as a response or a message. Failures are reported through
 * the transport's ResponseListener, keyed by the transport id. Every exit after the device lookup
 * closes the stream and socket and calls onConnectionLost.
 */
package com.zenbefen.android.communication.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.utils.DecompressUtils;
import com.zenbefen.android.utils.StreamUtils;
import com.zenbefen.android.utils.BufferUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLException;

final class BluetoothReader implements Runnable {
    /**
     * Transport id taken at construction; every listener callback in run is keyed by it.
     */
    private final int requestId;
    /**
     * Target id from the transport, paired with the project id to address hardware messages.
     */
    private final int deviceId;
    private final String address;
    private final UUID serviceUuid;
    private BluetoothTransport connection;
    /**
     * Written by run, and replaced if the first connect attempt fails; the closer from
     * createSocketCloser reads it when it runs.
     */
    private BluetoothSocket socket;

    BluetoothReader(BluetoothTransport connection, String address, UUID serviceUuid) {
        this.connection = connection;
        this.requestId = connection.getTransportId();
        this.deviceId = connection.getTargetId();
        this.address = address;
        this.serviceUuid = serviceUuid;
    }

    /**
     * Parses one header made of a command byte, a message id read by BufferUtils and a 16-bit
     * length. Command 0 is a response with no payload, except when length is 0x12, in which case a
     * 4-byte device id follows. Any other command carries length bytes of payload, which are read
     * fully (blocking) and dispatched by command.
     */
    private void readMessage(ByteBuffer header, DataInputStream inputStream) throws IOException {
        byte cmd = header.get();
        int messageId = BufferUtils.readMessageId(header);
        short length = header.getShort();
        if (cmd == 0) {
            if (length == 0x12) {
                // This local deviceId shadows the field; it is the value sent by the peer.
                int deviceId = inputStream.readInt();
                connection.forwardResponse(cmd, new ResponseWithProjectId(messageId, length, deviceId));
            } else {
                connection.forwardResponse(cmd, new Response(messageId, length));
            }
        } else {
            // The mask treats length as unsigned, so 0xFFFF gives a 65535-byte buffer instead of a
            // negative size.
            byte[] data = new byte[length & 0xFFFF];
            inputStream.readFully(data);
            switch (cmd) {
                case 11:
                case 24:
                case 60:
                    // Commands 11, 24 and 60 carry compressed binary payloads, which are inflated
                    // before being handed on.
                    connection.handleMessage(cmd, new BinaryMessageBase(cmd, messageId, DecompressUtils.inflate(data)));
                    break;
                case 19:
                    // Payload is prefixed with the project and this reader's device before
                    // verification; messages failing the check are silently dropped.
                    String msg = HardwareMessage.create(HardwareMessage.createTargetPair(connection.getProjectId(), deviceId), new String(data));
                    if (HardwareMessage.verify(msg,4)) {
                        connection.handleMessage(cmd, new MessageBase(cmd, messageId, msg));
                    }
                    break;
                // Same wrapping as command 19, but checked with the one-argument verify overload.
                case 20:
                case 25:
                    msg = HardwareMessage.create(HardwareMessage.createTargetPair(connection.getProjectId(), deviceId), new String(data));
                    if (HardwareMessage.verify(msg)) {
                        connection.handleMessage(cmd, new MessageBase(cmd, messageId, msg));
                    }
                    break;
                default:
                    // Any other command is passed on as text decoded with the platform default
                    // charset.
                    connection.handleMessage(cmd, new MessageBase(cmd, messageId, new String(data)));
                    break;
            }
        }
    }

    /**
     * Returns a task that closes whichever socket the field holds at the moment it runs, so
     * another thread can end the connection.
     */
    Runnable createSocketCloser() {
        return new Runnable() {
            @Override
            public void run() {
                StreamUtils.close(socket);
            }
        };
    }

    @Override
    public void run() {
        ResponseListener responseListener = connection.getListener();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);

        // With no device there is no socket, so the failure is reported with code 1001 and
        // onConnectionLost is not called.
        if (device == null) {
            responseListener.onServerResponse(requestId, new ServerResponse(-200, (short) 1001));
            return;
        }

        DataInputStream inputStream = null;
        boolean connectionProblem = false;
        boolean streamEnded = false;
        try {
            socket = device.createRfcommSocketToServiceRecord(serviceUuid);
            try {
                socket.connect();
            } catch (IOException ioe) {
                AppLog.logError("BluetoothReader", "connect", ioe);
                // Fall back to an RFCOMM socket on channel 1, created through reflection
                try {
                    socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);
                } catch (Exception ex1) {
                    AppLog.logError("BluetoothReader", "connect reflexion", ex1);
                    // The rethrown error reaches the generic catch below, which only logs it, so
                    // no error response is sent on this path.
                    throw ex1;
                }
                socket.connect();
            }
            // The writer gets the connected socket before reading starts.
            connection.startWriter(socket);
            inputStream = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[5];
            connection.connected = true;
            int bytesRead = 0;
            while (connection.running) {
                // Polling available() keeps header reads from blocking, so the running flag is
                // rechecked about every 10 ms while the line is idle.
                if (inputStream.available() <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Interruption does not stop reading; only the running flag does
                    }
                    continue;
                }

                // Reads into the rest of the header, and partial reads add up: for example 3 bytes
                // and then 2 bytes reach 5, which triggers parsing and resets bytesRead to 0.
                int read = inputStream.read(header, bytesRead, 5 - bytesRead);
                if (read == -1) {
                    break;
                }

                if (bytesRead + read == 5) {
                    readMessage(ByteBuffer.wrap(header), inputStream);
                    bytesRead = 0;
                } else {
                    bytesRead += read;
                }
            }
            // Reached on end of stream or when running turns false; the finally block reports
            // BLUETOOTH_CLOSED only if the transport is still running.
            streamEnded = true;
        } catch (SSLException e) {
            e.printStackTrace();
            if (e.getMessage() != null && (e.getMessage().contains("Broken pipe") || e.getMessage().contains("Connection timed out"))) {
                AppLog.logError("BluetoothReader", "BT Socket connection problem.", e);
            } else {
                AppLog.logError("BluetoothReader", "Error working with reading ssl socket.", e);
            }

            if (connection.running) {
                responseListener.onServerResponse(requestId, new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
            }
        } catch (IOException e) {
            AppLog.logError("BluetoothReader", "BT Socket reading exception.", e);
            // A timeout is reported from the finally block as BLUETOOTH_CONNECT_TIMEOUT; any other
            // I/O error is reported here at once.
            connectionProblem = e instanceof SocketTimeoutException;
            if (!connectionProblem && connection.running) {
                responseListener.onServerResponse(requestId, new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
            }
        } catch (Exception e) {
            AppLog.logError("BluetoothReader", "BT Socket reading exception.", e);
        } finally {
            StreamUtils.close(inputStream);
            StreamUtils.close(socket);
            if (connection.running) {
                if (streamEnded) {
                    responseListener.onServerResponse(requestId, new ServerResponse(-200, ServerResponse.BLUETOOTH_CLOSED));
                } else if (connectionProblem) {
                    responseListener.onServerResponse(requestId, new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECT_TIMEOUT));
                }
            }
            // Called on every path past the device check, including after a requested stop.
            connection.onConnectionLost();
        }

        // Drops the transport reference once the thread's work is finished.
        connection = null;
    }
}
