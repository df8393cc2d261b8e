/*
 * Handles replies to a super graph data request. A binary reply becomes a
 * GetSuperGraphDataResponse holding the raw data, project id and body. It is passed to the target
 * widget's helper when the project is active and has that widget. A non-binary reply becomes a
 * response built with the true flag and the project id, and a missing action gives a code 11
 * response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;

final class GetSuperGraphDataHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        ServerResponse response;
        if (action == null) {
            response = new ServerResponse(message.getMessageId(), (short) 11);
        } else {
            // Any non-null action must be a GetSuperGraphDataAction, since it is cast here before
            // anything else is checked.
            GetSuperGraphDataAction graphDataAction = (GetSuperGraphDataAction) action;
            if (message instanceof BinaryMessageBase) {
                GetSuperGraphDataResponse superResponse = new GetSuperGraphDataResponse(message.getMessageId(), graphDataAction, ((BinaryMessageBase) message).data);
                superResponse.setProjectId(graphDataAction.getProjectId());
                superResponse.setBody(message.getBody());
                ZenbefenBaseApp app = communicationService.application;
                // The helper sees the response only for an active project that contains the
                // widget; in every other case the response is still returned as built.
                if (app.hasActiveProject()) {
                    Project project = app.getProject(graphDataAction.getProjectId());
                    if (project != null && project.isActive()) {
                        Widget widget = project.getWidget(graphDataAction.getWidgetId());
                        if (widget != null) {
                            HelperRegistry.getInstance().getHelperFor(widget).onResponse(communicationService.getBaseContext(),
                                    project, superResponse);

                        }
                    }
                }
                response = superResponse;
            } else {
                // Non-binary replies carry no data; the response is made from the action with the
                // flag true, and the project id is set on it.
                response = new GetSuperGraphDataResponse(message.getMessageId(), true, graphDataAction);
                ((GetSuperGraphDataResponse) response).setProjectId(graphDataAction.getProjectId());
            }
        }

        return response;
    }

    /**
     * Sending this action triggers nothing here, unlike the group graph handler, which records a
     * history period on send.
     */
    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
    }
}
