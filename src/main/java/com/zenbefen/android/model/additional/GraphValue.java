/*
 * A mutable pair of a float value and a long timestamp.
 */
package com.zenbefen.android.model.additional;

public class GraphValue {

    public float value;
    public long ts;

    public GraphValue(float value, long ts) {
        this.value = value;
        this.ts = ts;
    }
}
