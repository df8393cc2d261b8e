/*
 * Describes how text looks: size, color, font key, alpha, line height and an uppercase flag. It
 * has copy constructors and a font lookup that turns the stored key into a font through AppTheme.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.AppTheme;

public class TextStyle {

    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_SECONDARY = "secondary";
    public static final String FONT_TERMINAL = "terminal";

    private int size;
    private int color;
    /**
     * The font is stored as a key, FONT_PRIMARY by default, and only becomes a font through
     * getFont. Alpha defaults to fully opaque.
     */
    private String font = FONT_PRIMARY;
    private float alpha = 1.0f;
    private int lineHeight;
    private boolean uppercase;

    public TextStyle() {
    }

    public TextStyle(TextStyle srcTextStyle) {
        this.size = srcTextStyle.size;
        this.color = srcTextStyle.color;
        this.font = srcTextStyle.font;
        this.alpha = srcTextStyle.alpha;
        this.uppercase = srcTextStyle.uppercase;
        this.lineHeight = srcTextStyle.lineHeight;
    }

    /**
     * Copies every field except the color, which is replaced, so one style can serve several text
     * colors without changing the source.
     */
    public TextStyle(TextStyle srcTextStyle, int textColor) {
        this.size = srcTextStyle.size;
        this.color = textColor;
        this.font = srcTextStyle.font;
        this.alpha = srcTextStyle.alpha;
        this.uppercase = srcTextStyle.uppercase;
        this.lineHeight = srcTextStyle.lineHeight;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public String getFont(AppTheme appTheme) {
        return appTheme.getFont(font);
    }

    /**
     * Returns the stored key itself, unlike getFont, which resolves it through the theme.
     */
    public String getFontName() {
        return font;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getSize() {
        return size;
    }

    public boolean isUppercase() {
        return uppercase;
    }

}
