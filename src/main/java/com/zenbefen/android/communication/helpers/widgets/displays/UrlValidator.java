/*
 * Serves the video display widget: it checks stream URLs and sets the widget's grid and display
 * sizes. Copying keeps only the shared settings and the URL. Its handler walks every VIDEO widget
 * in an active project through the dashboard's VIDEO adapter, enabling each laid-out view on start
 * and disabling it on pause. The static isVideoUrl check accepts only http, https and rtsp URLs.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

import java.util.List;

public final class UrlValidator extends WidgetHelper {

    /**
     * Only these three schemes count as valid in isVideoUrl.
     */
    private static final String[] SCHEMES = {"http","https","rtsp"};

    public static boolean isVideoUrl(String url) {
        // The Apache Commons class is fully qualified because it has the same simple name as this
        // class, and a new instance is built on every call.
        org.apache.commons.validator.routines.UrlValidator urlValidator = new org.apache.commons.validator.routines.UrlValidator(SCHEMES);
        return urlValidator.isValid(url);
    }

    @Override
    public Size getSize() {
        // Editor footprint is six by three cells, and getDisplaySize gives four by three.
        return new Size(6, 3);
    }

    @Override
    public Size getDisplaySize() {
        return new Size(4, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Video srcWidget = (Video) widget;
        Video newWidget = new Video();
        WidgetCopier.copySettings(srcWidget, newWidget);

        newWidget.setUrl(srcWidget.getUrl());

        return newWidget;
    }

    @Override
    public com.zenbefen.android.communication.helpers.WidgetHelper.WidgetHandler createHandler() {
        return new WidgetHandler() {
            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {

            }

            @Override
            public void onStart(Context context) {
                // Nothing happens without a project or when the project is inactive, so inactive
                // dashboards never turn video views on.
                Project project = host.getProject();
                if (project != null && project.isActive()) {
                    DashboardLayout layout = host.getDashboardLayout();
                    List<Widget> widgets = project.getWidgetsByType(WidgetType.VIDEO);
                    if (widgets != null) {
                        // A single VIDEO adapter is looked up and reused for every video widget in
                        // the loop.
                        BaseWidgetAdapter handler = layout.findHandler(WidgetType.VIDEO);

                        for (Widget widget : widgets) {
                            // Widgets with no view in the layout are skipped, since the adapter
                            // needs a view to change.
                            View view = layout.getWidgetView(widget);
                            if (view != null) {
                                handler.setWidgetEnabled(view, project, widget, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPause(Context context) {
                // Mirrors onStart with the same guards and passes false, so the same set of video
                // views is disabled while the host is paused.
                Project project = host.getProject();
                if (project != null && project.isActive()) {
                    DashboardLayout layout = host.getDashboardLayout();
                    List<Widget> widgets = project.getWidgetsByType(WidgetType.VIDEO);
                    if (widgets != null) {
                        BaseWidgetAdapter handler = layout.findHandler(WidgetType.VIDEO);

                        for (Widget widget : widgets) {
                            View view = layout.getWidgetView(widget);
                            if (view != null) {
                                handler.setWidgetEnabled(view, project, widget, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDestroy(Context context) {

            }
        };
    }

}
