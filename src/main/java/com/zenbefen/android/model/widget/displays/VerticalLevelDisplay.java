/*
 * Reuses LevelDisplay's settings under the VERTICAL_LEVEL_DISPLAY type and turns its footprint to
 * 1x3.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;

public class VerticalLevelDisplay extends LevelDisplay {

    public VerticalLevelDisplay() {
        super(WidgetType.VERTICAL_LEVEL_DISPLAY);
        setWidth(1);
        setHeight(3);
    }

}
