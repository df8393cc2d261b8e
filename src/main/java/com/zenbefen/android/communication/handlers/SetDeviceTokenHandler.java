/*
 * Records a device token delivered in a message body. The token goes into a TokenResponse as its
 * body. For device-scoped actions, the token is also set on the matching device in the project and
 * saved to the user store.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.response.TokenResponse;

final class SetDeviceTokenHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        // A null action gives command id 5; otherwise the action's own id is used.
        byte dataCommandId = action == null ? (byte) 5 : action.getActionId();
        TokenResponse response = new TokenResponse(messageBase.getMessageId(), ServerResponse.OK, dataCommandId);
        String token = messageBase.getBody();

        response.setBody(token);
        // Non-device actions still get the response with the token as its body, but they change no
        // state and set no project id.
        if (action instanceof DeviceServerAction) {
            DeviceServerAction deviceServerAction = (DeviceServerAction) action;
            int projectId = deviceServerAction.getProjectId();
            int deviceId = deviceServerAction.getDeviceId();

            Project project = communicationService.application.getProject(projectId);
            // A device missing from the project is skipped; the token still goes to the user store.
            if (project != null && project.containsDevice(deviceId)) {
                project.getDevice(deviceId).setToken(token);
            }
            communicationService.application.userStore.saveDeviceToken(projectId, deviceId, token);
            // The project id is set on the response whether or not the project was found locally.
            response.setProjectId(projectId);
        }

        return response;
    }

}
