/*
 * Wraps the Project found for a token, or just a status when no project came back.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetProjectByTokenResponse extends ServerResponse {

    private Project project;

    /**
     * Status-only form; project is left null.
     */
    public GetProjectByTokenResponse(int id, short status) {
        super(id, status, (byte) 58);
    }

    public GetProjectByTokenResponse(int id, short status, Project project) {
        super(id, status, (byte) 58);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

}
