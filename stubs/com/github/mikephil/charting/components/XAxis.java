// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: the x axis, whose labels are the chart data's x values.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * Only two positions here; the library also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        TOP, BOTTOM
    }

    /**
     * Draw every n-th label and major grid line, set from the label width each time the chart is laid out.
     */
    public int mAxisLabelModulus = 1;

    protected List<String> mValues = new ArrayList<>();
    private int mSpaceBetweenLabels = 4;
    private float mLabelRotationAngle = 0f;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /**
     * The space to leave between labels, in characters.
     */
    public void setSpaceBetweenLabels(int characters) {
        this.mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setValues(List<String> values) {
        this.mValues = values;
    }

    public List<String> getValues() {
        return mValues;
    }
}
