/*
 * Holds a picker's styling: header, busy, pin number, pin type and pwm text style names, a
 * background color, and a separator color with its alpha. All fields are private and only readable
 * through getters, so an instance offers no way to change them.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class Picker {

    private String headerTextStyle;
    private String busyTextStyle;
    private String pinNumberTextStyle;
    private String pinTypeTextStyle;
    private String pwmTextStyle;
    private int    backgroundColor;
    private int    separatorColor;
    private float  separatorAlpha;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBusyTextStyle() {
        return busyTextStyle;
    }

    public String getHeaderTextStyle() {
        return headerTextStyle;
    }

    public String getPinNumberTextStyle() {
        return pinNumberTextStyle;
    }

    public String getPinTypeTextStyle() {
        return pinTypeTextStyle;
    }

    public String getPwmTextStyle() {
        return pwmTextStyle;
    }

    /**
     * @return a value in range [0-1]
     */
    public float getSeparatorAlpha() {
        // Returns the stored alpha unchanged; the [0-1] range depends on whatever filled the
        // field, not on a check here.
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }
}
