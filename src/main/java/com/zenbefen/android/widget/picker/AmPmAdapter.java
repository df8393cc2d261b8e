/*
 * Supplies the two rows of an AM/PM wheel and gives the selected row a different color from the
 * rest. applyTheme derives a text style and two colors from the theme's picker settings,
 * createItemView applies that style to each newly built row, and getItem recolors every row it
 * hands back. The setters store the selection and send an invalidation event so the wheel redraws
 * with the new colors.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The AM/PM adapter for a wheel.
 *
 */
public final class AmPmAdapter extends AbstractWheelTextAdapter {

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    /**
     * -1 means nothing is selected; every row then gets the normal color and isAm returns false.
     */
    private int selectedIndex = -1;

    public AmPmAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        if (view != null) {
            // Cached views are recolored too, since a recycled row may still carry the selected
            // color from another index.
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }
        return view;
    }

    @Override
    protected View createItemView(int index, ViewGroup parent) {
        View view = super.createItemView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataInvalidatedEvent();
    }

    public void setAm(boolean am) {
        // Index 0 is AM and 1 is PM, matching getItemText().
        selectedIndex = am ? 0 : 1;
        notifyDataInvalidatedEvent();
    }

    public boolean isAm() {
        // Any index other than 0, including the initial -1, reads as PM.
        return selectedIndex == 0;
    }

    @Override
    public CharSequence getItemText(int index) {
        return index == 0 ? "AM" : "PM";
    }

    @Override
    public int getItemsCount() {
        return 2;
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerSettings = theme.widgetSettings.picker;

        textStyle = new TextStyle(theme.getTextStyle(pickerSettings.getPinTypeTextStyle()));

        selectedColor = theme.parseColor(textStyle.getColor());
        // The base color combined with the style's alpha; the selected color above uses the same
        // base color without that alpha.
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

}
