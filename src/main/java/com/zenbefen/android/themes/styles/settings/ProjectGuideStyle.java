/*
 * Holds text style names for the first and second guide labels, each exposed through its own
 * read-only getter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class ProjectGuideStyle {

    private String guideLabel1TextStyle;
    private String guideLabel2TextStyle;

    public String getGuideLabel1TextStyle() {
        return guideLabel1TextStyle;
    }

    public String getGuideLabel2TextStyle() {
        return guideLabel2TextStyle;
    }
}
