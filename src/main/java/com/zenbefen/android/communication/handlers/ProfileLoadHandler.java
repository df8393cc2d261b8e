/*
 * Turns a profile or single-project payload from the server into the app's project list and starts
 * the follow-up work for it. handle decodes the binary body as UTF-8 and passes it to loadProfile.
 * loadProfile parses the JSON, merges or replaces projects, attaches hardware models and themes,
 * stores device tokens, prepares widgets through ProjectHandler and reconnects active projects.
 * Along the way it sends actions to the server for a missing generic device, for empty device
 * selectors and to sync each active project.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.UserStore;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.transport.ble.BluetoothTransport;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.CreateDeviceAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.utils.ProjectUtils;
import com.zenbefen.android.utils.WidgetGsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Handler for LoadProfile Action.
 *
 */
final class ProfileLoadHandler extends ProjectHandler {

    /**
     * Returns a response holding the final project list; the application's projects, apps, user
     * and wake lock are updated as side effects.
     */
    private LoadProfileResponse loadProfile(CommunicationService service, LoadProfileAction action, int messageId, String body) {
        ZenbefenBaseApp application = service.application;

        List<HardwareModel> models = application.getHardwareModels();
        // Hardware models are read from the assets only once and kept on the application for later
        // loads.
        if (models == null) {
            models = BoardsLoader.loadModels(application.getAssets(), application.isOfflineMode());
            application.setHardwareModels(models);
        }

        ThemeManager themeManager = ThemeManager.getInstance();
        // Themes are loaded only when none are known yet.
        if (themeManager.getThemeNames().isEmpty()) {
            themeManager.loadThemes(application.getBaseContext(), application.getThemeFiles());
        }

        boolean isSharedToken = application.hasSharedToken();

        List<App> apps = null;
        int requestedProjectId = -1;

        List<Project> projects = null;
        // A null action or a project id of -1 means the body is a whole UserProfile; any other id
        // means it holds that single project.
        if (action != null && action.getProjectId() != -1) {
            requestedProjectId = action.getProjectId();

            Project project = WidgetGsonFactory.getGson().fromJson(body, Project.class);
            // With a shared token the list holds only this project, and its name is stored as the
            // user's shared project title.
            if (isSharedToken) {
                projects = new ArrayList<>(Collections.singletonList(project));

                User user = application.getUser();
                user.sharedProjectTitle = project.getName();
                application.setUser(user);
            } else {
                // Otherwise the project replaces an equal entry, by Project.equals, at the same
                // position in the list from getSortedProjects, or is appended; the list is changed
                // in place.
                projects = application.getSortedProjects();
                int projectIndex = projects.indexOf(project);
                if (projectIndex >= 0) {
                    projects.remove(projectIndex);
                    projects.add(projectIndex, project);
                } else {
                    projects.add(project);
                }
            }
        } else {
            UserProfile profile = WidgetGsonFactory.getGson().fromJson(body, UserProfile.class);
            // Only this branch sets apps, so the preview theming below applies only to full
            // profile loads.
            ProjectUtils.updateProfileModels(profile, models);

            projects = profile.getProjects();
            // A profile without projects yields an empty list, so the steps below still run.
            if (projects == null) {
                projects = new ArrayList<>();
            }

            apps = profile.getApps();
        }

        application.cache.clear();

        UserStore userStore = application.userStore;

        //executing for each project
        Iterator<Project> projectIterator = projects.iterator();
        while (projectIterator.hasNext()) {
            Project project = projectIterator.next();

            int projectId = project.getId();

            // Every project must hold a device with id 0. If it lacks one, a generic device is
            // added locally and a CreateDeviceAction tells the server.
            if (!project.containsDevice(0)) {
                Device genericDevice = new Device(0, "Generic Device", "Generic Board");
                project.addDevice(genericDevice);
                service.sendAction(new CreateDeviceAction(projectId, genericDevice));
            }

            // Tokens of all devices, including a generic device just added, are saved under the
            // project and device ids.
            for (Device device : project.getDevices()) {
                userStore.saveDeviceToken(projectId, device.getId(), device.getToken());
            }

            // A preview project whose app is found gets that app's theme applied along with the
            // models; otherwise only the models are updated.
            if (project.isPreview() && apps != null) {
                App app = ProjectUtils.findAppByProjectId(apps, projectId);
                if (app == null) {
                    ProjectUtils.updateProjectModels(project, models);
                } else {
                    AppTheme theme = ThemeManager.getInstance().getThemeForApp(app);
                    ProjectUtils.updateProjectWithModels(project, models, theme);
                }
            } else {
                ProjectUtils.updateProjectModels(project, models);
            }

            // Projects for which consumeProjectCache returns true are dropped through the
            // iterator, so they are neither stored nor returned; this is why an Iterator is used
            // instead of a for-each loop.
            if (service.projectCache.consumeProjectCache(project)) {
                projectIterator.remove();
            }
        }

        if (apps != null) {
            application.setApps(apps);
        }
        application.setProjects(projects);

        LoadProfileResponse response = new LoadProfileResponse(messageId, ServerResponse.OK, projects);
        //pre-process each project
        for (Project project : projects) {
            prepareWidgets(service, project);

            List<Widget> deviceSelectors = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
            if (deviceSelectors != null) {
                int id = project.getId();
                for (Widget widget : deviceSelectors) {
                    DeviceSelector deviceSelector = (DeviceSelector) widget;
                    // A selector with no value gets the first of its device ids, and the server is
                    // told. For ids 3 and 7 the value becomes "3" and the action carries 3.
                    // Selectors without device ids stay empty.
                    if (TextUtils.isEmpty(deviceSelector.getValue())) {
                        ArrayList<Integer> deviceIds = deviceSelector.getDeviceIds();
                        if (deviceIds != null && !deviceIds.isEmpty()) {
                            //we select the first one
                            int deviceId = deviceIds.get(0);
                            deviceSelector.setValue(String.valueOf(deviceId));
                            service.sendAction(new DeviceSelectorUpdateAction(id, deviceSelector.getId(), deviceId));
                        }
                    }
                }
            }
        }

        //if at least one project is active we should connect to it
        if (application.hasActiveProject()) {
            HelperRegistry helperRegistry = HelperRegistry.getInstance();
            for (Project project : projects) {
                if (project.isActive()) {

                    // Bluetooth reconnection runs only when the project has a Bluetooth widget and
                    // the device supports Bluetooth LE. It also needs a transport from the
                    // service.
                    if (project.containsWidgetType(WidgetType.BLUETOOTH) && DeviceUtils.hasBluetoothLe(application)) {
                        Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
                        if (bluetooth != null) {
                            BluetoothTransport bluetoothTransport = service.getBleTransport(project);
                            if (bluetoothTransport != null) {
                                bluetoothTransport.selectDevice(project, bluetooth.getName(), bluetooth.getTargetId());
                            }
                        }
                    }

                    int projectId = project.getId();
                    // Only the project named in the LoadProfileAction is reported as activated.
                    if (requestedProjectId == projectId) {
                        service.onServerResponse(new ProjectActivatedResponse(projectId));
                    }

                    service.sendAction(new SyncAction(projectId));
                    // Preview projects are synced but skip the helper registry.
                    if (project.isPreview()) {
                        continue;
                    }
                    helperRegistry.applyAll(service.getBaseContext(), project);
                }
            }
            // One wake lock request covers all active projects.
            service.acquireWakeLock();
        }

        if (isSharedToken || (action != null && action.getProjectId() != -1)) {
            // The project id is set only when exactly one project is left, which may not hold if
            // the cache consumed it.
            if (projects.size() == 1) {
                response.setProjectId(projects.get(0).getId());
            }
        }

        return response;
    }

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service) {
        if (message instanceof BinaryMessageBase) {
            BinaryMessageBase profileMessage = (BinaryMessageBase) message;
            String profileDataString = null;
            try {
                // A decoding failure leaves the string null, so the method falls through to a
                // plain OK response with no projects.
                profileDataString = new String(profileMessage.data, "utf-8");
            } catch (IOException e) {
            }

            if (profileDataString != null) {
                // Any other action, or none, is loaded as a whole profile.
                if (action instanceof LoadProfileAction) {
                    return loadProfile(service, (LoadProfileAction) action, message.getMessageId(), profileDataString);
                } else {
                    return loadProfile(service, null, message.getMessageId(), profileDataString);
                }
            }
        }

        return new LoadProfileResponse(message.getMessageId(), ServerResponse.OK);
    }
}
