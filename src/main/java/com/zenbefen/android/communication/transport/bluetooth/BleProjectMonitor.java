/*
 * Supplies the Bluetooth-specific hooks for an ActionPoller that BluetoothTransport runs on its
 * executor beside the reader. Polling is allowed only while the transport is connected and the
 * project is active, and only the BLE connection type is offered.
 */
package com.zenbefen.android.communication.transport.bluetooth;

import com.zenbefen.android.communication.transport.ActionPoller;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;

class BleProjectMonitor extends ActionPoller {

    private final ConnectionType[] supportedTypes = new ConnectionType[]{ConnectionType.BLE};

    private final BluetoothTransport transport;

    BleProjectMonitor(BluetoothTransport transport) {
        super(transport);
        this.transport = transport;
    }

    @Override
    protected void onStop() {
        //empty
    }

    @Override
    protected boolean shouldPoll(Project project) {
        // The connected flag is volatile and is cleared by the transport's stop(), so polling
        // halts once the transport stops.
        return transport.connected && project.isActive();
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return supportedTypes;
    }
}
