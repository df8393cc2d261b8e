/*
 * Sends a GetEnergyAction on every server response and then leaves the response itself to the
 * parent's project handling; the subclasses shown here reach this step by calling super.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;

class EnergyResponseHandler extends ProjectResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        communicationService.sendAction(new GetEnergyAction());
        return super.handleResponse(response, action, communicationService);
    }
}
