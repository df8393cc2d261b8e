/*
 * Holds the QR code string sent back with a token assignment, together with the id and status
 * passed to ServerResponse under a fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class AssignTokenResponse extends ServerResponse {

    private final String qrCode;

    public AssignTokenResponse(int id, short status, String qrCode) {
        super(id, status, (byte) 39);
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }
}
