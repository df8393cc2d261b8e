/*
 * Three modes that a TileTemplate can hold, with PAGE as the default.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

public enum TileMode {
    PAGE, BUTTON, LEVEL
}
