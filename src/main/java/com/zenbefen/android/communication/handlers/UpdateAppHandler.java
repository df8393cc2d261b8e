/*
 * Produces UpdateAppResponse objects that carry only a message id and a status. handle always
 * answers OK without reading the body or the action, and handleResponse passes the server's
 * response code through unchanged.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.UpdateAppResponse;

class UpdateAppHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        // Nothing from the message body is applied to local state here.
        return new UpdateAppResponse(messageBase.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        return new UpdateAppResponse(response.getMessageId(), response.getResponseCode());
    }

}
