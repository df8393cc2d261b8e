/*
 * Feeds ambient temperature readings into temperature widgets through a SensorHelper bound to
 * Sensor.TYPE_AMBIENT_TEMPERATURE. Each reading is stored as whole-number text in Celsius or
 * Fahrenheit, depending on the widget's unit flag. It is sent as a WriteValueAction when the
 * widget has a pin and a project is loaded, and the dashboard's temperature widgets are then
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
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class TemperatureSensorHelper extends WidgetHelper {

    /**
     * Integer arithmetic truncates 9 * celsius / 5 toward zero before 32 is added. So 21 gives 189
     * / 5 = 37 and then 69, where the exact value is 69.8, and -1 gives -9 / 5 = -1 and then 31.
     */
    private static int celsiusToFahrenheit(int celsius) {
        return (9 * celsius / 5 + 32);
    }

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // The cast comes first, so a widget that is not a TemperatureSensor throws
        // ClassCastException. The unit flag is copied along with the shared settings.
        TemperatureSensor temperatureSensor = (TemperatureSensor) widget;
        TemperatureSensor clone = new TemperatureSensor();
        WidgetCopier.copySettings(temperatureSensor, clone);
        clone.setCelsius(temperatureSensor.isCelsius());

        return clone;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                TemperatureSensor temperatureSensor = (TemperatureSensor) widget;
                // The reading is truncated before any conversion, so 21.7 becomes 21 and is shown
                // as "21" or, in Fahrenheit, "69".
                int value = (int) values[0];
                if (temperatureSensor.isCelsius()) {
                    temperatureSensor.setValue(String.valueOf(value));
                } else {
                    temperatureSensor.setValue(String.valueOf(celsiusToFahrenheit(value)));
                }

                Project project = host.getProject();
                if (temperatureSensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(temperatureSensor, project.getId()));
                }

                DashboardLayout dashboard = host.getDashboardLayout();
                dashboard.refreshWidgetsOfType(WidgetType.TEMPERATURE);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.TEMPERATURE;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_AMBIENT_TEMPERATURE;
            }
        };
    }

}
