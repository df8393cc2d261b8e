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

import kankan.wheel.widget.a.b_2;

/**
 * The AM/PM adapter for a wheel.
 *
 */
public final class AmPmAdapter extends b_2 {

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    private int selectedIndex = -1;

    public AmPmAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        View view = super.a(index, cachedView, parent);
        if (view != null) {
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }
        return view;
    }

    @Override
    protected View a(int index, ViewGroup parent) {
        View view = super.a(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        g();
    }

    public void setAm(boolean am) {
        // Index 0 is AM and 1 is PM, matching c().
        selectedIndex = am ? 0 : 1;
        g();
    }

    public boolean isAm() {
        // False both for PM and for no selection (-1).
        return selectedIndex == 0;
    }

    @Override
    public CharSequence c(int index) {
        // Every index except 0 shows "PM".
        return index == 0 ? "AM" : "PM";
    }

    @Override
    public int d() {
        // The wheel always has exactly two entries.
        return 2;
    }

    @Override
    protected void a(AppTheme theme) {
        Picker pickerSettings = theme.widgetSettings.picker;

        textStyle = new TextStyle(theme.getTextStyle(pickerSettings.getPinTypeTextStyle()));

        selectedColor = theme.parseColor(textStyle.getColor());
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

}
