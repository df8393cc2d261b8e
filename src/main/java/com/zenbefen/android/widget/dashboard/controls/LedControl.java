/*
 * Shows an LED widget whose brightness comes from its pin value. The value becomes an alpha in the
 * range 0 to 255 that sets both the view's alpha and the point on the theme palette that
 * resolveGradientColor picks the colour from. Only onApplyTheme and onAfterBind do any work.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;

public class LedControl extends BaseWidgetAdapter {

    public LedControl() {
        super(AppResources.LayoutIds.control_led, WidgetType.LED.getEmptyTitleResId());
    }

    @Override
    public void onBind(Context context, View root, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        LEDStateView ledView = (LEDStateView) root.findViewById(AppResources.ViewIds.led_state);
        ledView.setStyle(appTheme);
    }

    @Override
    public void onRecycle(View root) {

    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        setTitle(root, widget.getLabel());

        Led led = (Led) widget;

        LEDStateView ledView = (LEDStateView) root.findViewById(AppResources.ViewIds.led_state);

        // For example, the value "128" gives alpha 128, and resolveGradientColor is asked for the
        // colour at 128 on the 0 to 255 scale.
        int alpha = parseLedValue(led.getValue());

        int color = BitmapUtil.resolveGradientColor(0, 255, alpha, led.getColor(), ThemeManager.getInstance().getThemeForProject(project).getPalette());

        ledView.setColor(color);
        ledView.setAlpha(alpha);
    }

    /**
     * Null or non-digit values, including negative numbers since '-' is not a digit, give 0 (off);
     * a digit string NumberParser cannot parse falls back to 255.
     */
    private int parseLedValue(String value) {
        if (value != null && TextUtils.isDigitsOnly(value)) {
            return NumberParser.parseIntOrDefault(value, 255);
        }
        return 0;
    }

}
