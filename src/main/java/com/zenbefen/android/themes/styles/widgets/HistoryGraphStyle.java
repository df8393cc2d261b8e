/*
 * Style for a history graph: range selector colors and text, grid colors, four graph line colors,
 * four legend label styles, a timestamp label style and a message style. The copy constructor
 * derives a variant of an existing style in which any of five color fields equal to a given color
 * is swapped for another, while everything else carries over unchanged. Getters then expose the
 * result.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class HistoryGraphStyle extends WidgetStyle {

    private int rangeSelectorPressedColor;
    private float rangeSelectorPressedAlpha;

    private int rangeSelectorIdleColor;
    private float rangeSelectorIdleAlpha;

    /**
     * Text style values here and below are held as plain Strings; this class never resolves them.
     */
    private String rangeSelectorTextStyle;

    private int gridLinesColor;
    private float gridLinesAlpha;

    private int gridBackgroundColor;
    private float gridBackgroundAlpha;

    private int graphLine1Color;
    private int graphLine2Color;
    private int graphLine3Color;
    private int graphLine4Color;

    private String legend1LabelTextStyle;
    private String legend2LabelTextStyle;
    private String legend3LabelTextStyle;
    private String legend4LabelTextStyle;

    private String timestampLabelTextStyle;

    private String messageTextStyle;

    /**
     * Leaves every field at its Java default: 0 for colors, 0F for alphas, null for text styles.
     */
    public HistoryGraphStyle() {
    }

    /**
     * Only rangeSelectorPressedColor and the four graph line colors take part in the swap; idle
     * selector, grid line and grid background colors are copied as they are. Example with
     * origColor 5 and applyColor 9: graphLine1Color 5 becomes 9, graphLine2Color 7 stays 7.
     * Strings are shared by reference, and a null style throws NullPointerException on the first
     * field read.
     */
    public HistoryGraphStyle(HistoryGraphStyle style, int origColor, int applyColor) {
        // The test is exact int equality, so a color differing from origColor in any bit is kept.
        this.rangeSelectorPressedColor = style.rangeSelectorPressedColor == origColor ? applyColor : style.rangeSelectorPressedColor;
        this.rangeSelectorPressedAlpha = style.rangeSelectorPressedAlpha;
        this.rangeSelectorIdleColor = style.rangeSelectorIdleColor;
        this.rangeSelectorIdleAlpha = style.rangeSelectorIdleAlpha;
        this.rangeSelectorTextStyle = style.rangeSelectorTextStyle;

        this.gridLinesColor = style.gridLinesColor;
        this.gridLinesAlpha = style.gridLinesAlpha;

        // The same test runs per line, so several lines equal to origColor all become applyColor.
        this.graphLine1Color = style.graphLine1Color == origColor ? applyColor : style.graphLine1Color;
        this.graphLine2Color = style.graphLine2Color == origColor ? applyColor : style.graphLine2Color;
        this.graphLine3Color = style.graphLine3Color == origColor ? applyColor : style.graphLine3Color;
        this.graphLine4Color = style.graphLine4Color == origColor ? applyColor : style.graphLine4Color;

        this.gridBackgroundColor = style.gridBackgroundColor;
        this.gridBackgroundAlpha = style.gridBackgroundAlpha;

        this.legend1LabelTextStyle = style.legend1LabelTextStyle;
        this.legend2LabelTextStyle = style.legend2LabelTextStyle;
        this.legend3LabelTextStyle = style.legend3LabelTextStyle;
        this.legend4LabelTextStyle = style.legend4LabelTextStyle;

        this.timestampLabelTextStyle = style.timestampLabelTextStyle;

        this.messageTextStyle = style.messageTextStyle;
    }

    /**
     * Returns the possibly swapped value when this object came from the copy constructor.
     */
    public int getGraphLine1Color() {
        return graphLine1Color;
    }

    public int getGraphLine2Color() {
        return graphLine2Color;
    }

    public int getGraphLine3Color() {
        return graphLine3Color;
    }

    public int getGraphLine4Color() {
        return graphLine4Color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public float getGridBackgroundColorAlpha() {
        return gridBackgroundAlpha;
    }

    public float getGridLinesAlpha() {
        return gridLinesAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public String getLegend1LabelTextStyle() {
        return legend1LabelTextStyle;
    }

    public String getLegend2LabelTextStyle() {
        return legend2LabelTextStyle;
    }

    public String getLegend3LabelTextStyle() {
        return legend3LabelTextStyle;
    }

    public String getLegend4LabelTextStyle() {
        return legend4LabelTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getRangeSelectorIdleAlpha() {
        return rangeSelectorIdleAlpha;
    }

    public int getRangeSelectorIdleColor() {
        return rangeSelectorIdleColor;
    }

    public float getRangeSelectorPressedAlpha() {
        return rangeSelectorPressedAlpha;
    }

    public int getRangeSelectorPressedColor() {
        return rangeSelectorPressedColor;
    }

    public String getRangeSelectorTextStyle() {
        return rangeSelectorTextStyle;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }

    @Override
    public String toString() {
        return "HistoryGraphStyle{" +
                "rangeSelectorPressedColor=" + rangeSelectorPressedColor +
                ", rangeSelectorPressedAlpha=" + rangeSelectorPressedAlpha +
                ", rangeSelectorIdleColor=" + rangeSelectorIdleColor +
                ", rangeSelectorIdleAlpha=" + rangeSelectorIdleAlpha +
                ", gridLinesColor=" + gridLinesColor +
                ", gridLinesAlpha=" + gridLinesAlpha +
                ", graphLine1Color=" + graphLine1Color +
                ", graphLine2Color=" + graphLine2Color +
                ", graphLine3Color=" + graphLine3Color +
                ", graphLine4Color=" + graphLine4Color +
                ", gridBackgroundColor=" + gridBackgroundColor +
                ", gridBackgroundAlpha=" + gridBackgroundAlpha +
                ", legend1LabelTextStyle='" + legend1LabelTextStyle + '\'' +
                ", legend2LabelTextStyle='" + legend2LabelTextStyle + '\'' +
                ", legend3LabelTextStyle='" + legend3LabelTextStyle + '\'' +
                ", legend4LabelTextStyle='" + legend4LabelTextStyle + '\'' +
                ", timestampLabelTextStyle='" + timestampLabelTextStyle + '\'' +
                '}';
    }
}
