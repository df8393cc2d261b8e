/*
 * Handles project activation in two directions. When the action is sent, the project is marked
 * active locally and a wake lock is acquired. When the server reports an activation, the project
 * id in the message body is looked up and answered with an activated response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.utils.NumberParser;

/**
 * Handler for Activate Action
 *
 */
final class ActivateHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        int projectId = NumberParser.parseInt(message.getBody());
        ZenbefenBaseApp app = service.application;
        Project project = app.getProject(projectId);
        if (project != null) {
            // A project already marked active locally, as onActionSent does for activations sent
            // from this client, is not reloaded; otherwise a LoadProfileAction fetches it again.
            if (!project.isActive()) {
                service.sendAction(new LoadProfileAction(projectId));
            }
            return new ProjectActivatedResponse(projectId);
        }
        // Unknown project id: a plain response with code 11 and the incoming message id.
        return new ServerResponse(message.getMessageId(), (short) 11);
    }

    @Override
    public void onActionSent(ServerAction action, CommunicationService service) {
        ActivateAction activateAction = (ActivateAction) action;
        ZenbefenBaseApp app = service.application;
        Project project = app.getProject(activateAction.getProjectId());
        if (project != null) {
            project.setActive(true);
        }
        service.acquireWakeLock();
    }
}
