/*
 * Displays one device row. bindDevice writes the name, the online or offline status and the
 * opacity, and records the device id that later clicks report. The adapter calls applyTheme once,
 * when the holder is created, and it tints the icon, the action button and the status text with
 * the title color. Clicks on the title or on the action button go to a single DeviceClickListener
 * set by the adapter.
 */
package cc.zenbefen.export.devicestatus;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.OffsetImageButton;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Viewholder of the regular device view.
 *
 */
final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView titleView, statusView;
    private final OffsetImageButton actionButton;
    /**
     * Formats a millisecond instant as 12-hour time with an AM/PM marker, followed by the
     * abbreviated month, the day and the four-digit year.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm a MMM d, yyyy");
    /**
     * Stays -1 until the first bindDevice, so a click before binding reports -1.
     */
    private int deviceId = -1;
    private DeviceClickListener listener;

    DeviceViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        statusView = (TextView) view.findViewById(R.id.status);
        actionButton = (OffsetImageButton) view.findViewById(R.id.action_option);
        // The action button and the title both route to onClick, so either one reports the same
        // device id.
        actionButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    void bindDevice(Device device) {
        deviceId = device.getId();

        String deviceName = device.getName();
        // TextUtils.isEmpty covers both null and empty names, and both fall back to the
        // default_device_name string.
        if (TextUtils.isEmpty(deviceName)) {
            titleView.setText(R.string.default_device_name);
        } else {
            titleView.setText(deviceName);
        }

        if (device.getStatus() == Status.ONLINE) {
            this.statusView.setText(R.string.prompt_online);

            // Online rows restore full opacity and offline rows drop to half. Recycled holders
            // keep the last values set, so each branch sets all three views.
            titleView.setAlpha(1f);
            statusView.setAlpha(1f);
            iconView.setAlpha(1f);
        } else if (device.getStatus() == Status.OFFLINE) {
            // A disconnect time of 0 selects prompt_offline_never. Any other value is printed by
            // timeFormatter and passed as the argument of format_offline.
            if (device.getDisconnectTime() == 0) {
                this.statusView.setText(R.string.prompt_offline_never);
            } else {
                Resources resources = this.statusView.getResources();
                String status = resources.getString(R.string.format_offline,
                        timeFormatter.print(device.getDisconnectTime()));
                this.statusView.setText(status);
            }

            titleView.setAlpha(0.5f);
            statusView.setAlpha(0.5f);
            iconView.setAlpha(0.5f);
        }
    }

    void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        ExportStyle.ProjectMenuStyle menuStyle = appTheme.export.getProjectMenuStyle();

        TextStyle deviceTitleTextStyle = appTheme.getTextStyle(menuStyle.getDeviceNameTextStyle());
        // The title's color and alpha are resolved once and reused for the status text, the action
        // button and the icon.
        int statusColor = appTheme.parseColor(deviceTitleTextStyle.getColor(), deviceTitleTextStyle.getAlpha());
        themeManager.applyTextStyle(titleView, appTheme, deviceTitleTextStyle);

        TextStyle deviceDescriptionTextStyle = appTheme.getTextStyle(menuStyle.getDeviceDescriptionTextStyle());
        themeManager.applyTextStyle(statusView, appTheme, deviceDescriptionTextStyle);
        // Called after applyTextStyle, so the title color replaces whatever color the description
        // style set.
        statusView.setTextColor(statusColor);

        // SRC_IN keeps each drawable's shape but paints its visible pixels in statusColor.
        actionButton.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
        iconView.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onDeviceClick(deviceId);
        }
    }

    interface DeviceClickListener {
        void onDeviceClick(int id);
    }

}
