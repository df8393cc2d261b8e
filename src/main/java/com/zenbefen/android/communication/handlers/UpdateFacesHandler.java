/*
 * Builds replies to a faces-update request using the literal byte 51, tagged with the project id
 * when the action is an UpdateFacesAction. A successful server response also causes a
 * LoadProfileAction to be sent.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.app.UpdateFacesAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;

class UpdateFacesHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        // handle always reports OK and, unlike several handlers here, does not copy the message
        // body.
        ServerResponse response = new ServerResponse(messageBase.getMessageId(),
                ServerResponse.OK, (byte) 51);
        if (action instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) action;
            response.setProjectId(updateFacesAction.getProjectId());
        }
        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse = new ServerResponse(
                response.getMessageId(),
                response.getResponseCode(),
                (byte) 51);

        if (action instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) action;
            serverResponse.setProjectId(updateFacesAction.getProjectId());
        }

        // Only an OK code sends LoadProfileAction; a failure returns the response without it. The
        // action is sent before the response is returned.
        if (response.getResponseCode() == ServerResponse.OK) {
            communicationService.sendAction(new LoadProfileAction());
        }

        return serverResponse;
    }
}
