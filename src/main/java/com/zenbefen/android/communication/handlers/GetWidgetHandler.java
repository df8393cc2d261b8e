/*
 * Parses a single widget from a reply and merges it into its project. A parsed widget gives an OK
 * response with its id. For a GetWidgetAction on a known project, its hardware model is updated
 * and then it replaces the project's copy. When the body yields no widget, or when a plain
 * response arrives, the response carries widget id -1 or the requested id, tagged with the project
 * id where the action has one.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.utils.WidgetGsonFactory;
import com.zenbefen.android.utils.ProjectUtils;

final class GetWidgetHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        GetWidgetResponse response;
        Widget widget = WidgetGsonFactory.getGson().fromJson(message.getBody(), Widget.class);
        if (widget != null) {
            response = new GetWidgetResponse(message.getMessageId(), ServerResponse.OK, widget.getId(), widget);
            if (action instanceof GetWidgetAction) {
                int projectId = ((GetWidgetAction) action).getProjectId();
                response.setProjectId(projectId);
                Project project = communicationService.application.getProject(projectId);
                if (project != null) {
                    // The model is set before updateWidget, so the stored widget already carries
                    // it.
                    ProjectUtils.updateWidgetModel(project, widget, communicationService.application.getHardwareModels());
                    project.updateWidget(widget);
                }
            }
        } else {
            // An empty parse gives code 19 and widget id -1; the project id is still filled in for
            // any ProjectServerAction.
            response = new GetWidgetResponse(message.getMessageId(), (short) 19, -1);
            if (action instanceof ProjectServerAction) {
                response.setProjectId(((ProjectServerAction) action).getProjectId());
            }
        }

        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        GetWidgetResponse widgetResponse;
        if (action instanceof GetWidgetAction) {
            GetWidgetAction widgetAction = (GetWidgetAction) action;
            // For a plain response the widget id comes from the request, since there is no body to
            // read it from; the server's code is kept.
            widgetResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), widgetAction.getWidgetId());
            widgetResponse.setProjectId(widgetAction.getProjectId());
        } else {
            // Other action types get widget id -1, with the project id added only for a
            // ProjectServerAction.
            widgetResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), -1);
            if (action instanceof ProjectServerAction) {
                widgetResponse.setProjectId(((ProjectServerAction) action).getProjectId());
            }
        }
        return widgetResponse;
    }
}
