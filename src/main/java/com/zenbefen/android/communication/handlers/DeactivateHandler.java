/*
 * Handles project deactivation, the counterpart of ActivateHandler. Both a server message and a
 * locally sent action mark the project inactive. The wake lock taken on activation is released
 * only once no project remains active.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.utils.NumberParser;

/**
 * Handler for Deactivate Action
 *
 */
final class DeactivateHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        int projectId = NumberParser.parseInt(message.getBody());
        ZenbefenBaseApp app = service.application;
        Project project = app.getProject(projectId);
        if (project != null) {
            project.setActive(false);
            return new ProjectDectivatedResponse(projectId);
        }
        // The project id from the body is unknown, so a plain response with code 11 is returned.
        return new ServerResponse(message.getMessageId(), (short) 11);
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService service) {
        DeactivateAction deactivateAction = (DeactivateAction) action;
        ZenbefenBaseApp app = service.application;
        Project project = app.getProject(deactivateAction.getProjectId());
        if (project != null) {
            project.setActive(false);
        }

        // Checked after clearing this project's flag, so deactivating the last active project
        // releases the lock while other active projects keep it held.
        if (!app.hasActiveProject()) {
            service.releaseWakeLock();
        }
    }
}
