/*
 * Parses a tag-list reply and, for a GetTagsAction whose project is known, replaces that project's
 * tags with it. The parsed list is returned in an OK response in every case, so callers get the
 * tags even when no project was updated.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.tag.GetTagsAction;
import com.zenbefen.android.model.protocol.response.GetTagsResponse;
import com.zenbefen.android.utils.WidgetGsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

final class GetTagsHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    @SuppressWarnings("all")
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        Type dataType = new TypeToken<ArrayList<Tag>>() {
        }.getType();
        // The generic TypeToken gives Gson the element type, so the body becomes Tag objects
        // rather than untyped maps.
        ArrayList<Tag> tags = (ArrayList<Tag>) WidgetGsonFactory.getGson().fromJson(message.getBody(), dataType);

        if (action instanceof GetTagsAction) {
            int projectId = ((GetTagsAction) action).getProjectId();

            Project project = communicationService.application.getProject(projectId);
            if (project != null) {
                ArrayList<Tag> projectTags = project.getTags();
                // The project's own list is cleared and refilled in place, so tags absent from the
                // reply are dropped.
                projectTags.clear();
                projectTags.addAll(tags);
            }
        }

        return new GetTagsResponse(message.getMessageId(), ServerResponse.OK, tags);
    }
}
