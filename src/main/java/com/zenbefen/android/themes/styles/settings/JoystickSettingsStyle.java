/*
 * Holds one text style name, for the code label, read through its only getter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class JoystickSettingsStyle {

    private String codeLabelTextStyle;

    public String getCodeLabelTextStyle() {
        return codeLabelTextStyle;
    }
}
