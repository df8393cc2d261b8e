/*
 * Holds the names of the text styles for a battery's amount and price labels, both read through
 * getters only.
 */
package com.zenbefen.android.themes.styles;

public class Battery {

    private String amountTextStyle;
    private String priceTextStyle;


    public String getAmountTextStyle() {
        return amountTextStyle;
    }

    public String getPriceTextStyle() {
        return priceTextStyle;
    }
}
