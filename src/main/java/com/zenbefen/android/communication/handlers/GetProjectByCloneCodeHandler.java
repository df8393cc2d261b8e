/*
 * Builds a project from a clone code reply. The binary payload is decoded as UTF-8 JSON and parsed
 * into a Project after hardware models and themes are made available, and the project is returned
 * in an OK response. A non-binary message yields an OK response with no project. Plain responses
 * to the action are passed on with their own code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProjectByCloneCodeResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.WidgetGsonFactory;

import java.io.IOException;

final class GetProjectByCloneCodeHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        if (message instanceof BinaryMessageBase) {
            String cloneCode = null;
            try {
                BinaryMessageBase json = (BinaryMessageBase) message;
                // If decoding throws, cloneCode stays null and the handler falls through to the
                // response without a project.
                cloneCode = new String(json.data, "utf-8");
            } catch (IOException e) {
            }

            if (cloneCode != null) {
                ZenbefenBaseApp application = communicationService.application;

                // Hardware models and themes are each loaded only when missing, from the app
                // assets and theme files, before the project JSON is parsed.
                if (application.getHardwareModels() == null) {
                    application.setHardwareModels(BoardsLoader.loadModels(application.getAssets(), application.isOfflineMode()));
                }

                ThemeManager themeManager = ThemeManager.getInstance();
                if (themeManager.getThemeNames().isEmpty()) {
                    themeManager.loadThemes(application.getBaseContext(), application.getThemeFiles());
                }

                Project project = WidgetGsonFactory.getGson().fromJson(cloneCode, Project.class);
                return new GetProjectByCloneCodeResponse(message.getMessageId(), ServerResponse.OK, project);
            }
        }

        // Reached for non-binary messages or failed decoding; the code is still OK, just without a
        // project.
        return new GetProjectByCloneCodeResponse(message.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Keeps the server's response code but attaches no project.
        return new GetProjectByCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }
}
