/*
 * Renders a device selector widget. It shows the selected connected device's name, or an
 * add-device prompt when there is none, and tints the value text and dropdown arrow with the
 * theme's primary colour. The includeAll flag passed to the constructor is forwarded to
 * ProjectUtils to decide which devices count as connected.
 */
package cc.zenbefen.appexport.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.ProjectUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.controls.DeviceSelectorWidget;

import java.util.ArrayList;

public class DeviceSelectorRenderer extends DeviceSelectorWidget {

    /**
     * Passed unchanged to both ProjectUtils calls, so the connection check and the id list use the
     * same device set.
     */
    private final boolean includeAll;

    public DeviceSelectorRenderer(boolean showAllDevices) {
        this.includeAll = showAllDevices;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        super.onApplyTheme(context, view, themeManager, theme, widget);

        int primaryColor = theme.getPrimaryColor();

        ImageView spinner = (ImageView) view.findViewById(R.id.dropdown);
        TextView valueTextView = (TextView) view.findViewById(R.id.value);

        valueTextView.setTextColor(primaryColor);

        spinner.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        DeviceSelector widgetDeviceStream = (DeviceSelector) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
        setHeaderTitle(headerView, widget.getLabel());

        ImageView spinner = (ImageView) view.findViewById(R.id.dropdown);
        TextView valueTextView = (TextView) view.findViewById(R.id.value);

        if (ProjectUtils.hasAnyDeviceConnection(project, includeAll)) {
            // The widget value is treated as a device id, and unparsable text gives 0. If that id
            // is not connected, the first connected id is used. For example, a value of "7" with
            // connected ids [2, 5] shows device 2.
            int devicePosition = NumberParser.parseIntOrDefault(widgetDeviceStream.getValue(), 0);
            ArrayList<Integer> deviceIds = ProjectUtils.getConnectedDeviceIds(project, includeAll);
            if (!deviceIds.contains(devicePosition)) {
                // Relies on the id list being non-empty whenever hasAnyDeviceConnection returned
                // true.
                devicePosition = deviceIds.get(0);
            }

            Device device = project.getDevice(devicePosition);
            String deviceSelectorName = device.getName();
            // A device with an empty or null name is shown under the default device label.
            if (TextUtils.isEmpty(deviceSelectorName)) {
                valueTextView.setText(R.string.default_device_name);
            } else {
                valueTextView.setText(deviceSelectorName);
            }

            // The dropdown arrow is shown only when there is more than one device to choose from;
            // INVISIBLE keeps its layout space.
            if (deviceIds.size() > 1) {
                spinner.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no connected device, the value becomes an add-device prompt and no dropdown is
            // shown.
            valueTextView.setText(R.string.action_add_new_device);
            spinner.setVisibility(View.INVISIBLE);
        }
    }

}
