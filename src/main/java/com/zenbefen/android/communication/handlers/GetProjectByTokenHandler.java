/*
 * Builds a shared project from a reply to a token request, following the same steps as the
 * clone-code path. The binary payload is decoded as UTF-8, and hardware models and themes are
 * loaded if missing. The JSON is then parsed into a Project and returned in an OK response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProjectByTokenResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.WidgetGsonFactory;

import java.io.IOException;

final class GetProjectByTokenHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        if (message instanceof BinaryMessageBase) {
            String shareCode = null;
            try {
                BinaryMessageBase json = (BinaryMessageBase) message;
                // A decoding failure leaves shareCode null, which skips the parse below.
                shareCode = new String(json.data, "utf-8");
            } catch (IOException e) {
            }

            if (shareCode != null) {
                ZenbefenBaseApp application = communicationService.application;

                // Loading happens only on first need; an app that already has models and themes
                // reuses them.
                if (application.getHardwareModels() == null) {
                    application.setHardwareModels(BoardsLoader.loadModels(application.getAssets(), application.isOfflineMode()));
                }

                ThemeManager themeManager = ThemeManager.getInstance();
                if (themeManager.getThemeNames().isEmpty()) {
                    themeManager.loadThemes(application.getBaseContext(), application.getThemeFiles());
                }

                Project project = WidgetGsonFactory.getGson().fromJson(shareCode, Project.class);
                return new GetProjectByTokenResponse(message.getMessageId(), ServerResponse.OK, project);
            }
        }

        // Non-binary messages and failed decoding both end here with an OK response that carries
        // no project.
        return new GetProjectByTokenResponse(message.getMessageId(), ServerResponse.OK);
    }
}
