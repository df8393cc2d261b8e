/*
 * Reply to an app update, carrying only the message id and status under a fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class UpdateAppResponse extends ServerResponse {

    public UpdateAppResponse(int id, short status) {
        super(id, status, (byte) 56);
    }

}
