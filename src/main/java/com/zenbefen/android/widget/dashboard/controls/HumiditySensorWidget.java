/*
 * Displays a humidity sensor reading as a percentage below a header. onApplyTheme styles the value
 * text with the theme's value-display text style. onAfterBind sets the header title and pin name,
 * writes the stored value followed by a percent sign, and colours it with the widget colour.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class HumiditySensorWidget extends BaseWidgetAdapter {

    public HumiditySensorWidget() {
        super(AppResources.LayoutIds.control_humidity_sensor, AppResources.StringIds.title_empty_humidity_sensor);
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget inWidget) {
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TextView valueView = (TextView) convertView.findViewById(AppResources.ViewIds.value);

        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        themeManager.applyTextStyle(valueView, appTheme, textStyle);
    }

    @Override
    public void onRecycle(View convertView) {
        //do nothing
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget inWidget) {
        HumiditySensor widget = (HumiditySensor) inWidget;

        WidgetHeaderView widgetHeader = (WidgetHeaderView) convertView.findViewById(AppResources.ViewIds.header);
        TextView valueView = (TextView) convertView.findViewById(AppResources.ViewIds.value);

        setHeaderTitle(widgetHeader, inWidget.getLabel());
        // The flag passed here is true while the project is not active.
        widgetHeader.setValueText(FormatUtils.getWidgetPinName(widget, project.isActive() ? false : true));

        // An empty or null value clears the text instead of showing a lone "%"; otherwise a stored
        // "45" shows as "45%".
        if (TextUtils.isEmpty(widget.getValue())) {
            valueView.setText("");
        } else {
            valueView.setText(widget.getValue() + "%");
        }

        // The text colour comes from the widget's own colour and is set again on every bind.
        valueView.setTextColor(widget.getColor());
    }

}
