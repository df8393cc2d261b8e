/*
 * Tints the Bluetooth widget icon to show whether the device named by the widget is available.
 * onAfterBind takes the project's theme, reads the Bluetooth style's enabled or disabled color and
 * alpha, and applies it as a color filter. The bind, theme and recycle hooks are empty, so the
 * tint changes only when onAfterBind runs again.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class BluetoothControl extends BaseWidgetAdapter {

    public BluetoothControl() {
        super(LayoutIds.control_bluetooth);
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
    }

    @Override
    public void onRecycle(View rootView) {
    }

    @Override
    public void onAfterBind(View rootView, Project project, Widget widget) {
        ImageView imageView = rootView.findViewById(ViewIds.bluetooth_image);
        // The cast requires that the bound widget is a Bluetooth instance.
        Bluetooth bt = (Bluetooth) widget;
        
        // The theme comes from the shared ThemeManager for this project, not from the onApplyTheme
        // arguments.
        AppTheme theme = ThemeManager.getInstance().getThemeForProject(project);
        BluetoothStyle btStyle = theme.widget.bluetooth;
        // Availability is looked up by the widget's name at each bind, so the icon reflects the
        // device state at that moment only.
        if (DeviceUtils.isBluetoothDeviceAvailable(rootView.getContext(), bt.getName())) {
            // SRC_ATOP keeps the icon's shape and alpha but replaces its color with the chosen
            // one.
            imageView.setColorFilter(theme.parseColor(
                    btStyle.getEnabledColor(), btStyle.getEnabledAlpha()), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(theme.parseColor(
                    btStyle.getDisabledColor(), btStyle.getDisabledAlpha()), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
