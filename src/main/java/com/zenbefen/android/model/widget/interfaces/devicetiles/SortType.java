/*
 * Seven sort orders that DeviceTiles can store in sortType, with CUSTOM as the default.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

public enum SortType {
    CUSTOM, DEVICE_NAME_ASC, DEVICE_NAME_DESC, TEMPLATE_NAME_ASC, TEMPLATE_NAME_DESC,
    STATUS_CRITICAL, STATUS_OK
}
