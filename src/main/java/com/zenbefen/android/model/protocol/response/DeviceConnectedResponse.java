/*
 * Reports that a device has connected, carrying both the project id and the device id next to the
 * message id and status code.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class DeviceConnectedResponse extends ServerResponse {
    private final int projectId;
    private final int deviceId;

    public DeviceConnectedResponse(int msgId, short code, int projectId, int deviceId) {
        super(msgId, code, (byte) 4);
        this.projectId = projectId;
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the project id given to this constructor rather than any project id held by
     * ServerResponse, since the field here shadows the inherited getter.
     */
    @Override
    public int getProjectId() {
        return projectId;
    }

}
