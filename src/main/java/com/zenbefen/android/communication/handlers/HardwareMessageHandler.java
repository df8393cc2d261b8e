/*
 * Applies a hardware pin update to the widgets bound to that pin, and reacts when a device
 * selector change is sent. handle parses the body into a HardwareMessage and finds widgets in the
 * named project by device id, pin type and pin index. Each widget's helper decides whether it
 * takes the value; accepted values are stored in the widget and reported as SyncValueResponse
 * objects. onActionSent notifies the helpers of widgets that target a device selector when a
 * DeviceSelectorUpdateAction goes out.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Context;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;

import java.util.List;

final class HardwareMessageHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        ZenbefenBaseApp app = communicationService.application;

        // The project, device, pin type, pin index and value all come from the parsed body, not
        // from the action.
        HardwareMessage hardwareMessage = new HardwareMessage(message.getBody());
        Project project = app.getProject(hardwareMessage.projectId);
        ServerResponse handleResponse;

        // A missing or inactive project leaves every widget untouched and gives a plain OK
        // response.
        if (project != null && project.isActive()) {
            List<Widget> widgets = project.findWidgetsByPinAndDeviceId(hardwareMessage.deviceId,
                    hardwareMessage.pinType, hardwareMessage.pinIndex, true);
            if (!widgets.isEmpty()) {
                //Special case is when there are several widgets with same pins/deviceId
                if (widgets.size() == 1) {
                    Widget widget = widgets.get(0);
                    // With one matching widget, the response is a single SyncValueResponse when
                    // its helper accepts the pin. When the helper declines, the response is a
                    // plain OK and the widget value is not changed.
                    if (HelperRegistry.getInstance().getHelperFor(widget).canHandlePin(project, widget,
                            hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue)) {
                        widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue,
                                true);
                        // The response repeats the project and widget ids, the value, and the pin
                        // type and index, so the receiver can locate the pin.
                        SyncValueResponse syncValueResponse = new SyncValueResponse(
                                message.getMessageId(), project.getId(), widget.getId(),
                                hardwareMessage.pinValue);
                        syncValueResponse.setPinType(hardwareMessage.pinType);
                        syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                        handleResponse = syncValueResponse;
                    } else {
                        handleResponse = new ServerResponse(message.getMessageId(), ServerResponse.OK);
                    }
                } else {
                    // With several matches, each widget is checked on its own and every acceptor
                    // adds its own SyncValueResponse. For example, two widgets on the same device
                    // and pin where only one helper accepts give a CombinedResponse with one
                    // entry. If none accept, the CombinedResponse is empty rather than a plain OK.
                    CombinedResponse combinedResponse = new CombinedResponse();
                    for (Widget widget : widgets) {
                        if (HelperRegistry.getInstance().getHelperFor(widget).canHandlePin(project, widget,
                                hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue)) {
                            widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue,
                                    true);
                            SyncValueResponse syncValueResponse = new SyncValueResponse(
                                    message.getMessageId(), project.getId(), widget.getId(),
                                    hardwareMessage.pinValue);
                            syncValueResponse.setPinType(hardwareMessage.pinType);
                            syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                            combinedResponse.add(syncValueResponse);
                        }
                    }
                    handleResponse = combinedResponse;
                }
            } else {
                // No widget bound to this device and pin, so the reply is a plain OK.
                handleResponse = new ServerResponse(message.getMessageId(), ServerResponse.OK);
            }
        } else {
            handleResponse = new ServerResponse(message.getMessageId(), ServerResponse.OK);
        }

        return handleResponse;
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
        // This runs when the selector update is sent, not when a reply comes back.
        if (action instanceof DeviceSelectorUpdateAction) {
            DeviceSelectorUpdateAction updateAction = (DeviceSelectorUpdateAction) action;
            Project project = communicationService.application.getProject(updateAction.getProjectId());
            if (project != null) {
                int deviceSelectorId = updateAction.getDeviceSelectorId();
                // Widgets are found by a target id equal to the selector's id, and each one's
                // helper gets onWidgetUpdated with the base context, the project and that id; for
                // example, selector 7 notifies every widget whose target id is 7.
                List<Widget> widgets = project.getWidgetsByTargetId(deviceSelectorId);
                HelperRegistry registry = HelperRegistry.getInstance();
                Context context = communicationService.getBaseContext();
                for (Widget widget : widgets) {
                    registry.getHelperFor(widget).onWidgetUpdated(context, project, widget, deviceSelectorId);
                }
            }
        }
    }
}
