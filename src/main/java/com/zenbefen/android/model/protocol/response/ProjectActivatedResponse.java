/*
 * Signals that a project was activated; only the project id matters here.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ProjectActivatedResponse extends ServerResponse {

    public ProjectActivatedResponse(int projectId) {
        // Uses message id 0 and the two-argument ServerResponse constructor, with no type byte.
        super(0, ServerResponse.OK);

        setProjectId(projectId);
    }

}
