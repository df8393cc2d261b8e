/*
 * Builds replies to a request to email a device token. Both methods return a
 * SendTokenViaEmailResponse with the device id and project id when the action is a
 * SendTokenViaEmailAction, and a plain ServerResponse otherwise. handle always reports OK and
 * copies the message body, while handleResponse keeps the server's code and sets no body.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.SendTokenViaEmailAction;
import com.zenbefen.android.model.protocol.response.SendTokenViaEmailResponse;

final class SendTokenViaEmailHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        ServerResponse response;
        // The type check decides the response class, so a device id appears only when the action
        // carried one.
        if (action instanceof SendTokenViaEmailAction) {
            SendTokenViaEmailAction sendTokenViaEmailAction = (SendTokenViaEmailAction) action;
            response = new SendTokenViaEmailResponse(messageBase.getMessageId(), ServerResponse.OK, sendTokenViaEmailAction.getDeviceId());
            response.setProjectId(sendTokenViaEmailAction.getProjectId());
        } else {
            response = new ServerResponse(messageBase.getMessageId(), ServerResponse.OK);
        }
        // The message body is set on the response in both branches.
        response.setBody(messageBase.getBody());
        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse;
        if (action instanceof SendTokenViaEmailAction) {
            SendTokenViaEmailAction sendTokenViaEmailAction = (SendTokenViaEmailAction) action;
            serverResponse = new SendTokenViaEmailResponse(response.getMessageId(), response.getResponseCode(), sendTokenViaEmailAction.getDeviceId());
            serverResponse.setProjectId(sendTokenViaEmailAction.getProjectId());
        } else {
            // The fallback keeps only the message id and response code, with no project id.
            serverResponse = new ServerResponse(response.getMessageId(), response.getResponseCode());
        }
        return serverResponse;
    }

}
