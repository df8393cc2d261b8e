/*
 * Runs on the transport's pool beside the writer, waking every 10 seconds while the transport's
 * running flag holds, and queues a PingAction through send once more than 30 seconds have passed
 * since the last one, but only while isRunning reports true.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.model.protocol.action.user.PingAction;

class PingTask implements Runnable {

    private long lastPingTime;
    private SocketTransport transport;

    PingTask(SocketTransport transport) {
        this.transport = transport;
        this.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (transport.running) {
            if (transport.isRunning()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPingTime > 30000L) {
                    transport.send(new PingAction());
                    lastPingTime = currentTime;
                }
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
        }

        this.transport = null;
    }

}
