/*
 * Offers five sort orders for device tiles as wheel rows and translates between a row index and a
 * SortType. The items list of display strings and the sortTypes array are filled in the same
 * order, so row i is labeled for sortTypes[i], and getSortType and setSortType depend on that
 * alignment. Theming and the coloring of the selected row work as in the other picker adapters.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The wheels adapter for sort types.
 *
 */
public final class SortTypeAdapter extends AbstractWheelTextAdapter {

    private final ArrayList<String> items = new ArrayList<>();
    /**
     * This order must match the strings added in the constructor; reordering one without the other
     * mislabels the rows.
     */
    private final SortType[] sortTypes = new SortType[]{
            SortType.CUSTOM,
            SortType.DEVICE_NAME_ASC,
            SortType.DEVICE_NAME_DESC,
            SortType.TEMPLATE_NAME_ASC,
            SortType.TEMPLATE_NAME_DESC};

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    /**
     * -1 until a selection is set; getSortType then reports CUSTOM.
     */
    private int selectedIndex = -1;

    public SortTypeAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);

        Resources res = context.getResources();

        items.add(res.getString(AppResources.StringIds.sort_manual));
        items.add(res.getString(AppResources.StringIds.sort_name_asc));
        items.add(res.getString(AppResources.StringIds.sort_name_desc));
        items.add(res.getString(AppResources.StringIds.sort_type_asc));
        items.add(res.getString(AppResources.StringIds.sort_type_desc));
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        if (view != null) {
            // Rows are recolored on every fetch, reused views included, so only the row at the
            // selected index shows selectedColor.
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

    public SortType getSortType() {
        // Any index outside the array, including -1, falls back to the first entry, CUSTOM.
        return selectedIndex >= 0 && selectedIndex < sortTypes.length ? sortTypes[selectedIndex] : sortTypes[0];
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Unlike setSortType, this stores the value as given; getSortType handles values that are out
     * of range.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataInvalidatedEvent();
    }

    public void setSortType(SortType type) {
        // The index is reset first, so a type that is not in the array, or null, selects row 0
        // (CUSTOM). For example, TEMPLATE_NAME_ASC yields 3.
        selectedIndex = 0;
        int pos = 0;
        for (SortType sortType : sortTypes) {
            if (sortType == type) {
                selectedIndex = pos;
                break;
            }
            pos += 1;
        }
        // Sent on every call, even when the index is unchanged.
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
