/*
 * Feeds gravity sensor readings into gravity widgets through a SensorHelper bound to
 * Sensor.TYPE_GRAVITY and WidgetType.GRAVITY. Each reading becomes the widget's value and is sent
 * as a WriteValueAction when the widget has a pin and a project is loaded. Then the dashboard's
 * gravity widgets are redrawn.
 */
package com.zenbefen.android.communication.converters.sensors;

import android.hardware.Sensor;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class GravitySensorHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    /**
     * Only the shared settings are copied, so the input is never cast and any widget type is
     * accepted.
     */
    @Override
    public Widget copyWidget(Widget widget) {
        GravitySensor gravitySensor = new GravitySensor();
        WidgetCopier.copySettings(widget, gravitySensor);

        return gravitySensor;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                // The first three values are the x, y and z components of gravity, and all three
                // are packed into one HardwareMessage value. The refresh runs even when nothing is
                // sent.
                GravitySensor gravitySensor = (GravitySensor) widget;
                gravitySensor.setValue(HardwareMessage.create(values[0], values[1], values[2]));

                Project project = host.getProject();
                if (gravitySensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(gravitySensor, project.getId()));
                }

                DashboardLayout dashboard = host.getDashboardLayout();
                dashboard.refreshWidgetsOfType(WidgetType.GRAVITY);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.GRAVITY;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_GRAVITY;
            }
        };
    }

}
