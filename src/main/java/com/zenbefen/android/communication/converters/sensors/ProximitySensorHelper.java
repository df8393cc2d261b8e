/*
 * Turns proximity sensor readings into a near/far flag on proximity widgets through a SensorHelper
 * bound to Sensor.TYPE_PROXIMITY. The flag is stored as text and sent as a WriteValueAction when
 * the widget has a pin and a project is loaded. The dashboard's proximity widgets are then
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
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class ProximitySensorHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // Only the shared settings are copied, and the input is not cast.
        ProximitySensor proximitySensor = new ProximitySensor();
        WidgetCopier.copySettings(widget, proximitySensor);

        return proximitySensor;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                ProximitySensor proximitySensor = (ProximitySensor) widget;

                // The threshold is half the sensor's maximum range. With a 5.0 maximum the
                // threshold is 2.5, so a reading of 0.0 gives "1" and 5.0 gives "0". Float.compare
                // ranks NaN above every value, so a NaN reading gives "0".
                if (Float.compare(values[0], getSensor().getMaximumRange() / 2.0f) < 0) {
                    proximitySensor.setValue("1");
                } else {
                    proximitySensor.setValue("0");
                }

                Project project = host.getProject();
                if (proximitySensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(proximitySensor, project.getId()));
                }

                DashboardLayout dashboard = host.getDashboardLayout();
                dashboard.refreshWidgetsOfType(WidgetType.PROXIMITY);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.PROXIMITY;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_PROXIMITY;
            }
        };
    }

}
