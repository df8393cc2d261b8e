/*
 * Answers a register message with an OK RegisterResponse under the incoming message id, ignoring
 * the body and action; replies to actions use the inherited mapping.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;

/**
 * Handler for Register Action
 *
 */
final class RegisterHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        return new RegisterResponse(message.getMessageId(), ServerResponse.OK);
    }

}
