/*
 * Describes one board for the app: its name, its pins sorted by index, the PWM and analog value
 * ranges, and the operations each pin type accepts. Every value is copied out of a parsed Board
 * when the model is built. Missing JSON groups fall back to defaults: PWM 0 to 255, analog from
 * PinMappings, and no operations. Equality and hashing use the name alone, and the icon is chosen
 * from words in that name.
 */
package com.zenbefen.android.model.boards;

import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.model.boards.json.PinMappings;
import com.zenbefen.android.model.enums.PinType;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HardwareModel {

    public static final int VIRTUAL_MAX = 9999;
    public static final int VIRTUAL_MIN = -9999;
    public static final String[] DYNAMIC_PROVISIONING_SUPPORTED_BOARDS = {
            "ESP32 Dev Board",
            "ESP8266",
            "NodeMCU",
            "SparkFun Zenbefen Board",
            "SparkFun ESP8266 Thing",
            "Generic",
            "WeMos D1",
            "WeMos D1 mini",
    };

    private String name;

    private List<Pin> pins;

    private int pwmMin;
    private int pwmMax;

    private int arMin;
    private int arMax;

    private String[] digitalOps;
    private String[] analogOps;
    private String[] virtualOps;

    /**
     * board.map must be non-null, since its methods are called straight away.
     */
    public HardwareModel(Board board) {
        this.name = board.name;

        PinMappings map = board.map;

        // Pins arrive already sorted by index from preparePins.
        this.pins = map.preparePins();

        // Without a PWM group the range is 0 to 255; PwmGroup falls back to the same numbers when
        // its own range is absent.
        this.pwmMin = map.pwm == null ? 0 : map.pwm.getMin();
        this.pwmMax = map.pwm == null ? 255 : map.pwm.getMax();

        this.arMin = map.getAnalogMin();
        this.arMax = map.getAnalogMax();

        // A null array here makes isOperationSupported return false for every operation of that
        // pin type.
        this.digitalOps = map.digital == null ? null : map.digital.ops;
        this.analogOps = map.analog == null ? null : map.analog.ops;

        this.virtualOps = map.virtual == null ? null : map.virtual.ops;
    }

    public int getArMax() {
        return arMax;
    }

    public int getArMin() {
        return arMin;
    }

    public int getIcon() {
        int drawableId = AppResources.DrawableIds.icn_default_device;

        // The first match wins. For example, "SparkFun ESP8266 Thing" gets the SparkFun icon,
        // while "ESP32 Dev Board" reaches the prefix check and gets the Espressif one. "NodeMCU"
        // matches none and keeps the default.
        if (StringUtils.containsIgnoreCase(name, "arduino")) {
            drawableId = AppResources.DrawableIds.icn_device_arduino;
        } else if (StringUtils.containsIgnoreCase(name, "sparkfun")) {
            drawableId = AppResources.DrawableIds.icn_device_sparkfun;
        } else if (StringUtils.containsIgnoreCase(name, "particle")) {
            drawableId = AppResources.DrawableIds.icn_device_particle;
        } else if (StringUtils.startsWithIgnoreCase(name, "esp")) {
            drawableId = AppResources.DrawableIds.icn_device_espressif;
        }
        return drawableId;
    }

    public String getName() {
        return name;
    }

    /**
     * Needs both index and type, because digital, analog and virtual pins can share an index.
     * Returns the first match in index order, or null when none fits.
     */
    public Pin getPin(int pinNumber, PinType pinType) {
        for (Pin pin : pins) {
            if (pin.getIndex() == pinNumber && pinType == pin.getType()) {
                return pin;
            }
        }
        return null;
    }

    public List<Pin> getPins() {
        // Returns the internal list itself, so changes made by a caller affect this model.
        return pins;
    }

    public List<Pin> getPins(PinType pinType) {
        // Builds a new list on each call; the pins keep the sorted index order.
        List<Pin> pins = new LinkedList<>();
        for (Pin pin : this.pins) {
            if (pin.getType() == pinType) {
                pins.add(pin);
            }
        }
        return pins;
    }

    public int getPwmMax() {
        return pwmMax;
    }

    public int getPwmMin() {
        return pwmMin;
    }

    @Override
    public boolean equals(Object o) {
        // Assumes name is non-null for the comparison; hashCode relies on the same field.
        boolean equals = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                equals = false;
            } else {
                HardwareModel other = (HardwareModel) o;
                if (!this.name.equals(other.name)) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public boolean isOperationSupported(PinType pinType, String operation) {
        switch (pinType) {
            case ANALOG: {
                if (analogOps != null) {
                    for (String op : analogOps) {
                        // TextUtils.equals treats two nulls as equal, so a null operation matches
                        // a null entry.
                        if (TextUtils.equals(op, operation)) {
                            return true;
                        }
                    }
                }
                break;
            }
            case DIGITAL: {
                if (digitalOps != null) {
                    for (String op : digitalOps) {
                        if (TextUtils.equals(op, operation)) {
                            return true;
                        }
                    }
                }
                break;
            }
            case VIRTUAL: {
                if (virtualOps != null) {
                    for (String op : virtualOps) {
                        if (TextUtils.equals(op, operation)) {
                            return true;
                        }
                    }
                }
                break;
            }
        }
        // Reached when no operation matches, or when the ops array for that type is null.
        return false;
    }

    @Override
    public String toString() {
        return "HardwareModel{" +
                "name='" + name + '\'' +
                '}';
    }
}
