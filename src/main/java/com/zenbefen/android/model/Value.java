/*
 * Parses a raw text body into one of four kinds (long, float, string or null) and keeps the parsed
 * forms next to the original body. Virtual pins accept integers, decimals and free text. Every
 * other pin type accepts only integers, and anything else becomes null. toString renders the
 * chosen kind and keeps floats to at most two decimals.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.utils.FormatUtils;

import java.util.regex.Pattern;

public final class Value {

    private static final int STRING = 0;
    private static final int LONG = 1;
    private static final int FLOAT = 2;
    private static final int NULL = 3;

    /**
     * An optional minus sign followed by digits: "-42" matches, while "4.2" and "+42" do not.
     */
    private static final Pattern PATTERN_LONG = Pattern.compile("-?[0-9]+");

    private int type;

    private String body;
    private String valueString;
    private long valueLong;
    private float valueFloat;

    public Value(String body, PinType pinType) {
        this.body = body;
        // A null or empty body yields NULL, and the numeric fields stay 0.
        if (body == null || TextUtils.isEmpty(body)) {
            this.type = NULL;
        } else {
            if (pinType == PinType.VIRTUAL) {
                if (PATTERN_LONG.matcher(body).matches()) {
                    this.type = LONG;
                    try {
                        // The pattern also admits digit runs too long for a long, such as twenty
                        // nines. Those are still typed LONG but hold 0.
                        this.valueLong = Long.parseLong(body);
                    } catch (NumberFormatException e) {
                        this.valueLong = 0;
                    }
                    // The float view mirrors the long, so getFloat also works for LONG values.
                    this.valueFloat = this.valueLong;
                } else {
                    try {
                        // Float.parseFloat also accepts forms like "1e3" or "NaN", which therefore
                        // become FLOAT, not STRING.
                        this.valueFloat = Float.parseFloat(body);
                        this.type = FLOAT;
                        // The long view truncates toward zero, so "3.7" gives 3 and "-3.7" gives
                        // -3.
                        this.valueLong = (long) (this.valueFloat);
                    } catch (NumberFormatException e) {
                        this.type = STRING;
                        this.valueString = body;
                    }
                }
            } else {
                if (PATTERN_LONG.matcher(body).matches()) {
                    this.type = LONG;
                    try {
                        this.valueLong = Long.parseLong(body);
                    } catch (NumberFormatException e) {
                        this.valueLong = 0;
                    }
                    this.valueFloat = this.valueLong;
                } else {
                    // On non-virtual pins any non-integer text, such as "3.5", is treated as no
                    // value.
                    this.type = NULL;
                }
            }
        }
    }

    public String getBody() {
        return body;
    }

    public float getFloat() {
        return valueFloat;
    }

    public long getLong() {
        return valueLong;
    }

    public String getString() {
        return valueString;
    }

    public boolean isFloat() {
        return type == FLOAT;
    }

    public boolean isLong() {
        return type == LONG;
    }

    public boolean isNull() {
        return type == NULL;
    }

    public boolean isString() {
        return type == STRING;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "";
        }
        if (isLong()) {
            return String.valueOf(valueLong);
        }
        if (isFloat()) {
            // The "#.##" pattern drops trailing zeros: 3.14159 prints "3.14" and 2.0 prints "2".
            return FormatUtils.createPatternDecimalFormat("#.##").format(valueFloat);
        }
        // Only STRING values reach this point.
        return valueString;
    }
}
