/*
 * JSON group mapping pin names to pin indices, with the allowed operations and an optional [min,
 * max] read range. The range defaults to 0 to 1023 when it is missing.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Map;

public class PinsGroup {

    public int[] arRange;
    public Map<String, Integer> pins;
    public String[] ops;

    public int getMax() {
        return arRange == null ? 1023 : arRange[1];
    }

    public int getMin() {
        return arRange == null ? 0 : arRange[0];
    }

}
