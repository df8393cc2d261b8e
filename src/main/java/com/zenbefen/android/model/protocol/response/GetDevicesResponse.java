/*
 * Carries the list of devices returned from a device query under a fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.ArrayList;

public class GetDevicesResponse extends ServerResponse {

    private ArrayList<Device> devices;

    public GetDevicesResponse(int id, short status, ArrayList<Device> devices) {
        super(id, status, (byte) 45);

        // The caller's list itself is stored, not a copy, so later changes to that list show
        // through getDevices.
        this.devices = devices;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }
}
