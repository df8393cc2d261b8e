/*
 * Wraps the Device returned after a device update; the reference is stored as given and returned
 * by getDevice.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;

public class UpdateDeviceResponse extends ServerResponse {

    private Device device;

    public UpdateDeviceResponse(int id, short status, Device device) {
        super(id, status, (byte) 43);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

}
