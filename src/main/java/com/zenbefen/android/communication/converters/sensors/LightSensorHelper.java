/*
 * Feeds ambient light readings into light widgets through a SensorHelper bound to
 * Sensor.TYPE_LIGHT. Each reading is stored as whole-number text and sent as a WriteValueAction
 * when the widget has a pin and a project is loaded. The dashboard's light widgets are then
 * redrawn.
 */
package com.zenbefen.android.communication.converters.sensors;

import android.hardware.Sensor;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class LightSensorHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // Only the shared settings are copied, and the input is not cast.
        LightSensor lightSensor = new LightSensor();
        WidgetCopier.copySettings(widget, lightSensor);

        return lightSensor;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                // The lux reading is truncated toward zero, so 320.9 is stored as "320". A missing
                // pin or project skips only the send, not the refresh.
                LightSensor lightSensor = (LightSensor) widget;
                lightSensor.setValue(String.valueOf((int) values[0]));

                Project project = host.getProject();
                if (lightSensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(lightSensor, project.getId()));
                }

                DashboardLayout dashboard = host.getDashboardLayout();
                dashboard.refreshWidgetsOfType(WidgetType.LIGHT);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.LIGHT;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_LIGHT;
            }
        };
    }

}
