/*
 * Stores a geofence as plain state with no validation, so a zero radius or an out-of-range
 * latitude is kept exactly as given.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * GPS trigger widget, 2 by 1: a circular geofence (centre and radius in metres) that sets its pin
 * on entering or on leaving the area.
 */
public final class GPSTrigger extends ColorOnePinWidget {

    /**
     * The defaults are a centre at 0,0 with radius 0 until the setters run.
     */
    private double triggerLat;
    private double triggerLon;
    /**
     * The radius is a float while the coordinates are doubles.
     */
    private float triggerRadius;
    /**
     * false by default, so a new trigger fires on leaving the area rather than on entering it.
     */
    private boolean isTriggerOnEnter;

    public GPSTrigger() {
        super(WidgetType.GPS_TRIGGER, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public double getTriggerLat() {
        return triggerLat;
    }

    public double getTriggerLon() {
        return triggerLon;
    }

    public float getTriggerRadius() {
        return triggerRadius;
    }

    public boolean isTriggerOnEnter() {
        return isTriggerOnEnter;
    }

    public void setIsTriggerOnEnter(boolean isTriggerOnEnter) {
        this.isTriggerOnEnter = isTriggerOnEnter;
    }

    public void setTriggerLat(double triggerLat) {
        this.triggerLat = triggerLat;
    }

    public void setTriggerLon(double triggerLon) {
        this.triggerLon = triggerLon;
    }

    public void setTriggerRadius(float triggerRadius) {
        this.triggerRadius = triggerRadius;
    }

}
