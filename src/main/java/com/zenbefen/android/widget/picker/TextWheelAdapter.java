/*
 * Base adapter for wheels whose rows are plain strings held in an internal list; subclasses fill
 * that list through addItems or setItems and read it back with getItem(int). Each list mutator
 * fires a data-changed event so the wheel reloads. setSelectedIndex fires only an invalidation, so
 * rows are redrawn with the selected and normal colors from applyTheme.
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

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The text wheel adapter.
 *
 */
public class TextWheelAdapter extends AbstractWheelTextAdapter {

    private final ArrayList<String> items = new ArrayList<>();

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    /**
     * -1 means no selection; clear and setItems leave this value unchanged.
     */
    private int selectedIndex = -1;

    public TextWheelAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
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
    protected View createItemView(int index, ViewGroup parent) {
        View view = super.createItemView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    /**
     * An overload of the View-returning getItem that gives the raw string and throws for an index
     * outside the list.
     */
    protected String getItem(int position) {
        return items.get(position);
    }

    /**
     * Accepts any number of strings, appends them in order and sends a single change event for the
     * whole batch.
     */
    protected void addItems(String... item) {
        for (String s : item) {
            items.add(s);
        }
        notifyDataChangedEvent();
    }

    /**
     * Replaces the contents with the given list's elements; later additions to or removals from
     * that list do not reach the adapter.
     */
    protected void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataChangedEvent();
    }

    public void clear() {
        this.items.clear();
        notifyDataChangedEvent();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * There is no range check; any int is stored, and only a row whose index equals it gets the
     * selected color.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataInvalidatedEvent();
    }

    @Override
    public CharSequence getItemText(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerSettings = theme.widgetSettings.picker;

        textStyle = new TextStyle(theme.getTextStyle(pickerSettings.getPinTypeTextStyle()));

        selectedColor = theme.parseColor(textStyle.getColor());
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

}
