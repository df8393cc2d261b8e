/*
 * Vertical slider built on SliderWidget. Its value is shown in its own value TextView, styled with
 * the theme's pin label text style.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

public class VerticalSliderWidget extends SliderWidget {

    public VerticalSliderWidget() {
        super(LayoutIds.control_vertical_slider);
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, rootView, themeManager, appTheme, widget);

        TextView valueText = (TextView) rootView.findViewById(ViewIds.value);
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle());
        themeManager.applyTextStyle(valueText, appTheme, textStyle);
    }

    @Override
    protected void updateHeader(View view, Slider slider, String valueName) {
        // Only the value TextView changes here; the header view is not touched.
        final TextView tvValue = (TextView) view.findViewById(ViewIds.value);
        tvValue.setText(valueName);
    }

}
