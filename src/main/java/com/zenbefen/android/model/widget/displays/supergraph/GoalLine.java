package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.charts.components.LimitLine2;

/**
 * Each goal-line mode fixes where its label is drawn on the chart limit line.
 */
public enum GoalLine {
    GOAL(LimitLine2.LabelPosition.LEFT_TOP),
    ABOVE_GOAL(LimitLine2.LabelPosition.RIGHT_TOP),
    BELOW_GOAL(LimitLine2.LabelPosition.RIGHT_BOTTOM);

    private LimitLine2.LabelPosition labelPosition;

    /**
     * The label position is set once per constant and has no setter.
     */
    GoalLine(LimitLine2.LabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public LimitLine2.LabelPosition getLabelPosition() {
        return labelPosition;
    }
}
