/*
 * Wraps the Project looked up by a clone code, or just a status when there is none.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetProjectByCloneCodeResponse extends ServerResponse {

    private Project project;

    /**
     * Status-only form; project stays null, so getProject returns null.
     */
    public GetProjectByCloneCodeResponse(int id, short status) {
        super(id, status, (byte) 63);
    }

    public GetProjectByCloneCodeResponse(int id, short status, Project project) {
        super(id, status, (byte) 63);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

}
