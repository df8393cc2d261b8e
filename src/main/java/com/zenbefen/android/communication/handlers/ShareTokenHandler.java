/*
 * Wraps the share-token message from the server in a ShareTokenResponse, passing the body through
 * unchanged.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;

/**
 * Handler for ShareToken and RefreshShareToken Action
 *
 */
final class ShareTokenHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        // The project id comes from the related action when it is project-scoped; otherwise the
        // response is built with -1 as its project id.
        int projectId = -1;
        if (action instanceof ProjectServerAction) {
            projectId = ((ProjectServerAction) action).getProjectId();
        }
        ShareTokenResponse response = new ShareTokenResponse(projectId, message.getMessageId(), ServerResponse.OK);
        response.setBody(message.getBody());
        return response;
    }
}
