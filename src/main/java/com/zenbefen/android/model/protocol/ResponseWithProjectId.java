/*
 * Response that also carries the id of the project it concerns.
 */
package com.zenbefen.android.model.protocol;

public class ResponseWithProjectId extends Response {

    /**
     * Set once in the constructor and never changed, unlike nothing else in the base class.
     */
    private final int projectId;

    public ResponseWithProjectId(int messageId, short responseCode, int projectId) {
        super(messageId, responseCode);
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }

}
