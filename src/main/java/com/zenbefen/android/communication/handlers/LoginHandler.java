/*
 * Notifies the service of a successful login, either when the server pushes a login message or
 * when it replies OK to a login action.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;

/**
 * Handler for Login Action
 *
 */
final class LoginHandler extends ActionHandlerFactory.ServerActionHandler {


    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        // A pushed login message is treated as success unconditionally.
        LoginResponse response = new LoginResponse(message.getMessageId(), ServerResponse.OK);

        service.onLoggedIn();

        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        // Non-OK replies skip the login callback but still produce the usual response through the
        // base class.
        if (response.getResponseCode() == ServerResponse.OK) {
            service.onLoggedIn();
        }

        return super.handleResponse(response, action, service);
    }
}
