/*
 * JSON group naming the PWM-capable pins and their operations, with an optional [min, max] write
 * range. The range defaults to 0 to 255 when it is missing.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Set;

public class PwmGroup {

    public int[] awRange;
    public String[] ops;
    public Set<String> pins;

    public int getMax() {
        return awRange == null ? 255 : awRange[1];
    }

    public int getMin() {
        return awRange == null ? 0 : awRange[0];
    }

}
