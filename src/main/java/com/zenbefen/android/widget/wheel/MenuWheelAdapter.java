/*
 * Supplies menu item names to a wheel, showing a formatted hint with the 1-based position for an
 * empty name. One selected index is drawn in the style's full color and the rest in that color
 * with the style's alpha. The themed text style is applied when an item view is created, while
 * colors are reapplied on every getItem because cached views are reused for other indices.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class MenuWheelAdapter extends AbstractWheelTextAdapter {

    private final ArrayList<String> items = new ArrayList<>();
    private String emptyHint;
    /**
     * The setters keep this inside the list, or at zero when the list is empty.
     */
    private int selectedIndex = 0;

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;

    public MenuWheelAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
        emptyHint = context.getString(AppResources.StringIds.format_menu_item_hint);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        if (view != null) {
            // A cached view may have shown another index, so its color is set on every call.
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
            // Style is applied only to new views; cached views keep it.
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }

        return view;
    }

    @Override
    public CharSequence getItemText(int index) {
        String item = items.get(index);
        // Example: an empty name at index 2 formats the hint with 3.
        return TextUtils.isEmpty(item) ? String.format(emptyHint, (index + 1)) : item;
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker settings = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(settings.getPinTypeTextStyle()));
        selectedColor = theme.parseColor(textStyle.getColor());
        // The normal color is the selected color with the style's alpha applied.
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range indices are ignored and keep the current selection.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            this.selectedIndex = selectedIndex;
            notifyDataInvalidatedEvent();
        }
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        // Example: selection 4 with a new list of 3 items moves to 2; an empty list gives 0.
        if (selectedIndex >= this.items.size()) {
            selectedIndex = Math.max(0, this.items.size() - 1);
        }
        notifyDataChangedEvent();
    }

    public void setItems(String[] items) {
        this.items.clear();
        Collections.addAll(this.items, items);
        if (selectedIndex >= this.items.size()) {
            selectedIndex = Math.max(0, this.items.size() - 1);
        }
        notifyDataChangedEvent();
    }

}
