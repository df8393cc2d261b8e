/*
 * Processes the reply to an energy purchase. On success the store purchase is consumed, and the
 * reply is turned into a response carrying the amount, product and purchase token from the sent
 * action.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;

/**
 * Handler for AddEnergy Action
 *
 */
final class AddEnergyHandler extends ProjectResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        AddEnergyAction addEnergyAction = (AddEnergyAction) action;
        short responseCode = response.getResponseCode();
        // Codes 200 and 6 both lead to consuming the purchase, but only for actions that carry a
        // product id.
        if ((responseCode == 200 || responseCode == 6)
                && addEnergyAction.getProductId() != null) {
            service.consumePurchase(addEnergyAction.getPurchaseToken());
        }

        return new AddEnergyResponse(response.getMessageId(), responseCode, addEnergyAction.getEnergyAmount(),
                addEnergyAction.getProductId(), addEnergyAction.getPurchaseToken());
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService service) {
        // The service is told about the action as soon as it is sent, before any reply arrives.
        AddEnergyAction addEnergyAction = (AddEnergyAction) action;
        service.onAddEnergyAction(addEnergyAction);
    }
}
