/*
 * Tracks project deletion in the project cache across the round trip. When the delete action is
 * sent, it saves the project's timestamp, and once the server answers OK it removes the project
 * from the cache. The response itself is then built by the energy-refreshing parent.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeleteProjectAction;

final class DeleteProjectHandler extends EnergyResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        if (action instanceof DeleteProjectAction) {
            DeleteProjectAction deleteAction = (DeleteProjectAction) action;
            // A non-OK response leaves the cache entry and its saved timestamp in place.
            if (response.getResponseCode() == ServerResponse.OK) {
                communicationService.projectCache.removeProject(deleteAction.getProjectId());
            }
        }
        return super.handleResponse(response, action, communicationService);
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
        if (action instanceof DeleteProjectAction) {
            DeleteProjectAction deleteAction = (DeleteProjectAction) action;

            int projectId = deleteAction.getProjectId();
            Project project = communicationService.application.getProject(projectId);
            // No timestamp is saved for a project id that the application does not know.
            if (project != null) {
                communicationService.projectCache.saveProjectTimestamp(project);
            }
        }
    }

}
