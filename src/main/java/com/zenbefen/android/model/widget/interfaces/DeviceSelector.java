/*
 * A widget with no pin of its own, four by one in size, that keeps an ordered list of device ids,
 * a color with a separate default-color flag, and a free-form string value. Adding an id that is
 * already listed moves it to the end instead of storing it twice.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.NoPinWidget;

import java.util.ArrayList;

public class DeviceSelector extends NoPinWidget implements ColorWidget {

    public static final int DEFAULT_ID = 200000;

    private int color;
    private boolean isDefaultColor = true;

    private ArrayList<Integer> deviceIds = new ArrayList<>();
    private String value;

    public DeviceSelector() {
        super(WidgetType.DEVICE_SELECTOR, PinMode.OUT);
        setWidth(4);
        setHeight(1);
        color = -1;
    }

    /**
     * An id already present is removed first, so each id appears once and the latest one added is
     * last; adding 5 to [5, 7] gives [7, 5].
     */
    public void addDeviceId(Integer id) {
        if (deviceIds.contains(id)) {
            // The argument is an Integer, so this resolves to remove(Object) and drops the
            // matching element, not the element at that index; the same holds in removeDeviceId.
            deviceIds.remove(id);
        }
        deviceIds.add(id);
    }

    @Override
    public int getColor() {
        return color;
    }

    public ArrayList<Integer> getDeviceIds() {
        return deviceIds;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    public void removeDeviceId(Integer id) {
        deviceIds.remove(id);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
