/*
 * Carries the list of projects loaded for a profile, or only a status.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.List;

public final class LoadProfileResponse extends ServerResponse {

    private List<Project> projects;

    /**
     * Status-only form; projects stays null, not an empty list, so getProjects returns null.
     */
    public LoadProfileResponse(int messageId, short status) {
        super(messageId, status, (byte) 24);
    }

    public LoadProfileResponse(int messageId, short status, List<Project> projects) {
        super(messageId, status, (byte) 24);

        // Keeps the caller's list itself, not a copy.
        this.projects = projects;
    }

    public List<Project> getProjects() {
        return projects;
    }

}
