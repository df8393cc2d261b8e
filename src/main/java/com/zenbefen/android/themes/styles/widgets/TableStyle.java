/*
 * Table style with public fields for text styles, background, unselected alpha, corner and divider
 * sizes and indicator and current row colors; its copy constructor derives a recolored variant.
 */
package com.zenbefen.android.themes.styles.widgets;

public final class TableStyle {

    public String nameTextStyle;
    public String valueTextStyle;

    public int backgroundColor;
    public float backgroundAlpha;
    public float unselectedAlpha;
    public int cornersSize;
    public int dividerHeight;
    public int indicatorColor;
    public int currentRowColor;

    public String messageTextStyle;

    public TableStyle() {
    }

    /**
     * Only indicatorColor and currentRowColor are swapped: with origColor 3 and applyColor 8, an
     * indicator of 3 becomes 8 and a row color of 4 stays 4. Every other value, backgroundColor
     * included, is copied unchanged.
     */
    public TableStyle(TableStyle style, int origColor, int applyColor) {
        this.backgroundColor = style.backgroundColor;
        this.backgroundAlpha = style.backgroundAlpha;
        this.unselectedAlpha = style.unselectedAlpha;
        this.cornersSize = style.cornersSize;
        this.dividerHeight = style.dividerHeight;
        this.indicatorColor = style.indicatorColor == origColor ? applyColor : style.indicatorColor;
        this.currentRowColor = style.currentRowColor == origColor ? applyColor : style.currentRowColor;
        this.nameTextStyle = style.nameTextStyle;
        this.valueTextStyle = style.valueTextStyle;
        this.messageTextStyle = style.messageTextStyle;
    }

}
