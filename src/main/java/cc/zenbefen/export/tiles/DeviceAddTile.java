/*
 * Device tiles control that inflates control_export_device_tiles. onBind attaches a click handler
 * to the action_add_device view, which reports a WidgetAction carrying that same id for the bound
 * widget. onApplyTheme gives that view the tiles' sort text style.
 */
package cc.zenbefen.export.tiles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.controls.DeviceTilesWidget;

/**
 * Device tiles with an "add new device" action next to sort. The action is reported to the
 * dashboard as a WidgetAction with the action_add_device id.
 */
public class DeviceAddTile extends DeviceTilesWidget {

    public DeviceAddTile() {
        super(R.layout.control_export_device_tiles);
    }

    @Override
    protected void onBind(Context appContext, View rootView, Project project, final Widget widget) {
        super.onBind(appContext, rootView, project, widget);

        rootView.findViewById(R.id.action_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is dropped.
                if (listener != null) {
                    // widget is final so the anonymous listener can capture it; the action is
                    // reported with this widget's id.
                    listener.onAction(widget.getId(), new WidgetAction(R.id.action_add_device));
                }
            }
        });
    }

    @Override
    protected void onApplyTheme(Context appContext, View rootView, ThemeManager manager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(appContext, rootView, manager, appTheme, widget);

        DeviceTilesStyle style = appTheme.widget.deviceTiles;
        TextView button = (TextView) rootView.findViewById(R.id.action_add_device);
        // Reuses the sort text style, so the add action looks like the sort control.
        manager.applyTextStyle(button, appTheme, appTheme.getTextStyle(style.getTileSortTextStyle()));
    }

}
