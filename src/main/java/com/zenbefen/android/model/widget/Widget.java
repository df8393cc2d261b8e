/*
 * Base model for widgets: holds id, type, position, size, tab and label, plus a transient pin mode
 * and pin-transparency flag. Equality and hashing use the exact class, id and type. Subclasses
 * decide pin matching and value delivery through isSame and setValue. updateProperty applies named
 * string properties, handling "label" here and "color" for ColorWidget implementations.
 */
package com.zenbefen.android.model.widget;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class Widget {

    private int id = 0;

    private int x;
    private int y;

    private int height;
    private int width;

    /**
     * Transient, so it is not serialized with the other fields; it is protected so OnePinWidget
     * can assign it directly.
     */
    protected transient PinMode pinMode;

    private WidgetType type;

    /**
     * Once enablePinsTransparency sets it, it stays true, since no method here clears it; while it
     * is set, isSame in OnePinWidget and MultiPinWidget returns false.
     */
    private transient boolean isPinTransparent = false;

    private int tabId = 0;

    private String label;

    protected Widget() {
        super();
    }

    public Widget(WidgetType widgetType, PinMode pinMode) {
        this.type = widgetType;
        this.pinMode = pinMode;
    }

    public Widget(WidgetType widgetType, PinMode pinMode, int w, int h) {
        this.type = widgetType;
        this.pinMode = pinMode;
        this.width = w;
        this.height = h;
    }

    protected void enablePinsTransparency() {
        isPinTransparent = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Because the exact class is compared, two different subclasses with the same id and type
        // are not equal; only id and type are compared after that, matching hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        Widget widget = (Widget) o;

        if (id != widget.id) return false;

        if (type != widget.type) return false;

        return true;
    }

    public final int getHeight() {
        return height;
    }

    public final int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public PinMode getPinMode() {
        return pinMode;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    /**
     * Width times height, e.g. 4 by 2 gives 8.
     */
    public final int getSquare() {
        return width * height;
    }

    public int getTabId() {
        return tabId;
    }

    public WidgetType getType() {
        return type;
    }

    public final int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * Gets if widget is active and attached to pin.
     *
     * @return true if attached to pin, false otherwise.
     */
    public boolean isActive() {
        return false;
    }

    public boolean isPinTransparent() {
        return isPinTransparent;
    }

    /**
     * Subclasses return true when the given device, pin type and pin index address this widget;
     * fuzzyEqual widens the match, as in OnePinWidget and MultiPinWidget.
     */
    public abstract boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean fuzzyEqual);

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPinMode(PinMode pinMode) {
        this.pinMode = pinMode;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    protected void setType(WidgetType widgetType) {
        this.type = widgetType;
    }

    public abstract void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean fuzzyEqual);

    public final void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Widget{" +
                "tabId=" + tabId +
                ", label='" + label + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", x=" + x +
                ", y=" + y +
                ", height=" + height +
                ", width=" + width +
                ", pinMode=" + pinMode +
                '}';
    }

    public void updateProperty(String propertyString, String value) {
        if ("label".equals(propertyString)) {
            this.label = value;
        } else if ("color".equals(propertyString)) {
            // Only ColorWidget implementations take a color; for other widgets the property is
            // ignored.
            if (this instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) this;
                int colorTemp = colorWidget.getColor();
                // An unparseable value throws IllegalArgumentException, which is swallowed so the
                // current color is kept.
                try {
                    colorTemp = Color.parseColor(value);
                } catch (IllegalArgumentException ignored) {
                }
                // Any alpha below 255 is raised to fully opaque, e.g. "#80FF0000" has alpha 128
                // and is stored as 0xFFFF0000.
                if (Color.alpha(colorTemp) < 255) {
                    colorWidget.setColor(ColorUtils.setAlphaComponent(colorTemp, 255));
                } else {
                    colorWidget.setColor(colorTemp);
                }
                // The flag is cleared after every "color" update, even one whose value did not
                // parse.
                colorWidget.setDefaultColor(false);
            }
        }
    }

}
