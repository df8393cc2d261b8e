/*
 * Pin direction, each constant carrying the lowercase code string "in" or "out" that differs from
 * its enum name.
 */
package com.zenbefen.android.model.enums;

public enum PinMode {

    IN("in"),
    OUT("out");

    private String deviceModeCode;

    PinMode(String deviceModeCode) {
        this.deviceModeCode = deviceModeCode;
    }

    public String getDeviceModeCode() {
        return deviceModeCode;
    }

}
