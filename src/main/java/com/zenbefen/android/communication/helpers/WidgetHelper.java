/*
 * Defines per-widget-type behaviour that HelperRegistry hands out: sizes, copying, value clearing,
 * theme colour mapping, target removal, and event callbacks whose default bodies are empty. A type
 * that needs lifecycle work returns a WidgetHandler from createHandler. HandlerManager keeps at
 * most one handler per WidgetType and creates handlers for types present in the project. It
 * destroys the handlers of types that are gone and forwards start, pause, stop, save, permission
 * and active-state calls to every handler it holds. SensorHelper is a ready-made handler that
 * listens to one device sensor while active and passes readings to the project's widget of its
 * type.
 */
package com.zenbefen.android.communication.helpers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class WidgetHelper {

    /**
     * Delegate that receives screen lifecycle calls for one widget type; HandlerManager creates
     * it, gives it a host and calls onCreate before storing it.
     */
    public static abstract class WidgetHandler {

        public interface HandlerHost {
            public void sendAction(ServerAction action);

            public Activity getActivity();

            public DashboardLayout getDashboardLayout();

            public CoordinatorLayout getCoordinatorLayout();

            public Project getProject();
        }

        /**
         * Set by HandlerManager before onCreate and nulled by clearHost after onDestroy, which is
         * why subclasses check it for null before use.
         */
        protected HandlerHost host;
        /**
         * Stored by setActive; SensorHelper reads it so that onStart registers the sensor listener
         * only when this is true.
         */
        protected boolean active;

        protected boolean ready = true;

        /**
         * HandlerManager calls this right after onDestroy, so onDestroy can still reach the host.
         */
        protected void clearHost() {
            this.host = null;
        }

        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        }

        public abstract void onStart(Context context);

        public abstract void onCreate(Context context, Bundle savedInstanceState);

        public void onSaveState(Bundle outState) {

        }

        public void setHost(HandlerHost host) {
            this.host = host;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void onStop() {

        }

        public abstract void onPause(Context context);

        public abstract void onDestroy(Context context);

    }

    /**
     * Owns the live handlers, keyed by WidgetType so there is at most one per type, and hands the
     * same host to every handler it creates.
     */
    public static final class HandlerManager {

        private final HashMap<WidgetType, WidgetHandler> handlers = new HashMap<>();
        private WidgetHandler.HandlerHost host;

        public HandlerManager(WidgetHandler.HandlerHost host) {
            this.host = host;
        }

        public void stopAll() {
            for (WidgetHandler handler : handlers.values()) {
                handler.onStop();
            }
        }

        public void permissionResultAll(int requestCode, String[] permissions, int[] grantResults) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        public void startAll(Context context) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onStart(context);
            }
        }

        public void createAll(Context context, Bundle savedInstanceState) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onCreate(context, savedInstanceState);
            }
        }

        /**
         * Brings the handler map in line with the project's widget types. Example: with handlers
         * {A, B} and widgets of types B and C, B is kept and C's handler is created, given the
         * host, onCreate'd and stored. A's handler gets onDestroy and clearHost and is removed,
         * which leaves {B, C}.
         */
        public void updateWidgets(Context context, Project project) {
            // Starts as every type that has a handler; any type still here after the scan no
            // longer appears among the widgets.
            ArrayList<WidgetType> toClear = new ArrayList<>(handlers.keySet());
            List<Widget> widgets = project.getAllWidgets();

            HelperRegistry helperRegistry = HelperRegistry.getInstance();
            for (Widget widget : widgets) {
                WidgetType type = widget.getType();
                // A type already handled is kept as is; repeated widgets of one type reuse the
                // single handler.
                if (handlers.containsKey(type)) {
                    toClear.remove(type);
                    continue;
                }
                // Types whose helper keeps the default createHandler get null here and so get no
                // entry in the map.
                WidgetHandler handler = helperRegistry.getHelper(type).createHandler();
                if (handler != null) {
                    handler.setHost(host);
                    // onCreate runs with a null bundle before the handler is stored, so it is set
                    // up before any later *All call reaches it.
                    handler.onCreate(context, null);
                    handlers.put(type, handler);
                    toClear.remove(type);
                }
            }

            for (Iterator<WidgetType> i = toClear.iterator(); i.hasNext(); ) {
                WidgetType type = i.next();
                i.remove();
                // Every type in toClear came from the map's keys, so a handler is always found
                // here.
                WidgetHandler handler = handlers.remove(type);
                handler.onDestroy(context);
                handler.clearHost();
            }
        }

        public void saveAllState(Bundle outState) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onSaveState(outState);
            }
        }

        public void setAllActive(boolean active) {
            for (WidgetHandler handler : handlers.values()) {
                handler.setActive(active);
            }
        }

        public void pauseAll(Context context) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onPause(context);
            }
        }

        public void destroyAll(Context context) {
            for (WidgetHandler handler : handlers.values()) {
                handler.onDestroy(context);
            }
        }

    }

    /**
     * Returns the colour in newTheme that matches color, or -1 when there is none. A colour tagged
     * in oldTheme maps to newTheme's colour for that tag. Failing that, when the themes differ in
     * lightness, a light old theme's dark colour becomes the new light colour, and a dark old
     * theme's light colour becomes the new dark colour. Example: old is light, new is dark, color
     * equals old.getDarkColor(), and it is untagged or its tag has no new colour. That returns
     * new.getLightColor().
     */
    protected static int mapColor(int color, AppTheme oldTheme, AppTheme newTheme) {
        String colorTag = oldTheme.getTagByColor(color);
        if (colorTag != null) {
            int newColor = newTheme.getColorByTag(colorTag);
            // A result of -1 from getColorByTag means the new theme has no colour for this tag, so
            // the lightness fallback below is tried.
            if (newColor != -1) {
                return newColor;
            } else {
                boolean lightOld = oldTheme.isLight();
                boolean lightNew = newTheme.isLight();
                if (lightOld != lightNew) {
                    if (lightOld) {
                        if (color == oldTheme.getDarkColor()) {
                            return newTheme.getLightColor();
                        }
                    } else {
                        if (color == oldTheme.getLightColor()) {
                            return newTheme.getDarkColor();
                        }
                    }
                }
            }
        } else {
            // Same lightness fallback as above, for colours the old theme has no tag for.
            boolean lightOld = oldTheme.isLight();
            boolean lightNew = newTheme.isLight();
            if (lightOld != lightNew) {
                if (lightOld) {
                    if (color == oldTheme.getDarkColor()) {
                        return newTheme.getLightColor();
                    }
                } else {
                    if (color == oldTheme.getLightColor()) {
                        return newTheme.getDarkColor();
                    }
                }
            }
        }
        // -1 tells callers such as applyThemeToWidget to leave the colour unchanged.
        return -1;
    }

    public abstract Size getSize();

    public abstract Widget copyWidget(Widget widget);

    /**
     * Callback to handle zenbefen server response.
     */
    public void onResponse(Context context, Project project, ServerResponse response) {

    }

    /**
     * Callback to handle widget added event.
     */
    public void onWidgetAdded(Context context, Project project, Widget widget) {

    }

    /**
     * Callback to handle widget update event.
     */
    public void onWidgetUpdated(Context context, Project project, Widget widget, int pin) {

    }

    /**
     * Callback to handle widget activation event.
     */
    public void onWidgetActivated(Context context, Project project, Widget widget, boolean activate) {

    }

    public void onAppWidgetAdded(ZenbefenBaseApp app, Project project, Widget widget) {

    }

    /**
     * Removes current value of the widget.
     *
     * @param project Project where widget is placed.
     * @param widget Widget where value should be removed.
     */
    public void clearWidgetValue(Project project, Widget widget) {
        // A one-pin widget's value is set to null, and a multi-pin widget's values are nulled from
        // the last index down to 0. Widgets of any other type are left untouched.
        if (widget instanceof OnePinWidget) {
            ((OnePinWidget) widget).setValue(null);
        } else if (widget instanceof MultiPinWidget) {
            MultiPinWidget mwidget = ((MultiPinWidget) widget);
            for (int i = mwidget.getPinsCount() - 1; i >= 0; i--) {
                mwidget.setValue(i, null);
            }
        }
    }

    /**
     * Callback to handle server layout response.
     */
    public void onLayoutResponse(DashboardLayout layout, Project project, ServerResponse response) {

    }

    /**
     * Callback to verify acceptance of a pin value; accepts everything by default.
     */
    public boolean canHandlePin(Project project, Widget widget, int dashId, PinType type, int pin, String value) {
        // Subclasses override this to turn down a pin value for a widget; the default accepts
        // every pin and value.
        return true;
    }

    /**
     * Apply theme to widget.
     * Map widget colors of the old theme to the new theme.
     *
     * @return true if the widget color was changed
     */
    public boolean applyThemeToWidget(Widget widget, AppTheme oldTheme, AppTheme newTheme) {
        // Only ColorWidget instances are remapped, and only when mapColor finds a match; any other
        // widget returns false and is left unchanged.
        if (widget instanceof ColorWidget) {
            ColorWidget colorWidget = ((ColorWidget) widget);
            int color = colorWidget.getColor();
            int mappedColor = mapColor(color, oldTheme, newTheme);
            if (mappedColor != -1) {
                colorWidget.setColor(mappedColor);
                return true;
            }
        }
        return false;
    }

    /**
     * Gets size of widget to display.
     */
    public Size getDisplaySize() {
        // Defaults to getSize; subclasses can override this to show a size that differs from the
        // one getSize returns.
        return getSize();
    }

    /**
     * Handles removal of the target for widget
     * by changing targetId to 0
     */
    public void onTargetRemoved(Context context, Project project, Widget widget, int targetId) {
        // Acts only on TargetWidget instances whose target id equals the removed one. It sets the
        // id to 0 and sends an UpdateWidgetAction for the widget through CommunicationService; any
        // other widget is ignored.
        if (widget instanceof TargetWidget) {
            TargetWidget twidget = ((TargetWidget) widget);
            int wTargetId = twidget.getTargetId();
            if (wTargetId == targetId) {
                twidget.setTargetId(0);
                CommunicationService.startSendAction(context,
                        new UpdateWidgetAction(project.getId(), widget));
            }
        }
    }

    /**
     * @return default size of the widget.
     */
    public Size getDefaultSize() {
        // Fixed Size(8, 9) unless a subclass overrides it.
        return new Size(8, 9);
    }

    /**
     * Create a widget handler, delegate behavior, that will handle widget life-cycle events.
     */
    public WidgetHandler createHandler() {
        // Null means HandlerManager.updateWidgets creates no handler for this type.
        return null;
    }

    /**
     * Handler for a sensor-backed widget type. onCreate looks up the default sensor for
     * getSensorType(), the listener is registered while the handler is active and started, and
     * each reading goes to onSensorValues with the project's widget of getWidgetType().
     */
    public static abstract class SensorHelper extends WidgetHandler implements SensorEventListener {

        private Sensor sensor;
        private SensorManager sensorManager;

        @Override
        public void onStart(Context context) {
            // Nothing is registered unless onCreate found a sensor and the handler is active;
            // setActive(true) registers it later otherwise.
            if (sensorManager != null && sensor != null && active) {
                sensorManager.registerListener(this, sensor, getSensorDelay());
            }
        }

        @Override
        public void onCreate(Context context, Bundle savedInstanceState) {
            sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
            // getDefaultSensor returns null when the device has no such sensor, and then every
            // register and unregister below is skipped.
            sensor = sensorManager.getDefaultSensor(getSensorType());
        }

        @Override
        public void setActive(boolean active) {
            super.setActive(active);
            // Switching active registers or unregisters at once, provided onCreate has run and
            // found a sensor.
            if (sensorManager != null && sensor != null) {
                if (active) {
                    sensorManager.registerListener(this, sensor, getSensorDelay());
                } else {
                    sensorManager.unregisterListener(this);
                }
            }
        }

        @Override
        public void onPause(Context context) {
            // Unregisters while paused; onStart registers again only if the handler is still
            // active.
            if (sensorManager != null && sensor != null) {
                sensorManager.unregisterListener(this);
            }
        }

        @Override
        public void onDestroy(Context context) {
            // Unregisters the listener, then clears the references.
            if (sensorManager != null && sensor != null) {
                sensorManager.unregisterListener(this);
            }
            // With both references null, onStart and setActive do nothing until onCreate runs
            // again.
            sensor = null;
            sensorManager = null;
        }

        protected abstract int getSensorType();

        protected abstract WidgetType getWidgetType();

        protected abstract void onSensorValues(Widget widget, float[] values);

        public Sensor getSensor() {
            return sensor;
        }

        int getSensorDelay() {
            // Package-private so subclasses in this package can pick a different rate; the default
            // is SENSOR_DELAY_UI.
            return SensorManager.SENSOR_DELAY_UI;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are dropped when the host was cleared by onDestroy or the event is null.
            if (host != null && event != null) {
                Project project = host.getProject();
                // Readings go to a widget only while the project is active and contains a widget
                // of this handler's type.
                if (project != null && project.isActive()) {
                    WidgetType type = getWidgetType();
                    if (project.containsWidgetType(type)) {
                        Widget widget = project.getWidgetByType(type);
                        onSensorValues(widget, event.values);
                    }
                }
            }
        }

    }

}
