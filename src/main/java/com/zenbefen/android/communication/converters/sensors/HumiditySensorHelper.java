/*
 * Feeds relative humidity readings into humidity widgets through a SensorHelper bound to
 * Sensor.TYPE_RELATIVE_HUMIDITY. Each reading is stored as whole-number text and sent as a
 * WriteValueAction when the widget has a pin and a project is loaded. The dashboard's humidity
 * widgets are then redrawn.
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
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class HumiditySensorHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // Only the shared settings are copied, and the input is not cast.
        HumiditySensor humiditySensor = new HumiditySensor();
        WidgetCopier.copySettings(widget, humiditySensor);

        return humiditySensor;
    }

    @Override
    public WidgetHandler createHandler() {
        return new SensorHelper() {

            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                // The float percentage is truncated toward zero before being stored, so 45.8
                // becomes "45". A missing pin or project skips only the send, not the refresh.
                HumiditySensor humiditySensor = (HumiditySensor) widget;
                humiditySensor.setValue(String.valueOf((int) values[0]));

                Project project = host.getProject();
                if (humiditySensor.getUiPin() != null && project != null) {
                    host.sendAction(new WriteValueAction(humiditySensor, project.getId()));
                }

                DashboardLayout dashboard = host.getDashboardLayout();
                dashboard.refreshWidgetsOfType(WidgetType.HUMIDITY);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.HUMIDITY;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_RELATIVE_HUMIDITY;
            }
        };
    }

}
