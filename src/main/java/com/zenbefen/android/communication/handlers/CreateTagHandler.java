/*
 * Applies a tag-creation message. The body is parsed as a Tag and returned in a CreateTagResponse
 * with status OK. When the action is project-scoped and that project exists locally, the tag is
 * also added to the project.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.CreateTagResponse;
import com.zenbefen.android.utils.WidgetGsonFactory;

class CreateTagHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        String body = messageBase.getBody();
        Tag tag = WidgetGsonFactory.getGson().fromJson(body, Tag.class);

        CreateTagResponse response = new CreateTagResponse(messageBase.getMessageId(), ServerResponse.OK, tag);
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;

            int projectId = projectServerAction.getProjectId();
            response.setProjectId(projectId);

            Project projectById = communicationService.application.getProject(projectId);
            // A null tag, such as from an empty body, or an unknown project leaves the local model
            // untouched, but the response still goes back with the project id set.
            if (projectById != null && tag != null) {
                projectById.addTag(tag);
                // The project's update time is set to the current wall-clock milliseconds, and the
                // changed project is then passed to addProject.
                projectById.setUpdatedAt(System.currentTimeMillis());
                communicationService.application.addProject(projectById);
            }
        }
        return response;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Server responses carry only the message id and response code, never a tag.
        return new CreateTagResponse(response.getMessageId(), response.getResponseCode(), null);
    }
}
