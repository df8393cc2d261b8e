/*
 * Seven category constants; their declaration order fixes each ordinal() value.
 */
package com.zenbefen.android.model.enums;

public enum WidgetGroup {

    CONTROLLERS,
    DISPLAYS,
    NOTIFICATIONS,
    OTHER,
    SENSORS,
    INTERFACE,
    DEVICE_MANAGEMENT

}
