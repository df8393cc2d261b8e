/*
 * A Runnable that takes items one at a time from the transport's outgoing queue, turns them into
 * bytes and sends them through writeToDevice in chunks of at most chunkSize. Each ServerAction
 * gets the next id and goes into actionStore before it is serialized; a ServerResponse is just
 * serialized. When shouldWait() holds, writes are spaced at least minIntervalMs apart. Subclasses
 * change the pacing through shouldWait and beforeWrite. The loop checks running only between
 * iterations and can stay blocked in take() until an item arrives.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WriteThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(WriteThread.class);

    /**
     * Ids start at 1 and rise by one for each ServerAction sent by this thread instance.
     */
    private AtomicInteger nextActionId = new AtomicInteger(1);
    /**
     * pendingBytes and offset keep a message that is partly written across loop iterations, so its
     * remaining chunks go out before the next queue item is taken.
     */
    private byte[] pendingBytes;
    private int offset = 0;
    private long lastWriteTime = 0;

    private final int minIntervalMs;
    private final int chunkSize;
    private BluetoothTransport transport;
    private boolean running;

    WriteThread(BluetoothTransport transport, int minIntervalMs, int chunkSize) {
        this.minIntervalMs = minIntervalMs;
        this.chunkSize = chunkSize;
        this.transport = transport;
        running = true;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    protected boolean shouldWait() {
        return true;
    }

    protected void beforeWrite() {
    }

    @Override
    public void run() {
        while (running) {

            // A busy wait: with minIntervalMs 40 and shouldWait() true, the loop yields until 40
            // ms have passed since the last write. When shouldWait() is false, the interval is
            // ignored.
            if (System.currentTimeMillis() - lastWriteTime < minIntervalMs && shouldWait()) {
                Thread.yield();
                continue;
            }

            if (pendingBytes == null) {
                Object action;
                try {
                    // Blocks until an item arrives. An interrupt restarts the loop, which checks
                    // running again.
                    action = transport.outgoing.take();
                } catch (InterruptedException e) {
                    continue;
                }

                byte[] cmdBytes = null;
                if (action instanceof ServerAction) {
                    ServerAction serverAction = (ServerAction) action;
                    serverAction.setId(nextActionId.getAndIncrement());
                    transport.actionStore.add(serverAction);

                    cmdBytes = serverAction.getBytes();
                    // drop the body part up to the first zero byte and rebuild the header with a two-byte length
                    if (action instanceof ProjectServerAction && cmdBytes.length > 5) {
                        byte[] projBytes;
                        // Decodes bytes 5 onward with the platform charset and keeps the text
                        // after the first '\0'; with no '\0' the index is -1, so the whole body is
                        // kept. Example: body "ab\0xyz" becomes "xyz", and the result is the first
                        // 3 header bytes, a big-endian short of 3, then "xyz", 8 bytes in all.
                        String flatBody = new String(cmdBytes, 5, cmdBytes.length - 5);
                        projBytes = flatBody.substring(flatBody.indexOf('\0') + 1).getBytes();

                        ByteBuffer buffer = ByteBuffer.allocate(projBytes.length + 5);
                        buffer.put(cmdBytes, 0, 3);
                        buffer.putShort((short) projBytes.length);
                        buffer.put(projBytes);

                        cmdBytes = buffer.array();
                    }
                } else if (action instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) action;
                    cmdBytes = response.getBytes();
                }

                log.debug("to write: {}", action);

                // Any object that is neither a ServerAction nor a ServerResponse leaves this null,
                // so nothing is written and the next item is taken.
                pendingBytes = cmdBytes;
            }

            if (pendingBytes != null) {
                beforeWrite();

                // Example: a 45-byte message with chunkSize 20 goes out as 20, 20 and 5 bytes over
                // three iterations, with the interval check run before each chunk; offset resets
                // to 0 once the last chunk is sent. A message of chunkSize bytes or fewer is
                // written in one call.
                if (pendingBytes.length > chunkSize) {
                    int chunkLength = Math.min(pendingBytes.length - offset, chunkSize);
                    byte[] chunk = new byte[chunkLength];
                    System.arraycopy(pendingBytes, offset, chunk, 0, chunkLength);

                    offset += chunkLength;
                    if (offset >= pendingBytes.length) {
                        pendingBytes = null;
                        offset = 0;
                    }

                    log.debug("write: {}", chunk);
                    transport.writeToDevice(chunk);
                } else {
                    log.debug("write: {}", pendingBytes);
                    transport.writeToDevice(pendingBytes);

                    pendingBytes = null;
                }

                // Set after each chunk or whole-message write, which gives the next iteration's
                // interval check its start time.
                lastWriteTime = System.currentTimeMillis();
            }

        }

    }

}
