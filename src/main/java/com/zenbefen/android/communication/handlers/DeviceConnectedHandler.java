/*
 * Parses a device-connected notification whose body holds a device id, optionally followed by a
 * dash and a parent id. It requests the device list for that id and returns a
 * DeviceConnectedResponse carrying both ids.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.DeviceConnectedResponse;
import com.zenbefen.android.utils.NumberParser;

final class DeviceConnectedHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        DeviceConnectedResponse responseForClient;

        String body = messageBase.getBody();
        if (!TextUtils.isEmpty(body)) {
            // For example, "12-3" gives device 12 and parent 3, "12" gives device 12 and parent 0,
            // and "12-3-4" splits into three parts, so the parent stays 0.
            String[] parts = body.split("-");
            int deviceId = NumberParser.parseIntOrDefault(parts[0], -1);

            int parentId = 0;
            if (parts.length == 2) {
                parentId = NumberParser.parseIntOrDefault(parts[1], 0);
            }

            // A device id that fails to parse takes the -1 fallback, so no device request is sent
            // and the reply carries status 9 with device -1.
            if (deviceId != -1) {
                communicationService.sendAction(new GetDevicesAction(deviceId));
                responseForClient = new DeviceConnectedResponse(messageBase.getMessageId(), ServerResponse.OK, deviceId, parentId);
            } else {
                responseForClient = new DeviceConnectedResponse(messageBase.getMessageId(), (short) 9, -1, parentId);
            }

        } else {
            // An empty body gets the same status-9 reply, with device -1 and parent 0.
            responseForClient = new DeviceConnectedResponse(messageBase.getMessageId(), (short) 9, -1, 0);
        }

        return responseForClient;
    }

}
