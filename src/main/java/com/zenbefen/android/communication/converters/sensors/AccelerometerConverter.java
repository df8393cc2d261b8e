/*
 * Helper for the accelerometer widget: a 2 by 1 size, a copy with only the shared settings, and a
 * handler that turns each sensor reading into the widget's value. The handler writes that value
 * out when a pin is bound and a project is loaded. It then redraws every accelerometer widget on
 * the dashboard.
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
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;

public final class AccelerometerConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        AccelerometerSensor newWidget = new AccelerometerSensor();
        WidgetCopier.copySettings(widget, newWidget);
        return newWidget;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            // The three axis readings are packed in the order values[0], values[1], values[2] into
            // one hardware message value, so the array must hold at least three entries.
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                AccelerometerSensor sensor = (AccelerometerSensor) widget;
                sensor.setValue(HardwareMessage.create(
                        values[0], values[1], values[2]));

                Project project = host.getProject();
                // A write is sent only with a pin and a loaded project. The refresh below runs
                // either way, so the dashboard still gets the new reading.
                if (sensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(sensor, project.getId()));
                }

                host.getDashboardLayout().refreshWidgetsOfType(WidgetType.ACCELEROMETER);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.ACCELEROMETER;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_ACCELEROMETER;
            }
        };
    }
}
