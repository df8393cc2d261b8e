/*
 * Reply holding a share token for a project, read from the inherited body.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class ShareTokenResponse extends ServerResponse {

    /**
     * Note the argument order: the project id comes before the message id, unlike the other
     * responses.
     */
    public ShareTokenResponse(int projectId, int msgId, short status) {
        super(msgId, status, (byte) 30);

        setProjectId(projectId);
    }

    public String getToken() {
        return getBody();
    }

}
