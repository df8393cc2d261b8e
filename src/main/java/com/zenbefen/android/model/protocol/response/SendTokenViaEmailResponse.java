/*
 * Reply to sending a token by email, which may also name a device id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class SendTokenViaEmailResponse extends ServerResponse {

    /**
     * Set to -1 when the status-only constructor is used, so that value marks a missing device id.
     */
    private int deviceId = -1;

    public SendTokenViaEmailResponse(int messageId, short status) {
        super(messageId, status, (byte) 13);
    }

    public SendTokenViaEmailResponse(int messageId, short status, int deviceId) {
        super(messageId, status, (byte) 13);

        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

}
