/*
 * Parses strings into numbers without throwing. Each method returns its default when the text is
 * not a valid number, and the float and long variants also return the default for null without
 * attempting a parse.
 */
package com.zenbefen.android.utils;

public final class NumberParser {

    /**
     * Returns -1 for bad input, so a failed parse looks the same as a parsed "-1".
     */
    public static int parseInt(String value) {
        return parseIntOrDefault(value, -1);
    }

    public static int parseIntOrDefault(String value, int def) {
        int result = def;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    public static float parseFloatOrZero(String value) {
        return parseFloatOrDefault(value, 0);
    }

    /**
     * The null check comes first because Float.parseFloat throws NullPointerException for null
     * rather than NumberFormatException.
     */
    public static float parseFloatOrDefault(String value, float def) {
        float result = def;
        if (value != null) {
            try {
                result = Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public static long parseLong(String value, long defaultValue) {
        long result = defaultValue;
        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * parse float to int if needed
     * @param value value
     * @param def default value
     * @return int
     */
    public static int parseIntFromFloat(String value, int def) {
        // Parses as a float, then casts to int, cutting toward zero: "3.7" gives 3 and "-2.9"
        // gives -2. This also accepts "5.0", which Integer.parseInt rejects.
        int result = def;
        if (value != null) {
            try {
                result = (int) Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

}
