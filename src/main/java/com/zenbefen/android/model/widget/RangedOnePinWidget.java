/*
 * Adds a min-max range and a range-mapping flag to a one-pin widget. The bounds are stored as
 * floats, so "min" and "max" property updates can carry fractions. The getters truncate them
 * toward zero, e.g. 9.7 gives 9 and -0.5 gives 0.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.utils.NumberParser;

public abstract class RangedOnePinWidget extends OnePinWidget {

    public final static boolean DEFAULT_RANGE_MAPPING = false;

    private boolean rangeMappingOn;

    private float min;
    private float max;

    /**
     * Package-private, so subclasses must be in this package.
     */
    RangedOnePinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
    }

    public int getMax() {
        return (int) max;
    }

    public int getMin() {
        return (int) min;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }

    @Override
    public void updateProperty(String propertyString, String value) {
        super.updateProperty(propertyString, value);

        if ("min".equals(propertyString)) {
            // The current bound is passed to parseFloatOrDefault as its default argument.
            min = NumberParser.parseFloatOrDefault(value, min);
        } else if ("max".equals(propertyString)) {
            max = NumberParser.parseFloatOrDefault(value, max);
        }
    }
}
