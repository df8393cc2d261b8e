/*
 * Displays a GPS trigger widget as an icon chosen by isTriggerOnEnter, tinted and faded to show
 * its state. onApplyTheme computes theme colors into fields and onAfterBind reads the disabled
 * one, so the theme must be applied before binding.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.LocationUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class GpsTriggerWidget extends BaseWidgetAdapter {

    private int enabledColor;
    private int disabledColor;

    public GpsTriggerWidget() {
        super(AppResources.LayoutIds.control_gps_trigger, WidgetType.GPS_TRIGGER.getEmptyTitleResId());
    }

    @Override
    protected void onBind(@NonNull Context appContext, @NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
    }

    @Override
    protected void onApplyTheme(@NonNull Context appContext, @NonNull View rootView, @NonNull ThemeManager manager, @NonNull AppTheme appTheme, @NonNull Widget widget) {
        GPSStyle gpsStyle = appTheme.widget.gps;

        enabledColor = appTheme.parseColor(gpsStyle.enabledColor, gpsStyle.enabledAlpha);
        disabledColor = appTheme.parseColor(gpsStyle.disabledColor, gpsStyle.disabledAlpha);
    }

    @Override
    public void onRecycle(@NonNull View rootView) {
    }

    @Override
    public void onAfterBind(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        GPSTrigger gpsTrigger = (GPSTrigger) widget;

        WidgetHeaderView header = (WidgetHeaderView) rootView.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(header, widget.getLabel());

        header.setValueText(FormatUtils.getWidgetPinName(gpsTrigger, !project.isActive()));

        ImageView triggerView = (ImageView) rootView.findViewById(AppResources.ViewIds.gps_trigger);
        // Visibility is set on every bind, so a reused view always shows the icon.
        triggerView.setVisibility(View.VISIBLE);
        triggerView.setImageResource(gpsTrigger.isTriggerOnEnter() ? AppResources.DrawableIds.gps_trigger_in : AppResources.DrawableIds.gps_trigger_out);

        if (LocationUtils.isLocationEnabled(rootView.getContext())) {
            triggerView.setColorFilter(gpsTrigger.getColor(), PorterDuff.Mode.SRC_IN);
            // Full opacity when the value is exactly "1", half otherwise, including a null or
            // empty value; e.g. "0" gives 0.5.
            triggerView.setAlpha("1".equals(gpsTrigger.getValue()) ? 1f : 0.5f);
        } else {
            triggerView.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            // Alpha is reset to 1 so that a faded state from an earlier bind does not carry over
            // while location is off.
            triggerView.setAlpha(1f);
        }
    }

}
