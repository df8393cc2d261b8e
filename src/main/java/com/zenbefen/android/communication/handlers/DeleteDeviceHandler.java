/*
 * When a device-deletion action is sent, runs the parent's onActionSent and then tells each widget
 * of the affected project, through the helper the registry returns for it, that the device with
 * the given id was removed.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.widget.Widget;

import java.util.List;

class DeleteDeviceHandler extends ProjectResponseHandler {

    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
        super.onActionSent(action, communicationService);

        // The action must be a DeleteDeviceAction, since it is cast without a type check.
        DeleteDeviceAction deleteAction = (DeleteDeviceAction) action;

        Project project = communicationService.application.getProject(deleteAction.getProjectId());
        if (project != null) {
            List<Widget> widgets = project.getWidgets();

            HelperRegistry registry = HelperRegistry.getInstance();
            int deviceId = deleteAction.getDeviceId();

            // Each widget is passed to onTargetRemoved whatever its target is; no filtering by
            // device happens here.
            for (Widget widget : widgets) {
                registry.getHelperFor(widget).onTargetRemoved(communicationService.getBaseContext(), project, widget, deviceId);
            }
        }
    }

}
