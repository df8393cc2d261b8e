/*
 * Displays a device-selector control on the dashboard. onAfterBind turns the widget's stored value
 * into a device id, looks that device up in the project and shows its name, or a prompt or default
 * name where needed. The dropdown arrow is shown only when the widget lists more than one device,
 * and both the label and the arrow take the widget's color. onApplyTheme styles the value text,
 * while onBind and onRecycle do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class DeviceSelectorWidget extends BaseWidgetAdapter {

    public DeviceSelectorWidget() {
        super(AppResources.LayoutIds.control_device_selector, WidgetType.DEVICE_SELECTOR.getEmptyTitleResId());
    }

    @Override
    protected void onBind(@NonNull Context appContext, @NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
    }

    @Override
    protected void onApplyTheme(@NonNull Context appContext, @NonNull View rootView, @NonNull ThemeManager manager, @NonNull AppTheme appTheme, @NonNull Widget widget) {
        TextStyle valueTextStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        TextView valueTextView = (TextView) rootView.findViewById(AppResources.ViewIds.value);
        manager.applyTextStyle(valueTextView, appTheme, valueTextStyle);
        valueTextView.setTextColor(((DeviceSelector) widget).getColor());
    }

    @Override
    public void onRecycle(@NonNull View rootView) {
    }

    @Override
    public void onAfterBind(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        DeviceSelector deviceSelector = (DeviceSelector) widget;

        WidgetHeaderView header = (WidgetHeaderView) rootView.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(header, widget.getLabel());

        TextView label = (TextView) rootView.findViewById(AppResources.ViewIds.value);
        // -1 is the fallback passed to the parser, and the branch below treats it as nothing
        // selected.
        int deviceId = NumberParser.parseIntOrDefault(deviceSelector.getValue(), -1);

        String name;
        if (deviceId == -1) {
            //nothing selected yet
            name = rootView.getResources().getString(AppResources.StringIds.prompt_select);
        } else {
            //check contains
            if (project.containsDevice(deviceId)) {
                // Example: value "3" while the project contains device 3 shows that device's name;
                // if device 3 is gone, the else branch shows device 0's name instead.
                name = project.getDevice(deviceId).getName();
            } else {
                //if removed return default device
                name = project.getDevice(0).getName();
            }
        }
        // An empty or null name from either branch falls back to the default device name resource.
        if (TextUtils.isEmpty(name)) {
            label.setText(AppResources.StringIds.default_device_name);
        } else {
            label.setText(name);
        }

        ImageView dropdown = (ImageView) rootView.findViewById(AppResources.ViewIds.dropdown);
        if (deviceSelector.getDeviceIds().size() < 2) {
            // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
            dropdown.setVisibility(View.INVISIBLE);
        } else {
            dropdown.setVisibility(View.VISIBLE);
        }

        int color = deviceSelector.getColor();
        label.setTextColor(color);
        // SRC_ATOP tints only the arrow's drawn pixels; the text color set above repeats the one
        // set in onApplyTheme.
        dropdown.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
