/*
 * Applies a property change pushed by the server to the widgets on one virtual pin of a device in
 * a project. Each change is reported as a SetWidgetPropertyResponse.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.utils.NumberParser;

import java.util.List;

/**
 * Handler for SetWidgetProperty Action.
 *
 */
final class SetWidgetPropertyHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        int messageId = message.getMessageId();

        //body format: projectId[-pin] \0 deviceId \0 property \0 value
        String[] split = message.getBody().split("\0", 4);
        // The split limit of 4 keeps any further NUL separators inside the value; fewer than four
        // parts means an illegal body.
        if (split.length < 4) {
            return new ServerResponse(message.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }

        // The first part is a project id with an optional pin after a dash: "12-5" gives project
        // 12 and pin 5, and "12" gives pin 0.
        String[] projectTarget = split[0].split("-");
        int projectId = NumberParser.parseInt(projectTarget[0]);
        int pin = projectTarget.length == 1 ? 0 : NumberParser.parseInt(projectTarget[1]);
        int deviceId = NumberParser.parseInt(split[1]);
        String property = split[2];
        String value = split[3];

        // A project or device id of -1, or an empty property or value, skips the update.
        if (projectId != -1
                && deviceId != -1
                && !TextUtils.isEmpty(property)
                && !TextUtils.isEmpty(value)) {
            Project project = service.application.getProject(projectId);
            if (project != null) {
                List<Widget> widgets = project.findWidgetsByPinAndDeviceId(pin, PinType.VIRTUAL, deviceId);
                // A single match returns one response. Otherwise every match is updated and
                // answered inside a CombinedResponse, which is empty when no widget matches.
                if (widgets.size() == 1) {
                    Widget widget = widgets.get(0);
                    widget.updateProperty(property, value);

                    return new SetWidgetPropertyResponse(messageId,
                            projectId,
                            widget.getId(),
                            property,
                            value);
                } else {
                    CombinedResponse multipleResponses = new CombinedResponse();
                    for (Widget widget : widgets) {
                        widget.updateProperty(property, value);
                        multipleResponses.add(new SetWidgetPropertyResponse(messageId, projectId, widget.getId(), property, value));
                    }
                    return multipleResponses;
                }
            }
        }

        // Bad ids, empty fields and unknown projects still get an OK reply.
        return new ServerResponse(messageId, ServerResponse.OK);
    }

}
