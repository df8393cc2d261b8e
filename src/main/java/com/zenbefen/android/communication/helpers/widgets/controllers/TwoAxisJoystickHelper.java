/*
 * Sets the two-axis joystick's size and copies its settings. It also supplies a handler that feeds
 * the screen orientation to the joystick on the dashboard. The handler's OrientationListener is
 * built in onCreate, enabled in onStart and disabled in onPause and onDestroy. Each orientation
 * change reaches the dashboard's joystick adapter and refreshes every widget of that type.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.utils.OrientationListener;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TwoAxisJoystickWidget;

public final class TwoAxisJoystickHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(5, 4);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        TwoAxisJoystick joystick = ((TwoAxisJoystick) widget);
        TwoAxisJoystick copy = new TwoAxisJoystick();
        WidgetCopier.copySettings(joystick, copy);
        // The split, auto-return and portrait-locked flags are copied after the settings
        // WidgetCopier.copySettings handles.
        copy.setSplit(joystick.isSplit());
        copy.setAutoReturn(joystick.isAutoReturnOn());
        copy.setPortraitLocked(joystick.isPortraitLocked());
        return copy;
    }

    @Override
    public WidgetHandler createHandler() {
        // One handler for all joysticks of the project, because HandlerManager keeps a single
        // handler per WidgetType.
        return new WidgetHandler() {

            // Created in onCreate and nulled in onDestroy, so onStart, onPause and onDestroy need
            // onCreate to have run first and onDestroy not to have run since.
            private OrientationListener orientationHelper;

            private void onOrientationChanged(OrientationListener.Orientation orientation) {
                // A null host means the handler was cleared after onDestroy, so late callbacks are
                // ignored.
                if (host != null) {
                    BaseWidgetAdapter adapter = host.getDashboardLayout().findHandler(WidgetType.TWO_AXIS_JOYSTICK);
                    if (adapter != null) {
                        // The cast assumes the dashboard's handler for TWO_AXIS_JOYSTICK is a
                        // TwoAxisJoystickWidget; nothing happens when the dashboard has none.
                        TwoAxisJoystickWidget joystickWidget = ((TwoAxisJoystickWidget) adapter);
                        joystickWidget.setScreenOrientation(orientation);
                        host.getDashboardLayout().refreshWidgetsOfType(WidgetType.TWO_AXIS_JOYSTICK);
                    }
                }
            }

            @Override
            public void onStart(Context context) {
                orientationHelper.enable();
                // The current configuration is pushed at once, so the joystick gets an orientation
                // before the listener reports one. For example, ORIENTATION_PORTRAIT sends
                // PORTRAIT; a value other than portrait, landscape or undefined sends nothing.
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    onOrientationChanged(OrientationListener.Orientation.PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onOrientationChanged(OrientationListener.Orientation.LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                    onOrientationChanged(OrientationListener.Orientation.UNKNOWN);
                }
            }

            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
                // The listener's callback routes each orientation through onOrientationChanged, so
                // sensor-driven and configuration-driven updates take the same path.
                orientationHelper = new OrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
                orientationHelper.setCallback(new OrientationListener.OrientationCallback() {
                    @Override
                    public void onOrientation(OrientationListener.Orientation orientation) {
                        onOrientationChanged(orientation);
                    }
                });
            }

            @Override
            public void onPause(Context context) {
                // Disabled while paused, and enabled again by the next onStart.
                orientationHelper.disable();
            }

            @Override
            public void onDestroy(Context context) {
                // Disables the listener, then drops the reference.
                orientationHelper.disable();
                orientationHelper = null;
            }
        };
    }
}
