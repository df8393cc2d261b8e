/*
 * Holds two label colors and three text style names for the labels, font label and code label.
 * Each private field has one matching getter and no setter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class LCDSettingsStyle {

    private int label1Color;
    private int label2Color;
    private String labelsTextStyle;
    private String fontLabelTextStyle;
    private String codeLabelTextStyle;

    public String getCodeLabelTextStyle() {
        return codeLabelTextStyle;
    }

    public String getFontLabelTextStyle() {
        return fontLabelTextStyle;
    }

    public int getLabel1Color() {
        return label1Color;
    }

    public int getLabel2Color() {
        return label2Color;
    }

    public String getLabelsTextStyle() {
        return labelsTextStyle;
    }
}
