/*
 * Handles graph data replies for a group request and records the requested period when such a
 * request goes out. handle wraps the binary payload in a GetGraphDataResponse. If the target
 * project is active and still has the widget, it hands that response to the widget's helper before
 * returning it. Any other action yields a code 11 response. onActionSent runs when the action is
 * sent and stores the history period for logger widgets in the app cache.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;

final class GetGraphDataGroupHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        ServerResponse response;
        if (action != null && action instanceof GetGraphDataGroupAction) {
            GetGraphDataGroupAction graphDataAction = (GetGraphDataGroupAction) action;
            // The message is read as a BinaryMessageBase; its raw data goes into the response with
            // the action, and the project id and text body are copied on as well.
            GetGraphDataResponse graphResponse = new GetGraphDataResponse(message.getMessageId(), graphDataAction, ((BinaryMessageBase) message).data);
            graphResponse.setProjectId(graphDataAction.getProjectId());
            graphResponse.setBody(message.getBody());
            ZenbefenBaseApp app = communicationService.application;
            // The helper is only called when the app has an active project, the requested project
            // exists and is active, and it contains the widget id; otherwise the response is still
            // returned, just not applied to a widget.
            if (app.hasActiveProject()) {
                Project project = app.getProject(graphDataAction.getProjectId());
                if (project != null && project.isActive()) {
                    Widget widget = project.getWidget(graphDataAction.getWidgetId());
                    if (widget != null) {
                        HelperRegistry.getInstance().getHelperFor(widget).onResponse(communicationService.getBaseContext(),
                                project, graphResponse);

                    }
                }
            }
            response = graphResponse;
        } else {
            // An action that is null or of another type gets a bare response with code 11 and no
            // graph data.
            response = new ServerResponse(message.getMessageId(), (short) 11);
        }

        return response;
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
        if (action instanceof GetGraphDataGroupAction) {
            GetGraphDataGroupAction graphDataAction = (GetGraphDataGroupAction) action;
            // Only logger requests are recorded; the period is stored under the project and widget
            // ids at send time, before any reply arrives.
            if (graphDataAction.getWidgetType() == WidgetType.LOGGER) {
                communicationService.application.cache.putHistoryPeriod(
                        graphDataAction.getProjectId(),
                        graphDataAction.getWidgetId(),
                        graphDataAction.getGraphPeriod()
                );
            }
        }
    }
}
