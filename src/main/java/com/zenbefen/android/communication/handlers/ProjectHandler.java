/*
 * Shared widget preparation for handlers that receive projects. It registers the push token, then
 * for each widget restores cached view state, shows notifications and applies theme default
 * colors. ProfileLoadHandler calls prepareWidgets for each project it loads.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

/**
 * Base {@link ActionHandlerFactory.ServerActionHandler} for handling incoming projects
 *
 */
abstract class ProjectHandler extends ActionHandlerFactory.ServerActionHandler {

    /**
     * Walks every widget once. The type switch restores state kept in the application cache, and
     * the color step after it runs for every widget whatever its type.
     */
    void prepareWidgets(CommunicationService service, Project project) {
        service.registerPushToken(project);

        ZenbefenBaseApp app = service.application;
        // The theme is resolved once per project and used for all its widgets.
        AppTheme theme = ThemeManager.getInstance().getThemeForProject(project);

        int projectId = project.getId();
        for (Widget widget : project.getAllWidgets()) {
            WidgetType type = widget.getType();
            switch (type) {
                case TABS: {
                    // A negative index means nothing is stored, and the widget keeps the value it
                    // arrived with.
                    int tabIndex = app.cache.getTabIndex(projectId);
                    //if there is a stored tab index
                    //we update widget stored in memory
                    if (tabIndex >= 0) {
                        Tabs tabs = ((Tabs) widget);
                        tabs.setValue(String.valueOf(tabIndex));
                    }
                    break;
                }
                case LOGGER: {
                    // Logger and enhanced graph widgets get the period cached under the project
                    // and widget id; a null period leaves the loaded one.
                    GraphPeriod period = app.cache.getLoggerPeriod(projectId, widget.getId());
                    //if there is a period stored in cache
                    //update widget
                    if (period != null) {
                        HistoryGraph graph = (HistoryGraph) widget;
                        graph.setPeriod(period);
                    }
                    break;
                }
                case ENHANCED_GRAPH: {
                    GraphPeriod period = app.cache.getSuperGraphPeriod(projectId, widget.getId());
                    //if there is a period stored in cache
                    //update widget
                    if (period != null) {
                        SuperGraph graph = (SuperGraph) widget;
                        graph.setPeriod(period);
                    }
                    break;
                }
                case NOTIFICATION:
                    Notification notification = (Notification) widget;
                    // Each notification widget triggers showNotification with its sound URI, so a
                    // project with two notification widgets calls it twice.
                    app.showNotification(projectId, notification.getSoundUri());
                    break;

                default:
                    break;
            }

            if (widget instanceof ColorWidget) {
                ColorWidget widgetColor = (ColorWidget) widget;
                // Only widgets still flagged as using the default color are recolored from the
                // theme by widget type; custom colors are left alone.
                if (widgetColor.isDefaultColor()) {
                    widgetColor.setColor(theme.getDefaultColor(type));
                }
            }

        }
    }

}
