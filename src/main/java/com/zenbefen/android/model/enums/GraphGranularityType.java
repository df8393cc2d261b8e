/*
 * Time steps for graph data, each pairing a one-character code with the step length in
 * milliseconds.
 */
package com.zenbefen.android.model.enums;

public enum GraphGranularityType {

    SECOND('s', 1000),
    MINUTE('m', 60 * 1000),
    HOURLY('h', 60 * 60 * 1000),
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int before it is widened to long.
     */
    DAILY('d', 24 * 60 * 60 * 1000);

    public char type;
    public long scale;

    GraphGranularityType(char type, long scale) {
        this.type = type;
        this.scale = scale;
    }

}
