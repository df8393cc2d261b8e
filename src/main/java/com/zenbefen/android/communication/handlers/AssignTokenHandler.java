/*
 * Builds an AssignTokenResponse that carries the project id and QR code taken from the triggering
 * action. handle builds it from an incoming message and always reports OK, while handleResponse
 * keeps the server's response code. Both methods pull the two values the same way: when the action
 * is not an AssignTokenAction, the project id stays -1 and the code stays null, and the response
 * is still built with those values.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.AssignTokenResponse;

final class AssignTokenHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        int projectId = -1;
        String code = null;
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            projectId = assignTokenAction.getProjectId();
            code = assignTokenAction.getQrCode();
        }

        // The status is OK whatever the message body holds; the response is built from the message
        // id and the code taken from the action.
        AssignTokenResponse response = new AssignTokenResponse(messageBase.getMessageId(), ServerResponse.OK, code);
        response.setProjectId(projectId);

        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        int projectId = -1;
        String code = null;
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            projectId = assignTokenAction.getProjectId();
            code = assignTokenAction.getQrCode();
        }

        // Unlike handle, the response code is copied from the server response, so a failure code
        // still arrives with the same project id and code attached.
        AssignTokenResponse assignTokenResponse = new AssignTokenResponse(response.getMessageId(), response.getResponseCode(), code);
        assignTokenResponse.setProjectId(projectId);
        return assignTokenResponse;
    }

}
