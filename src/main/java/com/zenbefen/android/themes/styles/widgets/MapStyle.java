/*
 * Read-only map style with a marker color and a user location color, both 0 unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class MapStyle extends WidgetStyle {

    private int markerColor;
    private int userLocationColor;

    public int getMarkerColor() {
        return markerColor;
    }

    public int getUserLocationColor() {
        return userLocationColor;
    }

}
