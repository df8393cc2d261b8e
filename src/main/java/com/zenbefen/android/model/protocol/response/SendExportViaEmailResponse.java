/*
 * Reply to a request to send an export by email, carrying only the message id and status under a
 * fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class SendExportViaEmailResponse extends ServerResponse {

    public SendExportViaEmailResponse(int messageId, short status) {
        super(messageId, status, (byte) 59);
    }

}
