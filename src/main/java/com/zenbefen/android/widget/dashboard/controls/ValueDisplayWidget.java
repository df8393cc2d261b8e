/*
 * Shows a widget's current value as coloured text, with the pin name in the header. onAfterBind
 * sets the title and pin name and calls updateValue, and onApplyTheme only styles the value text.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class ValueDisplayWidget extends BaseWidgetAdapter {

    public ValueDisplayWidget() {
        super(LayoutIds.control_valuedisplay, WidgetType.DIGIT4_DISPLAY.getEmptyTitleResId());
    }

    /**
     * Picks the text and colour from the value and the UI pin. An empty value or a missing pin
     * shows the raw value. A digital pin shows HIGH only for exactly "1" and LOW for anything
     * else. Other pins show the widget-mapped number, coloured by where it falls between the
     * widget's min and max, and non-numeric values show as plain text.
     */
    private void updateValue(Project project, ValueDisplay valueDisplay, TextView textView) {
        String value = valueDisplay.getValue();
        int color = valueDisplay.getColor();
        final Pin pin = valueDisplay.getUiPin();

        String text;

        if (TextUtils.isEmpty(value) || pin == null) {
            // The empty, no-pin, LOW and non-numeric cases use the palette's edge colour with flag
            // true; only HIGH passes false.
            color = BitmapUtil.getGradientEdgeColor(ThemeManager.getInstance().getThemeForProject(project).getPalette(), color, true);
            text = value;
        } else {
            if (valueDisplay.getPinType() == PinType.DIGITAL) {
                if ("1".equals(value)) {
                    text = "HIGH";
                    color = BitmapUtil.getGradientEdgeColor(ThemeManager.getInstance().getThemeForProject(project).getPalette(), color, false);
                } else {
                    text = "LOW";
                    color = BitmapUtil.getGradientEdgeColor(ThemeManager.getInstance().getThemeForProject(project).getPalette(), color, true);
                }
            } else {
                final Value valueObj = new Value(valueDisplay.getValue(), valueDisplay.getUiPin().getType());
                // Integer is tested before float, so a value that passes both checks takes the
                // long path and shows without a decimal part.
                if (valueObj.isLong()) {
                    long pinMappedLong = PinValueMapper.getWidgetMappedLong(project, valueDisplay, valueObj);

                    text = String.valueOf(pinMappedLong);
                    color = BitmapUtil.resolveGradientColor(
                            valueDisplay.getMin(),
                            valueDisplay.getMax(),
                            pinMappedLong,
                            color,
                            ThemeManager.getInstance().getThemeForProject(project).getPalette());
                } else if (valueObj.isFloat()) {
                    float val = PinValueMapper.getWidgetValueFloat(project,
                            valueDisplay, valueObj);

                    color = BitmapUtil.resolveGradientColor(
                            valueDisplay.getMin(),
                            valueDisplay.getMax(),
                            val,
                            color,
                            ThemeManager.getInstance().getThemeForProject(project).getPalette());

                    // String.valueOf prints the mapped float as is, such as 21.5 or 3.0.
                    text = String.valueOf(val);
                } else {

                    text = valueObj.toString();
                    color = BitmapUtil.getGradientEdgeColor(ThemeManager.getInstance().getThemeForProject(project).getPalette(), color, true);
                }
            }
        }

        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * Nothing is set at bind; every view update happens in onAfterBind.
     */
    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        final TextView tvValue = (TextView) rootView.findViewById(ViewIds.value);
        TextStyle valueStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        themeManager.applyTextStyle(tvValue, appTheme, valueStyle);
    }

    @Override
    public void onRecycle(View view) {

    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        final ValueDisplay valueDisplay = (ValueDisplay) widget;

        final WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(ViewIds.header);

        setHeaderTitle(headerView, widget.getLabel());
        // The header's value slot holds the pin name; the value itself goes into the separate
        // value TextView.
        headerView.setValueText(FormatUtils.getWidgetPinName(valueDisplay, !project.isActive()));

        updateValue(project, valueDisplay, (TextView) view.findViewById(ViewIds.value));
    }

}
