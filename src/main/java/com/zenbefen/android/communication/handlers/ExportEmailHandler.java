/*
 * Turns both server messages and action replies for the export-by-email command into
 * SendExportViaEmailResponse objects.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SendExportViaEmailResponse;

final class ExportEmailHandler extends ActionHandlerFactory.ServerActionHandler {

   @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        // A pushed message always counts as OK, and its body is passed through unchanged.
        ServerResponse response = new SendExportViaEmailResponse(message.getMessageId(), ServerResponse.OK);
        response.setBody(message.getBody());
        return response;
    }

    /**
     * Overrides the base mapping so the reply keeps the server's code in this typed response,
     * without the base class's project id step.
     */
    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        return new SendExportViaEmailResponse(response.getMessageId(), response.getResponseCode());
    }

}
