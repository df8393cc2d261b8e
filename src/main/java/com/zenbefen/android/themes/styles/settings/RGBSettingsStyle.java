/*
 * Holds a code label text style and three range value colors, numbered 1 to 3 by field name. Each
 * value has a getter and none has a setter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class RGBSettingsStyle {

    private String codeLabelTextStyle;
    private int rangeValues1Color;
    private int rangeValues2Color;
    private int rangeValues3Color;

    public String getCodeLabelTextStyle() {
        return codeLabelTextStyle;
    }

    public int getRangeValues1Color() {
        return rangeValues1Color;
    }

    public int getRangeValues2Color() {
        return rangeValues2Color;
    }

    public int getRangeValues3Color() {
        return rangeValues3Color;
    }
}
