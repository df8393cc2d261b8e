/*
 * Helper for the barometer widget: a 2 by 1 size, a copy with only the shared settings, and a
 * handler that stores each pressure reading as the widget value. When the widget has a pin and a
 * project is loaded, the value is also written out. The dashboard's barometer widgets are redrawn
 * after every reading, whether or not a write was sent.
 */
package com.zenbefen.android.communication.converters.sensors;

import android.hardware.Sensor;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;

public final class BarometerConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        BarometerSensor newWidget = new BarometerSensor();
        WidgetCopier.copySettings(widget, newWidget);
        return newWidget;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                BarometerSensor sensor = (BarometerSensor) widget;
                // The cast drops the fraction toward zero before the value becomes text, so a
                // reading of 1013.7 is stored as "1013".
                sensor.setValue(String.valueOf((int) values[0]));

                Project project = host.getProject();
                if (sensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(sensor, project.getId()));
                }

                host.getDashboardLayout().refreshWidgetsOfType(WidgetType.BAROMETER);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.BAROMETER;
            }

            // Selects the platform pressure sensor for this handler.
            @Override
            protected int getSensorType() {
                return Sensor.TYPE_PRESSURE;
            }

        };
    }
}
