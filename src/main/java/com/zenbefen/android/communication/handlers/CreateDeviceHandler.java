/*
 * Handles a device-creation message by parsing the body as a Device and wrapping it in a
 * CreateDeviceResponse with status OK. When the action names a project, it also copies the token,
 * status and disconnect time onto the device with the same id that the local project already
 * holds. The parsed device is returned in the response as parsed, and only the existing local
 * device is changed.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.CreateDeviceResponse;
import com.zenbefen.android.utils.WidgetGsonFactory;

class CreateDeviceHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        String body = messageBase.getBody();
        Device device = WidgetGsonFactory.getGson().fromJson(body, Device.class);
        CreateDeviceResponse response = new CreateDeviceResponse(messageBase.getMessageId(), ServerResponse.OK, device);
        // Only project-scoped actions put a project id on the response and touch local state;
        // other actions return the bare response.
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;

            int projectId = projectServerAction.getProjectId();
            response.setProjectId(projectId);

            Project projectById = communicationService.application.getProject(projectId);
            if (projectById != null && device != null) {
                Device deviceById = null;
                // A lookup that throws IllegalArgumentException is treated as not found, which
                // leaves deviceById null so the copy below is skipped.
                try {
                    deviceById = projectById.getDevice(device.getId());
                } catch (IllegalArgumentException ignore) {
                }

                // Only these three fields are copied; every other field of the local device keeps
                // its value.
                if (deviceById != null) {
                    deviceById.setToken(device.getToken());
                    deviceById.setStatus(device.getStatus());
                    deviceById.setDisconnectTime(device.getDisconnectTime());
                }
            }

        }
        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Server responses carry a null device and no project id.
        return new CreateDeviceResponse(response.getMessageId(), response.getResponseCode(), null);
    }

}
