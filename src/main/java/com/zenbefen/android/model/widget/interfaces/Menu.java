/*
 * A color one-pin menu widget that holds its option labels and a hint, and starts with two empty
 * labels. A labels property update is split into parts and padded so the menu always has at least
 * two entries.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

public class Menu extends ColorOnePinWidget {

    public static final int MIN_COUNT = 2;

    private String[] labels;
    private String hint;

    public Menu() {
        super(WidgetType.MENU, PinMode.OUT);
        setWidth(4);
        setHeight(1);

        this.labels = new String[] {"", ""};
    }

    public String getHint() {
        return hint;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        // Every property goes to the superclass first; only labels gets extra handling here.
        if ("labels".equals(property)) {
            String[] newTabLabels = HardwareMessage.split(value);

            //min 2 labels
            if (newTabLabels.length < MIN_COUNT) {
                // Fewer than two parts are copied into a fresh two-slot array of empty strings, so
                // a single label A becomes [A, ""] and no parts become ["", ""].
                this.labels = new String[] {"", ""};
                System.arraycopy(newTabLabels, 0, labels, 0, newTabLabels.length);
            } else {
                this.labels = newTabLabels;
            }
        }
    }

}
