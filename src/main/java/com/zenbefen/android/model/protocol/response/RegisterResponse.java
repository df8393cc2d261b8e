/*
 * Reply to a registration that holds only the message id and status, under a fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class RegisterResponse extends ServerResponse {

    public RegisterResponse(int messageId, short status) {
        super(messageId, status, (byte) 1);
    }

}
