/*
 * Public-field tabs style; separatorAlpha starts at 1F, other values at 0 or null.
 */
package com.zenbefen.android.themes.styles.widgets;

public class TabsStyle {

    public String tabItemTextStyle;

    public int selectedColor;
    public int settingsColor;

    public int separatorColor;
    public float separatorAlpha = 1F;

}
