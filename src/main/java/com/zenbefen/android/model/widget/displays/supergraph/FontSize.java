/*
 * Lists the three font size choices a SuperGraph can hold; its constructor picks MEDIUM.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

public enum FontSize {
    LARGE,
    MEDIUM,
    SMALL
}
