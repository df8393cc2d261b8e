/*
 * Adds a step to the energy-refreshing response handling for widget creation. When a notification
 * widget has been created successfully, it asks the communication service to register the push
 * token for that widget's project, and then the inherited handling runs.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.CreateWidgetAction;

class CreateWidgetHandler extends EnergyResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // A failed response, another action type, another widget type or an unknown project each
        // skip the registration; the super call below runs in every case, so the energy request is
        // still sent.
        if (response.getResponseCode() == ServerResponse.OK) {
            if (action instanceof CreateWidgetAction) {
                CreateWidgetAction createWidgetAction = (CreateWidgetAction) action;

                if (createWidgetAction.getWidgetType() == WidgetType.NOTIFICATION) {
                    Project project = communicationService.application.getProject(createWidgetAction.getProjectId());
                    if (project != null) {
                        communicationService.registerPushToken(project);
                    }
                }
            }
        }
        return super.handleResponse(response, action, communicationService);
    }
}
