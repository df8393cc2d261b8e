/*
 * Answers an energy request from the server: the message body is parsed as an int, stored as the
 * application's selected index and sent back in an OK response that carries the request's message
 * id.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.utils.NumberParser;

final class EnergyBalanceHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        int energy = NumberParser.parseInt(message.getBody());
        // A parsed -1 leaves the selected index as it was, yet the same -1 still goes back in the
        // response.
        if (energy != -1) {
            communicationService.application.setSelectedIndex(energy);
        }
        return new GetEnergyResponse(message.getMessageId(), ServerResponse.OK, energy);
    }
}
