/*
 * Names the goal line options of a SuperGraph, each bound at declaration to a fixed g_2.a_2 label
 * position that getLabelPosition returns.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.a.d.g_2;

public enum GoalLine {
    GOAL(g_2.a_2.LEFT_TOP),
    ABOVE_GOAL(g_2.a_2.RIGHT_TOP),
    BELOW_GOAL(g_2.a_2.RIGHT_BOTTOM);

    private g_2.a_2 labelPosition;

    GoalLine(g_2.a_2 labelPosition) {
        this.labelPosition = labelPosition;
    }

    public g_2.a_2 getLabelPosition() {
        return labelPosition;
    }
}
