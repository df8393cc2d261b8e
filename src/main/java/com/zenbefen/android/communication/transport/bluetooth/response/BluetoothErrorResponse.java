/*
 * A ServerResponse with the fixed -200 code and a caller-chosen response id, carrying a text
 * message.
 */
package com.zenbefen.android.communication.transport.bluetooth.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class BluetoothErrorResponse extends ServerResponse {

    private String message;

    public BluetoothErrorResponse(short responseId, String message) {
        super(-200, responseId);
        this.message = message;
    }
}
