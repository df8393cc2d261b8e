// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: YAxis.
package com.zenbefen.a.d;

public class i extends com.zenbefen.a.d.a_2 {

    /** AxisDependency */
    public enum a_2 {
        LEFT, RIGHT
    }

    /** YAxisLabelPosition */
    public enum b_2 {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final a_2 mAxisDependency;
    private b_2 mPosition = b_2.OUTSIDE_CHART;
    private boolean mDrawZeroLine = false;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mDrawBottomYLabelEntry = true;

    public i(a_2 axisDependency) {
        this.mAxisDependency = axisDependency;
    }

    /** getAxisDependency */
    public a_2 A() {
        return mAxisDependency;
    }

    /** setPosition */
    public void a(b_2 position) {
        this.mPosition = position;
    }

    public b_2 getLabelPosition() {
        return mPosition;
    }

    /** setDrawZeroLine */
    public void f(boolean enabled) {
        this.mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    /** isDrawTopYLabelEntryEnabled */
    public boolean E() {
        return mDrawTopYLabelEntry;
    }

    /** isDrawBottomYLabelEntryEnabled */
    public boolean F() {
        return mDrawBottomYLabelEntry;
    }
}
