// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: a y axis with its range and its evenly spaced label entries.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Holds a y axis's computed range and label entries, and turns those entries into label text.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public float[] mEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum;
    public float mAxisMaximum;

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private int mLabelCount = 6;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private float mZeroLineWidth = 1f;
    private boolean mDrawTopYLabelEntry = true;
    private YAxisValueFormatter mValueFormatter;
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.##");

    public YAxis(AxisDependency position) {
        this.mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    /**
     * The labels are always spread evenly over the range.
     */
    public void setLabelCount(int count, boolean force) {
        // This stub ignores the force flag and does not clamp the count, unlike the library, which
        // limits it to between 2 and 25.
        this.mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinValue(float min) {
        this.mCustomAxisMin = min;
    }

    public void resetAxisMinValue() {
        this.mCustomAxisMin = Float.NaN;
    }

    public void setAxisMaxValue(float max) {
        this.mCustomAxisMax = max;
    }

    /**
     * Sets mAxisMinimum and mAxisMaximum from the data range unless a custom value replaces it; an empty range
     * is widened by 1 on each side.
     */
    public void calculate(float dataMin, float dataMax) {
        // This stub pads neither end of the range, unlike the library, which adds its top and
        // bottom space percentages.
        float min = Float.isNaN(mCustomAxisMin) ? (Float.isNaN(dataMin) ? 0f : dataMin) : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? (Float.isNaN(dataMax) ? 0f : dataMax) : mCustomAxisMax;
        if (max <= min) {
            max = min + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public void setZeroLineWidth(float width) {
        this.mZeroLineWidth = width;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.mValueFormatter = formatter;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount) {
            return "";
        }
        return mValueFormatter == null ? mDefaultFormat.format(mEntries[index])
                : mValueFormatter.getFormattedValue(mEntries[index], this);
    }

    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntryCount; i++) {
            String text = getFormattedLabel(i);
            if (text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }
}
