/*
 * Holds the colours, alphas and text-style strings for the widgets list, including three
 * energy-level icon colours, the add-energy row and the status text. Every field is private and
 * only read through a getter; no constructor or setter here assigns one.
 */
package com.zenbefen.android.themes.styles;

/**
 * Widget backing style class.
 *
 */
public class WidgetBox {

    //background color for widgets list
    private int backgroundColor;
    private int iconColor;

    private String energyBalanceTextStyle;

    //high energy
    private int widgetEnergyIconColor;

    //mid energy
    private int widgetMidEnergyIconColor;

    //low energy
    private int widgetLowEnergyIconColor;

    /**
     * The energy cost, installed-count, name and group text styles are strings that stay null
     * until assigned.
     */
    private String widgetEnergyCostTextStyle;

    //installed widget counts
    private String widgetInstalledTextStyle;

    //widget item name
    private String widgetNameTextStyle;

    //widget group name
    private String widgetGroupTextStyle;

    /**
     * infoAlpha starts at 0, while separatorAlpha starts at 1f, so when neither is supplied the
     * two alphas read 0 and 1 respectively.
     */
    private int infoColor;
    private float infoAlpha;

    //add energy row
    private int addEnergyBackgroundColor;
    private String addEnergyTextStyle;

    //status
    private String energyStatusTextStyle;

    private int separatorColor;
    private float separatorAlpha = 1f;

    /**
     * Each getter returns its field unchanged; unassigned ints read 0 and unassigned strings read
     * null.
     */
    public int getAddEnergyBackgroundColor() {
        return addEnergyBackgroundColor;
    }

    public String getAddEnergyTextStyle() {
        return addEnergyTextStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getEnergyBalanceTextStyle() {
        return energyBalanceTextStyle;
    }

    public String getEnergyStatusTextStyle() {
        return energyStatusTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

    public float getInfoAlpha() {
        return infoAlpha;
    }

    public int getInfoColor() {
        return infoColor;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public String getWidgetEnergyCostTextStyle() {
        return widgetEnergyCostTextStyle;
    }

    public int getWidgetEnergyIconColor() {
        return widgetEnergyIconColor;
    }

    public String getWidgetGroupTextStyle() {
        return widgetGroupTextStyle;
    }

    public String getWidgetInstalledTextStyle() {
        return widgetInstalledTextStyle;
    }

    public int getWidgetLowEnergyIconColor() {
        return widgetLowEnergyIconColor;
    }

    public int getWidgetMidEnergyIconColor() {
        return widgetMidEnergyIconColor;
    }

    public String getWidgetNameTextStyle() {
        return widgetNameTextStyle;
    }
}
