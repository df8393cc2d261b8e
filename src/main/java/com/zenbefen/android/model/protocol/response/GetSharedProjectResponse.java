/*
 * Carries a shared project and the token it was shared under, or an error code with that token.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetSharedProjectResponse extends ServerResponse {

    private Project project;
    private final String token;

    /**
     * Success form: the status is always OK and the project is set.
     */
    public GetSharedProjectResponse(int id, Project project, String token) {
        super(id, ServerResponse.OK, (byte) 29);
        this.project = project;
        this.token = token;
    }

    /**
     * Status form: the token is still kept but project stays null, so callers can tie the failure
     * back to the token they sent.
     */
    public GetSharedProjectResponse(int id, short code, String token) {
        super(id, code, (byte) 29);
        this.token = token;
    }

    public Project getProject() {
        return project;
    }

    public String getToken() {
        return token;
    }

}
