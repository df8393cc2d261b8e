/*
 * Reply holding a project clone code that is read from the inherited body.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class ProjectCloneCodeResponse extends ServerResponse {

    public ProjectCloneCodeResponse(int messageId, short status) {
        // Uses byte 63, the same value as GetProjectByCloneCodeResponse.
        super(messageId, status, (byte) 63);
    }

    /**
     * Returns whatever getBody yields; nothing is stored in this class itself.
     */
    public String getToken() {
        return getBody();
    }

}
