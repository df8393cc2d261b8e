/*
 * Applies a device-update message. The body is parsed as a Device and returned in an
 * UpdateDeviceResponse with status OK. For project-scoped actions, the token, status and
 * disconnect time are also copied onto the device with the same id that the local project already
 * holds.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.UpdateDeviceResponse;
import com.zenbefen.android.utils.WidgetGsonFactory;

class UpdateDeviceHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        String body = messageBase.getBody();
        Device device = WidgetGsonFactory.getGson().fromJson(body, Device.class);
        UpdateDeviceResponse response = new UpdateDeviceResponse(messageBase.getMessageId(), ServerResponse.OK, device);
        // Without a ProjectServerAction, the response has no project id and local devices are
        // untouched.
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;

            int projectId = projectServerAction.getProjectId();
            response.setProjectId(projectId);

            Project projectById = communicationService.application.getProject(projectId);
            if (projectById != null && device != null) {
                Device deviceById = null;
                // An IllegalArgumentException from the lookup counts as no such device, so nothing
                // is copied.
                try {
                    deviceById = projectById.getDevice(device.getId());
                } catch (IllegalArgumentException ignore) {
                }

                // For example, a parsed device with id 7 and a new token and status updates local
                // device 7 in place, while that device's other fields keep their values.
                if (deviceById != null) {
                    deviceById.setToken(device.getToken());
                    deviceById.setStatus(device.getStatus());
                    deviceById.setDisconnectTime(device.getDisconnectTime());
                }
            }

        }
        return response;
    }

}
