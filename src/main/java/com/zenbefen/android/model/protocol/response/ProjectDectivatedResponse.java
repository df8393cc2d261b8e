/*
 * Signals that a project was deactivated, carrying only the project id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ProjectDectivatedResponse extends ServerResponse {

    public ProjectDectivatedResponse(int projectId) {
        // Message id 0 and the two-argument ServerResponse constructor, as in
        // ProjectActivatedResponse.
        super(0, ServerResponse.OK);

        setProjectId(projectId);
    }

}
