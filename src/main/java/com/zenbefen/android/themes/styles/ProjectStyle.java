/*
 * Style holder for a project view. It has message and error text styles, background and active
 * background colors, drag-shadow and loader settings, header colors for deleting and duplicating
 * widgets, a link color and cell resource names. Unlike the other style classes it has a
 * package-private setter, so code in this package can change the active background after loading.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ProjectStyle {

    private String messageTextStyle;
    private String errorTextStyle;
    /**
     * Both alphas start at full opacity through their initializers. They therefore stay 1.0 when
     * the JSON omits them, provided the object is built through its no-argument constructor. Every
     * other numeric field defaults to 0.
     */
    private float widgetDragShadowAlpha = 1.0f;
    private float loaderIndicatorAlpha = 1.0f;
    private int backgroundColor;
    private int messageBackgroundColor;
    private int widgetDragShadowRadius;
    private int widgetDragShadowColor;
    private int linkColor;
    private int headerDeleteWidgetBackgroundColor;
    private int headerDeleteWidgetTintColor;
    private int headerDuplicateWidgetBackgroundColor;
    private int headerDuplicateWidgetTintColor;
    private int activeBackgroundColor;
    private int loaderIndicatorColor;

    /**
     * Cell entries bind from the keys "cell" and "highlightCell". They are held as strings, not as
     * resolved resource ids.
     */
    @SerializedName("cell")
    private String cellResId;
    @SerializedName("highlightCell")
    private String highlightCellResId;

    public int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getCellResId() {
        return cellResId;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getHeaderDeleteWidgetBackgroundColor() {
        return headerDeleteWidgetBackgroundColor;
    }

    public int getHeaderDeleteWidgetTintColor() {
        return headerDeleteWidgetTintColor;
    }

    public int getHeaderDuplicateWidgetBackgroundColor() {
        return headerDuplicateWidgetBackgroundColor;
    }

    public int getHeaderDuplicateWidgetTintColor() {
        return headerDuplicateWidgetTintColor;
    }

    public String getHighlightCellResId() {
        return highlightCellResId;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public float getLoaderIndicatorAlpha() {
        return loaderIndicatorAlpha;
    }

    public int getLoaderIndicatorColor() {
        return loaderIndicatorColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getWidgetDragShadowAlpha() {
        return widgetDragShadowAlpha;
    }

    public int getWidgetDragShadowColor() {
        return widgetDragShadowColor;
    }

    public int getWidgetDragShadowRadius() {
        return widgetDragShadowRadius;
    }

    /**
     * Package-private and the only mutator in the class. Every other field keeps its loaded value.
     */
    void setActiveBackgroundColor(int bgColor) {
        this.activeBackgroundColor = bgColor;
    }

}
