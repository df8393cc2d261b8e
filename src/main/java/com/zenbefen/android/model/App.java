package com.zenbefen.android.model;

/**
 * User-created app: a name, theme and color over a set of projects. The color is kept in Android
 * ARGB; WidgetGsonFactory converts it from and to the RGBA int of the JSON.
 */
public class App {

    private String id;
    private String name;
    private String theme;
    private int color;
    private int[] projectIds;

    public int getColor() {
        return color;
    }

    public int[] getProjectIds() {
        // Returns the stored array itself, not a copy, so a caller changing it changes this app's
        // projects.
        return projectIds;
    }

    public String getTheme() {
        return theme;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
