/*
 * Wraps the Device returned when a device is created; the constructor stores the given reference
 * as is, null included, and getDevice hands back that same object.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;

public class CreateDeviceResponse extends ServerResponse {

    private Device device;

    public CreateDeviceResponse(int id, short status, Device device) {
        super(id, status, (byte) 42);

        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
