/*
 * Builds a fixed list of integers for one of six wheel modes at construction and renders each one
 * as zero-padded text or as a sunrise or sunset label. The values list is the model: getItemText,
 * indexOfValue and getSelectedValue all read it by index, and negative sentinels stand for sunrise
 * and sunset. Selection and theming follow the same pattern as the other picker adapters, with
 * applyTheme supplying the style and the two colors that createItemView and getItem use.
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

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The number wheel adapter.
 *
 */
public final class NumberAdapter extends AbstractWheelTextAdapter {

    /**
     * Mode codes accepted by the constructor. Any unmatched value falls into the 12-entry branch
     * of populateValues and gets 0 to 11, because only HOURS itself turns the 0 into 12.
     */
    public static final int SECONDS = 0;
    public static final int MINUTES = 1;
    public static final int HOURS_24 = 2;
    public static final int HOURS = 3;

    public static final int HOUR_WITH_SUNRISE_SUNSET = 4;
    public static final int HOUR_12_WITH_SUNRISE_SUNSET = 5;

    /**
     * Negative sentinels stored in values for the sunrise and sunset rows; they cannot collide
     * with an hour, because the hours stored are never negative.
     */
    private static final int SUNSET = -2;
    private static final int SUNRISE = -3;
    private static final int HOUR_12 = 12;

    private final ArrayList<Integer> values = new ArrayList<>();

    private final int mode;
    private final String sunriseLabel;
    private final String sunsetLabel;

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    /**
     * Starts at 0, the first row, so getSelectedValue returns a real value before any selection is
     * made.
     */
    private int selectedIndex = 0;

    public NumberAdapter(Context context, int mode) {
        super(context, AppResources.LayoutIds.wheel_item);

        this.mode = mode;

        sunriseLabel = context.getString(AppResources.StringIds.sunrise);
        sunsetLabel = context.getString(AppResources.StringIds.sunset);

        populateValues();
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

    protected void populateValues() {
        int count;
        // The 12-hour variant lists SUNRISE, SUNSET, then 1 through 12, for 14 entries in all, and
        // returns early so the shared loop below does not run.
        if (mode == HOUR_12_WITH_SUNRISE_SUNSET) {
            int startValue = 1;
            count = HOUR_12;
            values.add(SUNRISE);
            values.add(SUNSET);
            for (int i = startValue; i <= count; i++) {
                values.add(i);
            }
            return;
        }

        if (mode == SECONDS) {
            count = 60;
        } else if (mode == MINUTES) {
            count = 60;
        } else if (mode == HOURS_24) {
            count = 24;
        } else if (mode == HOUR_WITH_SUNRISE_SUNSET) {
            // The sentinels go first, so in this mode hour h sits at index h + 2; for example, 7
            // is at index 9.
            count = 24;
            values.add(SUNRISE);
            values.add(SUNSET);
        } else {
            count = 12;
        }

        values.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            // In HOURS mode the first slot holds 12 instead of 0, which gives 12, 1, ..., 11.
            if (mode == HOURS && i == 0) {
                values.add(HOUR_12);
            } else {
                values.add(i);
            }
        }
    }

    public void setSelectedIndex(int position) {
        // An out-of-range position is ignored, which keeps the previous selection and fires no
        // event.
        if (position >= 0 && position < values.size()) {
            this.selectedIndex = position;
            notifyDataInvalidatedEvent();
        }
    }

    public int getSelectedValue() {
        return values.get(selectedIndex);
    }

    /**
     * A linear search that returns the first matching index, or -1 if none matches, so a stored
     * value such as SUNSET can be mapped back to its row.
     */
    public int indexOfValue(int value) {
        for (int i = 0, size = values.size(); i < size; i++) {
            if (values.get(i) == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = values.get(index);

        StringBuilder sb = new StringBuilder();

        if (mode == HOUR_WITH_SUNRISE_SUNSET) {
            if (value < 0) {
                if (value == SUNSET) {
                    sb.append(sunsetLabel);
                } else if (value == SUNRISE) {
                    sb.append(sunriseLabel);
                }
            } else {
                //24 hour
                if (value < 10) {
                    sb.append('0');
                }
                sb.append(value);
            }
        } else if (mode == HOUR_12_WITH_SUNRISE_SUNSET) {
            if (value < 0) {
                if (value == SUNSET) {
                    sb.append(sunsetLabel);
                } else if (value == SUNRISE) {
                    sb.append(sunriseLabel);
                }
            } else {
                //12 hour
                if (value == 0) {
                    value = HOUR_12;
                }

                // Single digits get a leading zero, so 5 renders as "05" and 12 renders unchanged.
                if (value < 10) {
                    sb.append('0');
                }
                sb.append(value);
            }
        } else if (mode == HOURS) {
            if (value == 0) {
                value = HOUR_12;
            }

            if (value < 10) {
                sb.append('0');
            }
            sb.append(value);
        } else {
            // SECONDS, MINUTES and HOURS_24 are plain zero-padded numbers; for example, 0 becomes
            // "00".
            if (value < 10) {
                sb.append('0');
            }
            sb.append(value);
        }

        return sb.toString();
    }

    @Override
    public int getItemsCount() {
        return values.size();
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerSettings = theme.widgetSettings.picker;

        textStyle = new TextStyle(theme.getTextStyle(pickerSettings.getPinTypeTextStyle()));

        selectedColor = theme.parseColor(textStyle.getColor());
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

}
