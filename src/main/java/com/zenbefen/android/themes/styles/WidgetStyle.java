package com.zenbefen.android.themes.styles;

/**
 * Widget backing class.
 *
 */
public class WidgetStyle {
}
