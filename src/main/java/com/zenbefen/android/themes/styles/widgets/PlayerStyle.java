/*
 * Player style with public fields for a name text style and three button colors; it does not
 * extend WidgetStyle.
 */
package com.zenbefen.android.themes.styles.widgets;

public class PlayerStyle {

    public String nameTextStyle;

    public int stopButtonColor;
    public int playButtonColor;
    public int skipButtonColor;

    public PlayerStyle() {
    }

    /**
     * Copies the text style and swaps any button color equal to origColor for applyColor, leaving
     * the others as they are.
     */
    public PlayerStyle(PlayerStyle style, int origColor, int applyColor) {
        this.nameTextStyle = style.nameTextStyle;
        this.skipButtonColor = style.skipButtonColor == origColor ? applyColor : style.skipButtonColor;
        this.playButtonColor = style.playButtonColor == origColor ? applyColor : style.playButtonColor;
        this.stopButtonColor = style.stopButtonColor == origColor ? applyColor : style.stopButtonColor;
    }

}
