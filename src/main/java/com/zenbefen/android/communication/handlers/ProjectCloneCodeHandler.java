/*
 * Passes a clone code reply through as received: handle wraps the raw body in an OK
 * ProjectCloneCodeResponse, adding the project id when the action belongs to a project.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ProjectCloneCodeResponse;

final class ProjectCloneCodeHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        ProjectCloneCodeResponse response = new ProjectCloneCodeResponse(message.getMessageId(), ServerResponse.OK);
        response.setBody(message.getBody());
        if (action instanceof ProjectServerAction) {
            response.setProjectId(((ProjectServerAction) action).getProjectId());
        }
        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // A plain response keeps its code but carries neither body nor project id.
        return new ProjectCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }

}
