/*
 * Reply whose token is read from the inherited body; the type byte defaults but can be overridden.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class TokenResponse extends ServerResponse {

    public TokenResponse(int messageId, short status) {
        // Default type byte 5, used when the caller gives none.
        this(messageId, status, (byte) 5);
    }

    /**
     * Lets other reply kinds reuse this class by passing their own type byte.
     */
    public TokenResponse(int messageId, short status, byte type) {
        super(messageId, status, type);
    }

    public String getToken() {
        return getBody();
    }

}
