/*
 * Builds responses for project actions and follows each server response with a GetEnergyAction.
 * handle echoes the message body with status OK and the project id. handleResponse builds the
 * action's own response type, prepares the widgets of the affected project and then sends the
 * energy request.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;

class GetEnergyHandler extends ProjectHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        // handle copies the body through unchanged and sets the project id only for project-scoped
        // actions, in the same way as ProjectResponseHandler.
        ServerResponse response = new ServerResponse(messageBase.getMessageId(), ServerResponse.OK);
        response.setBody(messageBase.getBody());

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = ((ProjectServerAction) action);
            response.setProjectId(projectServerAction.getProjectId());
        }

        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // The response class is chosen from the action through Action.getServerResponse and
        // carries the server's message id and code.
        ServerResponse serverResponse = Action.getServerResponse(action,
                response.getMessageId(), response.getResponseCode());

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;
            int projectId = projectServerAction.getProjectId();
            serverResponse.setProjectId(projectId);

            Project project = communicationService.application.getProject(projectId);
            // prepareWidgets runs only for a project known locally, and it runs whether or not the
            // response code is OK.
            if (project != null) {
                prepareWidgets(communicationService, project);
            }
        }

        // The energy request is sent for every response, including non-project actions and
        // failures, before the response is returned.
        communicationService.sendAction(new GetEnergyAction());
        return serverResponse;
    }
}
