/*
 * Models a terminal widget on one input pin that keeps a bounded in-memory history of text lines,
 * plus flags for auto scroll, input and text light. The lines live only in a transient list, so
 * they are not serialized and a new instance starts with none.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

import java.util.LinkedList;
import java.util.List;

public final class Terminal extends ColorOnePinWidget {

    public static final boolean DEFAULT_AUTOSCROLL = true;
    public static final boolean DEFAULT_INPUT = true;
    private static final int LINES_LIMIT = 500;
    private static final int LINES_REMOVE = 50;

    private boolean autoScrollOn;
    private boolean terminalInputOn;
    private boolean textLightOn;

    private transient LinkedList<String> lines = new LinkedList<>();

    public Terminal() {
        super(WidgetType.TERMINAL, PinMode.IN);
        setWidth(8);
        setHeight(3);
        setColor(Color.WHITE);

        autoScrollOn = DEFAULT_AUTOSCROLL;
        terminalInputOn = DEFAULT_INPUT;
    }

    /**
     * Appends at the end and trims from the front in blocks: once the list passes 500 entries the
     * 50 oldest are dropped, so adding the 501st line leaves 451.
     */
    public void addLine(String line) {
        lines.add(line);
        if (lines.size() > LINES_LIMIT) {
            for (int i = 0; i < LINES_REMOVE; i++) {
                lines.removeFirst();
            }
        }
    }

    public void clearLines() {
        lines.clear();
    }

    /**
     * Returns a new list built from the lines, so callers can iterate over it or change it without
     * touching the terminal's own history.
     */
    public List<String> getLines() {
        return new LinkedList<>(lines);
    }

    public boolean isAutoScrollOn() {
        return autoScrollOn;
    }

    public boolean isTerminalInputOn() {
        return terminalInputOn;
    }

    public boolean isTextLightOn() {
        return textLightOn;
    }

    public void setAutoScrollOn(boolean autoScrollOn) {
        this.autoScrollOn = autoScrollOn;
    }

    public void setTerminalInputOn(boolean terminalInputOn) {
        this.terminalInputOn = terminalInputOn;
    }

    public void setTextLightOn(boolean textLightOn) {
        this.textLightOn = textLightOn;
    }
}
