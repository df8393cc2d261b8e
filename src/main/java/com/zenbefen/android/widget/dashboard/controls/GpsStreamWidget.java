/*
 * Displays a GPS stream widget as two text fields for latitude and longitude. onApplyTheme styles
 * both fields and caches the theme's disabled color in a field. onAfterBind then sets the header,
 * colors the fields by whether location services are on, and splits the widget's stored value into
 * the two coordinates, showing dashes when there is no usable value.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.LocationUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class GpsStreamWidget extends BaseWidgetAdapter {

    /**
     * Holds 0, a fully transparent color, until onApplyTheme runs, so the theme must be applied
     * before onAfterBind uses it.
     */
    private int disabledColor;

    public GpsStreamWidget() {
        super(AppResources.LayoutIds.control_gps_stream, WidgetType.GPS_STREAMING.getEmptyTitleResId());
    }

    @Override
    protected void onBind(@NonNull Context appContext, @NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
    }

    @Override
    protected void onApplyTheme(@NonNull Context appContext, @NonNull View rootView, @NonNull ThemeManager manager, @NonNull AppTheme appTheme, @NonNull Widget widget) {
        GPSStyle gpsStyle = appTheme.widget.gps;

        disabledColor = appTheme.parseColor(gpsStyle.disabledColor, gpsStyle.disabledAlpha);

        TextView latView = (TextView) rootView.findViewById(AppResources.ViewIds.gps_lat);
        TextView lonView = (TextView) rootView.findViewById(AppResources.ViewIds.gps_lon);

        TextStyle labelStyle = appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle());
        manager.applyTextStyle(latView, appTheme, labelStyle);
        manager.applyTextStyle(lonView, appTheme, labelStyle);
    }

    @Override
    public void onRecycle(@NonNull View rootView) {
    }

    @Override
    public void onAfterBind(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        GPSStream gpsStream = (GPSStream) widget;

        WidgetHeaderView header = (WidgetHeaderView) rootView.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(header, widget.getLabel());

        // The second argument is true when the project is not active.
        header.setValueText(FormatUtils.getWidgetPinName(gpsStream, !project.isActive()));

        TextView latView = (TextView) rootView.findViewById(AppResources.ViewIds.gps_lat);
        TextView lonView = (TextView) rootView.findViewById(AppResources.ViewIds.gps_lon);

        // With location services off the coordinates are still shown, only drawn in the theme's
        // disabled color.
        if (LocationUtils.isLocationEnabled(rootView.getContext())) {
            latView.setTextColor(gpsStream.getColor());
            lonView.setTextColor(gpsStream.getColor());
        } else {
            latView.setTextColor(disabledColor);
            lonView.setTextColor(disabledColor);
        }

        String value = gpsStream.getValue();

        // A null or empty value shows a dash in both fields.
        if (TextUtils.isEmpty(value)) {
            latView.setText("-");
            lonView.setText("-");
        } else {
            // Example: a value that splits into ["52.1", "4.3"] shows 52.1 and 4.3; a single part
            // shows dashes, and any parts beyond the second are ignored.
            String[] v = HardwareMessage.split(value);
            if (v.length < 2) {
                latView.setText("-");
                lonView.setText("-");
            } else {
                latView.setText(v[0]);
                lonView.setText(v[1]);
            }
        }

    }

}
