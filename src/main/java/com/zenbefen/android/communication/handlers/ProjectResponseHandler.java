/*
 * Base handler for project-scoped messages. It replies OK, copies the message body into the
 * response, and tags the response with the action's project id when the action is a
 * ProjectServerAction; subclasses add their side effects on top.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

class ProjectResponseHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        ServerResponse response = new ServerResponse(messageBase.getMessageId(), ServerResponse.OK);
        response.setBody(messageBase.getBody());

        // Other action types, or a null action, leave the project id unset.
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = ((ProjectServerAction) action);
            response.setProjectId(projectServerAction.getProjectId());
        }

        return response;
    }

}
