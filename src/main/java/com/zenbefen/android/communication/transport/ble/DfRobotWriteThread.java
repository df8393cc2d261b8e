/*
 * A write thread whose paused flag, set before each write and by pause(), drives the base loop's
 * minimum-interval wait.
 */
package com.zenbefen.android.communication.transport.ble;

final class DfRobotWriteThread extends WriteThread {

    private volatile boolean paused = false;

    DfRobotWriteThread(DfRobotTransport transport, int bufferSize, int packetSize) {
        super(transport, bufferSize, packetSize);
    }

    @Override
    protected boolean shouldWait() {
        return paused;
    }

    @Override
    protected void beforeWrite() {
        paused = true;
    }

    void pause() {
        paused = true;
    }

}
