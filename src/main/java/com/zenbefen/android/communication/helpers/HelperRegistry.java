/*
 * Keeps one shared WidgetHelper for each WidgetType and sends widget events on to the helpers of a
 * project's widgets. A helper is made on first request by the type's createHelper and then reused.
 * applyAll and applyActive pass project.getWidgets() to applyToWidgets and applyToWidgetsActive.
 * Those look up each widget's helper through getHelperFor and call onWidgetAdded or
 * onWidgetActivated on it.
 */
package com.zenbefen.android.communication.helpers;

import android.content.Context;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HelperRegistry {

    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final HelperRegistry instance = new HelperRegistry();

    /**
     * Filled lazily by getHelper and never pruned, so a type keeps the same helper object for the
     * life of the registry.
     */
    private Map<WidgetType, WidgetHelper> helpers = new HashMap<>();

    private HelperRegistry() {

    }

    public static HelperRegistry getInstance() {
        return instance;
    }

    public final WidgetHelper getHelper(WidgetType widgetType) {
        // A cache miss creates the helper, stores it and returns it, so a second call for the same
        // type returns that same object.
        WidgetHelper handler = helpers.get(widgetType);
        if (handler == null) {
            handler = widgetType.createHelper();
            helpers.put(widgetType, handler);
        }
        return handler;
    }

    public final WidgetHelper getHelperFor(Widget widget) {
        WidgetType type = widget.getType();
        return getHelper(type);
    }

    /**
     * Applies helpers to all widgets of the project
     */
    public final void applyAll(Context context, Project project) {
        applyToWidgets(context, project, project.getWidgets());
    }

    /**
     * Applies helpers to specified widgets
     */
    public final void applyToWidgets(Context context, Project project, List<Widget> widgets) {
        // Widgets are handled in list order, and an empty list does nothing.
        for (Widget widget : widgets) {
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetAdded(context, project, widget);
        }
    }

    /**
     * Apply active state to widgets
     */
    public void applyToWidgetsActive(Context context, Project project, List<Widget> widgets, boolean activate) {
        for (Widget widget : widgets) {
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetActivated(context, project, widget, activate);
        }
    }

    /**
     * Apply active state all of the widgets
     */
    public void applyActive(Context context, Project project, boolean activate) {
        applyToWidgetsActive(context, project, project.getWidgets(), activate);
    }

}
