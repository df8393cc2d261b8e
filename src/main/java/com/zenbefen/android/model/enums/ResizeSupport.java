/*
 * Resize directions allowed: none, only vertical, only horizontal, or both axes.
 */
package com.zenbefen.android.model.enums;

public enum ResizeSupport {

    NONE,
    VERTICAL,
    HORIZONTAL,
    BOTH

}
