/*
 * Models a level display widget on one input pin with a frequency and an axis-flip flag. The
 * package-private constructor sets only the type and the frequency, so each subclass chooses its
 * own size.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorRangedOnePinWidget;

public class LevelDisplay extends GradientColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency;
    private boolean isAxisFlipOn;

    //runtime field
    private transient long lastRequestTS;

    /**
     * Sizes the horizontal variant to 3x1 after the shared constructor has set the LEVEL_DISPLAY
     * type and a frequency of 1000.
     */
    public LevelDisplay() {
        this(WidgetType.LEVEL_DISPLAY);
        setWidth(3);
        setHeight(1);
    }

    LevelDisplay(WidgetType widgetType) {
        super(widgetType, PinMode.IN);
        setFrequency(1000);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    public boolean isAxisFlipOn() {
        return isAxisFlipOn;
    }

    public void setAxisFlipOn(boolean axisFlipOn) {
        this.isAxisFlipOn = axisFlipOn;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

}
