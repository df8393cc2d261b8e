/*
 * An action poller tied to a Bluetooth transport that reports BLE as its single connection type
 * and polls only while that transport is logged in and the project is active.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.communication.transport.ActionPoller;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;

class BleOnlyTransport extends ActionPoller {

    private final ConnectionType[] supportedTypes = new ConnectionType[] { ConnectionType.BLE };

    /**
     * Kept as its own field because shouldPoll reads the loggedIn flag that BluetoothTransport
     * declares.
     */
    private BluetoothTransport bluetoothTransport;

    BleOnlyTransport(BluetoothTransport transport) {
        super(transport);
        this.bluetoothTransport = transport;
    }

    @Override
    protected void onStop() {

    }

    /**
     * Polls only while the transport is logged in and the project is active.
     *
     * @param project
     */
    @Override
    protected boolean shouldPoll(Project project) {
        return bluetoothTransport.loggedIn && project.isActive();
    }

    @Override
    public ConnectionType[] getConnectionTypes() {
        // Every call returns this same array instance, so callers share it.
        return supportedTypes;
    }

}
