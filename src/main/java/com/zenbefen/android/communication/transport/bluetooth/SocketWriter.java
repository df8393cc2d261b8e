/*
 * Drains the transport's sendQueue onto a Bluetooth socket's output stream until running goes
 * false. Each action gets the next id from a counter starting at 1 and is recorded in
 * pendingActions before its bytes are written, so replies can be matched. Responses are written as
 * they are. An IOException hands control to onConnectionLost, and the stream is closed on exit.
 */
package com.zenbefen.android.communication.transport.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

final class SocketWriter implements Runnable {

    private final BluetoothTransport transport;
    private final BluetoothSocket socket;
    private final AtomicInteger nextId;

    SocketWriter(BluetoothTransport transport, BluetoothSocket socket) {
        this.transport = transport;
        this.socket = socket;
        this.nextId = new AtomicInteger(1);
    }

    @Override
    public void run() {
        OutputStream os = null;

        try {
            os = socket.getOutputStream();
            while (transport.running) {
                Object obj;
                try {
                    // take() blocks. An interrupt is swallowed and the loop rechecks running, so
                    // shutdownNow ends the loop only once running is false.
                    obj = transport.sendQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }

                byte[] bytes = null;

                if (obj instanceof ServerAction) {
                    ServerAction action = (ServerAction) obj;
                    // Ids are assigned at dequeue time, so they follow the actual send order. The
                    // action is recorded before writing so a fast reply can find it.
                    action.setId(nextId.getAndIncrement());
                    transport.pendingActions.add(action);

                    bytes = action.getBytes();

                    // Bytes 0 to 2 are kept and bytes 3 to 4 become the new body length,
                    // big-endian. For example, the 5-byte body "12\0ab" becomes "ab" with length
                    // 2, 7 bytes in all. With no NUL, indexOf returns -1 and the whole body is
                    // kept.
                    if (action instanceof ProjectServerAction && bytes.length > 5) {
                        //drop the body up to the first NUL and rebuild the header with the new length

                        String data = new String(bytes, 5, bytes.length - 5);

                        String stripped = data.substring(data.indexOf('\0') + 1);

                        byte[] strippedBytes = stripped.getBytes();

                        ByteBuffer sb = ByteBuffer.allocate(5 + strippedBytes.length);
                        sb.put(bytes, 0, 3);
                        sb.putShort((short) strippedBytes.length);
                        sb.put(strippedBytes);

                        bytes = sb.array();
                    }
                } else if (obj instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) obj;
                    bytes = response.getBytes();
                }

                // Queue items of any other type are taken and skipped.
                if (bytes != null) {
                    os.write(bytes);
                }
            }
        } catch (IOException e) {
            AppLog.logError("SocketWriter", "Error getting output stream for ssl socket.", e);
            transport.onConnectionLost();
        } catch (Exception e) {
            AppLog.logError("SocketWriter", "Error writing socket.", e);
        } finally {
            StreamUtils.closeQuietly(os);
        }
    }
}
