/*
 * Imports a shared project from a message body. It parses the JSON project and makes sure hardware
 * models and themes are loaded. It then links the project to those models, gives it a freshly
 * generated local id, adds it to the application and prepares its widgets, and finally returns a
 * GetSharedProjectResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.GetSharedProjectAction;
import com.zenbefen.android.model.protocol.response.GetSharedProjectResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.ProjectUtils;
import com.zenbefen.android.utils.WidgetGsonFactory;

import java.util.List;

final class GetSharedProjectHandler extends ProjectHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        ZenbefenBaseApp app = communicationService.application;
        String body = messageBase.getBody();

        final Project project = WidgetGsonFactory.getGson().fromJson(body, Project.class);

        List<HardwareModel> hardwareModels = app.getHardwareModels();
        // Hardware models are loaded from the app's assets only when the application has none, and
        // the loaded list is stored on the application so later calls reuse it.
        if (hardwareModels == null) {
            hardwareModels = BoardsLoader.loadModels(app.getAssets(), app.isOfflineMode());
            app.setHardwareModels(hardwareModels);
        }

        ThemeManager themeManager = ThemeManager.getInstance();
        // Themes are loaded only while the theme manager holds no theme names.
        if (themeManager.getThemeNames().isEmpty()) {
            themeManager.loadThemes(app.getBaseContext(), app.getThemeFiles());
        }

        // hardwareModels is non-null by this point because of the load above, so the project is
        // matched against a loaded list.
        ProjectUtils.updateProjectModels(project, hardwareModels);

        // The project id is overwritten with one from generateProjectId before addProject, so the
        // id carried in the body is not kept.
        project.setId(app.generateProjectId());
        app.addProject(project);
        prepareWidgets(communicationService, project);

        GetSharedProjectResponse response;
        // Only a GetSharedProjectAction supplies a token for the response; any other action, or a
        // null action, leaves it null.
        if (action instanceof GetSharedProjectAction) {
            GetSharedProjectAction getSharedProjectAction = (GetSharedProjectAction) action;
            response = new GetSharedProjectResponse(messageBase.getMessageId(), project, getSharedProjectAction.getToken());
        } else {
            response = new GetSharedProjectResponse(messageBase.getMessageId(), project, null);
        }
        return response;
    }

}
