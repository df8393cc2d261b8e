/*
 * Tints the Bluetooth serial widget icon to show whether the device named by the widget is
 * available. It uses the same layout and the same theme Bluetooth style as the plain Bluetooth
 * control. onAfterBind picks the enabled or disabled color and alpha and applies it as a color
 * filter, while the other hooks are empty.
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
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class BluetoothSerialControl extends BaseWidgetAdapter {

    public BluetoothSerialControl() {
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
        // The cast requires that the bound widget is a BluetoothSerial instance.
        BluetoothSerial bt = (BluetoothSerial) widget;

        // The theme is looked up per project through the shared ThemeManager instance.
        AppTheme theme = ThemeManager.getInstance().getThemeForProject(project);
        BluetoothStyle btStyle = theme.widget.bluetooth;
        // The device check runs by name on each bind, so the tint is not updated between binds.
        if (DeviceUtils.isBluetoothDeviceAvailable(rootView.getContext(), bt.getName())) {
            // SRC_ATOP recolors only the icon's opaque pixels.
            imageView.setColorFilter(theme.parseColor(
                    btStyle.getEnabledColor(), btStyle.getEnabledAlpha()), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(theme.parseColor(
                    btStyle.getDisabledColor(), btStyle.getDisabledAlpha()), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
