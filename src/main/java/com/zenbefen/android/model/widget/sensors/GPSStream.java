package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * GPS streaming widget, 2 by 1; the location is written to its pin. accuracy is 0 (high accuracy),
 * 1 (balanced) or 2 (low power).
 */
public final class GPSStream extends ColorOnePinWidget {

    private int accuracy;

    public GPSStream() {
        super(WidgetType.GPS_STREAMING, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * There is no range check, so values other than 0, 1 and 2 are stored as given.
     */
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

}
