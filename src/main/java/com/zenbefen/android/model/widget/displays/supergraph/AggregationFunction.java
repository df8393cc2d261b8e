/*
 * Lists the aggregation choices a graph data stream can carry as its function.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

public enum AggregationFunction {
    MIN,
    MAX,
    AVG,
    SUM,
    MED
}
