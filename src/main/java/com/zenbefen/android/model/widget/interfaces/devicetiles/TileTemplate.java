/*
 * Describes how tiles built from a template look and behave: a mode, a split pin serialized as
 * "pin", a value label and suffix, a color, an alignment and display flags. It also owns the
 * widgets shown for the template and the ids of the devices that use it. Both lists are final and
 * handed out without copying, and DeviceTiles reads them directly when it routes updates and picks
 * the active template. Equality and hashing rest on the id alone.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.Widget;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TileTemplate {

    /**
     * getWidgets returns this list itself, so callers edit it in place.
     */
    private final ArrayList<Widget> widgets = new ArrayList<>();

    /**
     * Ids of devices that use this template; DeviceTiles checks it with contains to decide which
     * templates a device update reaches.
     */
    private final ArrayList<Integer> deviceIds = new ArrayList<>();

    /**
     * Drawn by DeviceTiles.getNextTileTemplateId to differ from the other templates' ids; equals
     * and hashCode use only this field.
     */
    private int id;

    private String name;

    private TileMode mode = TileMode.PAGE;

    @SerializedName(value = "pin")
    private SplitPin splitPin = new SplitPin();

    private String valueName;
    private String valueSuffix;
    private int color;
    private TextAlignment alignment = TextAlignment.LEFT;
    private boolean disableWhenOffline;
    private boolean showDeviceName = true;

    public TileTemplate() {
    }

    public TileTemplate(int id) {
        this.id = id;
    }

    /**
     * Copies the settings and builds a new SplitPin, but the widget and device id lists start
     * empty in the new template.
     */
    public TileTemplate(TileTemplate tileTemplate) {
        this.id = tileTemplate.id;
        this.name = tileTemplate.name;
        this.mode = tileTemplate.mode;
        this.splitPin = new SplitPin(tileTemplate.splitPin);
        this.valueName = tileTemplate.valueName;
        this.valueSuffix = tileTemplate.valueSuffix;
        this.color = tileTemplate.color;
        this.alignment = tileTemplate.alignment;
        this.disableWhenOffline = tileTemplate.disableWhenOffline;
        this.showDeviceName = tileTemplate.showDeviceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileTemplate that = (TileTemplate) o;

        // Two templates with the same id are equal even if every other setting differs.
        return id == that.id;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public int getColor() {
        return color;
    }

    public ArrayList<Integer> getDeviceIds() {
        return deviceIds;
    }

    public int getId() {
        return id;
    }

    public TileMode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getValueName() {
        return valueName;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public ArrayList<Widget> getWidgets() {
        return widgets;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, which stays consistent with equals.
        return id;
    }

    public boolean isDisableWhenOffline() {
        return disableWhenOffline;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDisableWhenOffline(boolean disableWhenOffline) {
        this.disableWhenOffline = disableWhenOffline;
    }

    public void setMode(TileMode mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowDeviceName(boolean showDeviceName) {
        this.showDeviceName = showDeviceName;
    }

    /**
     * Writes through to the template's split pin rather than storing the pin here.
     */
    public void setUiPin(Pin uiPin) {
        this.splitPin.setUiPin(uiPin);
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }

    @Override
    public String toString() {
        // Lists the settings for debugging; showDeviceName, the widgets and the device ids are not
        // included.
        return "Template{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mode=" + mode +
                ", splitPin=" + splitPin +
                ", valueName='" + valueName + '\'' +
                ", valueSuffix='" + valueSuffix + '\'' +
                ", color=" + color +
                ", alignment=" + alignment +
                ", disableWhenOffline=" + disableWhenOffline +
                '}';
    }
}
