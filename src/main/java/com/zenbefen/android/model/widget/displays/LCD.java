/*
 * Models a 16x2 character LCD fed from input pins, working in one of two modes. In simple mode
 * setValue stores values per pin, and a value with one part per pin is spread across all pins at
 * once. In advanced mode the value is also read as a command: "clr" blanks the 32-char buffer, and
 * "p" with a column, row and text writes into it. getText returns that buffer, and setOnePinValue
 * holds the pin matching that both paths share.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.utils.NumberParser;

/**
 * LCD widget class.
 */
public class LCD extends ColorMultiPinWidget implements FrequencyWidget {

    public static final String CLEAR = "clr";
    public static final String PRINT = "p";

    public static final boolean DEFAULT_ADVANCED_MODE = false;
    public static final boolean DEFAULT_TEXT_LIGHT = false;

    public static final int WIDTH = 16;
    public static final int HEIGHT = 2;
    public static final int SIZE = WIDTH * HEIGHT;

    private char[] symbols = new char[SIZE];

    private int frequency;
    private transient long lastRequestTS;

    private String textFormatLine1;
    private String textFormatLine2;

    private boolean advancedMode;
    private boolean textLight;

    public LCD() {
        this(Color.WHITE);
    }

    public LCD(int defColor) {
        // HEIGHT (2) goes in the slot where RGB passes its pin count. This is separate from the
        // 8x2 size set just below.
        super(WidgetType.LCD, PinMode.IN, HEIGHT);

        setWidth(8);
        setHeight(2);

        setColor(defColor);
        setFrequency(DEFAULT_FREQUENCY);

        this.advancedMode = DEFAULT_ADVANCED_MODE;
        this.textLight = DEFAULT_TEXT_LIGHT;
    }

    private void clear() {
        for (int i = 0; i < SIZE; i++) {
            symbols[i] = ' ';
        }
    }

    private void putText(int x, int y, String str) {
        // For example, x 3 and y 1 give 19. An x past the row end wraps onto the next row: x 20
        // and y 0 give 20, the same cell as x 4 and y 1.
        int pos = y * WIDTH + x;
        if (pos < -str.length() || pos > SIZE) {
            return;
        }
        String text = str;
        // A negative start drops the first abs(pos) characters of the text and writes the rest
        // from cell 0.
        if (pos < 0) {
            text = str.substring(Math.abs(pos));
            pos = 0;
        }
        int length = SIZE - pos;
        text.getChars(0, Math.min(str.length(), length), symbols, pos);
    }

    /**
     * Writes the value to every pin slot whose type and index match. With compatibilityMode on, an
     * analog write also reaches digital slots of the same index when the LCD type reports PWM
     * support. Failing that, a digital write reaches analog slots of the same index when the type
     * reports analog-as-digital support.
     */
    private void setOnePinValue(PinType type, int pinIndex, String value, boolean compatibilityMode) {
        for (int i = 0, count = getPinsCount(); i < count; i++) {
            if (type == getPinType(i) && pinIndex == getPinIndex(i)) {
                setValue(i, value);
            } else if (compatibilityMode) {
                if (WidgetType.LCD.isPWMSupported() && type == PinType.ANALOG) {
                    if (PinType.DIGITAL == getPinType(i) && pinIndex == getPinIndex(i)) {
                        setValue(i, value);
                    }
                } else if (WidgetType.LCD.isAnalogAsDigitalSupported() && type == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i) && pinIndex == getPinIndex(i)) {
                        setValue(i, value);
                    }
                }
            }
        }
    }

    private void updateOnAdvancedModeValue(String value) {
        // Both a null value and "clr" blank the whole buffer to spaces.
        if (value == null || CLEAR.equals(value)) {
            clear();
        } else {
            String[] vals = HardwareMessage.split(value);
            // Only a "p" command with at least four parts is drawn, and parts past the fourth are
            // ignored. For example, parts p, 3, 1 and Hi put "Hi" into cells 19 and 20.
            if (vals.length < 4 || !PRINT.equals(vals[0])) {
                return;
            }

            // A sign fails isDigitsOnly, so a command such as p, -1, 0, x is dropped.
            if (TextUtils.isDigitsOnly(vals[1]) && TextUtils.isDigitsOnly(vals[2])) {
                int x = NumberParser.parseIntOrDefault(vals[1], 0);
                int y = NumberParser.parseIntOrDefault(vals[2], 0);

                putText(x, y, vals[3]);
            }
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    public String getText() {
        return new String(symbols);
    }

    public String getTextFormatLine1() {
        return textFormatLine1;
    }

    public String getTextFormatLine2() {
        return textFormatLine2;
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    @Override
    public boolean isSplit() {
        return !advancedMode;
    }

    public boolean isTextLight() {
        return textLight;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setIsTextLight(boolean isTextLight) {
        this.textLight = isTextLight;
    }

    @Override
    public void setLastRequestTS(long ts) {
        this.lastRequestTS = ts;
    }

    public void setTextFormatLine1(String textFormatLine1) {
        this.textFormatLine1 = textFormatLine1;
    }

    public void setTextFormatLine2(String textFormatLine2) {
        this.textFormatLine2 = textFormatLine2;
    }

    @Override
    public void setValue(int pinId, PinType type, int pinIndex, String value, boolean compatibilityMode) {
        // A null value clears the matching pin slots only. Unlike advanced mode's "clr", it leaves
        // the character buffer as it was.
        if (value == null) {
            setOnePinValue(type, pinIndex, null, compatibilityMode);
        } else if (advancedMode) {
            // The pin keeps the raw command string, and then the buffer is updated from that same
            // string.
            setOnePinValue(type, pinIndex, value, compatibilityMode);
            updateOnAdvancedModeValue(value);
        } else {
            int count = getPinsCount();
            String[] values = HardwareMessage.split(value);
            // A value whose part count differs from the pin count goes only to the matching pin,
            // just as in setOnePinValue.
            if (values.length != count) {
                setOnePinValue(type, pinIndex, value, compatibilityMode);
            } else {
                // Applies the same matching rules as setOnePinValue, but here only to check
                // whether the write targets this widget.
                boolean isFound = false;
                for (int i = 0; i < count; i++) {
                    if (type == getPinType(i) && pinIndex == getPinIndex(i)) {
                        isFound = true;
                    } else if (compatibilityMode) {
                        if (WidgetType.LCD.isPWMSupported() && type == PinType.ANALOG) {
                            if (PinType.DIGITAL == getPinType(i) && pinIndex == getPinIndex(i)) {
                                isFound = true;
                            }
                        } else if (WidgetType.LCD.isAnalogAsDigitalSupported() && type == PinType.DIGITAL) {
                            if (PinType.ANALOG == getPinType(i) && pinIndex == getPinIndex(i)) {
                                isFound = true;
                            }
                        }
                    }
                }

                // When any slot matches, the parts go to slots by position, part 0 to slot 0 and
                // part 1 to slot 1, whichever pin the write named. With no match, nothing changes.
                if (isFound) {
                    for (int i = 0; i < count; i++) {
                        setValue(i, values[i]);
                    }
                }
            }
        }
    }


}
