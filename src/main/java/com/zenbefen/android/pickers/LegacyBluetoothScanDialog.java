/*
 * Bottom-sheet wheel picker that scans for Bluetooth devices with BleScannerLegacy and hands the
 * chosen device to a LegacyDeviceSelectListener activity. The scanner gets its callback at
 * construction and starts with no arguments. onResume turns Bluetooth on through the scanner and
 * starts a scan, and onPause stops the scan and turns Bluetooth off again. Found devices go into
 * the shared BluetoothDeviceAdapter, and the callbacks switch the progress bar and the empty-state
 * text.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.transport.bluetooth.legacy.scanner.BleScannerLegacy;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.picker.BluetoothDeviceAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class LegacyBluetoothScanDialog extends WheelBottomSheetDialog {

    /**
     * Created in onCreateDialog and set to null in onDestroyView. The pause, resume and refresh
     * paths use it without a null check.
     */
    private BleScannerLegacy scanner;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Kept with its concrete type for the selection and device-list calls that onChanged, onClose,
     * onResume and the callbacks make.
     */
    private BluetoothDeviceAdapter adapter;

    /**
     * The hosting activity implements this to receive the device chosen on close.
     */
    public interface LegacyDeviceSelectListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringIds.title_connect_ble);
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        adapter = new BluetoothDeviceAdapter(context);
        return adapter;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        UiUtil.addToolbarTitle(toolbar);
        // Must be inflated before the refresh and close buttons are looked up below.
        toolbar.inflateMenu(AppResources.menu.bluetooth_scan);

        ActionMenuItemView refreshButton = (ActionMenuItemView)
                toolbar.findViewById(AppResources.ViewIds.action_refresh);
        refreshButton.setOnClickListener(refreshListener);

        ActionMenuItemView closeButton = (ActionMenuItemView)
                toolbar.findViewById(AppResources.ViewIds.action_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivers the selection before dismissing, while getActivity still returns the
                // host.
                onClose();
                LegacyBluetoothScanDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void applyTheme(View contentView, AppTheme theme) {
        super.applyTheme(contentView, theme);

        // Relies on inflateView having already assigned emptyView and progressBar.
        ThemeManager.getInstance().applyTextStyle(emptyView, theme,
                theme.getTextStyle(theme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = (Toolbar) contentView.findViewById(AppResources.ViewIds.toolbar);
        int headerTextColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());

        ActionMenuItemView refreshButton = (ActionMenuItemView)
                toolbar.findViewById(AppResources.ViewIds.action_refresh);
        // mutate() keeps the tint from reaching other users of the same icon drawable.
        refreshButton.getItemData().getIcon().mutate().setColorFilter(headerTextColor, PorterDuff.Mode.SRC_ATOP);

        ProjectStyle projectStyle = theme.projectStyle;
        progressBar.getIndeterminateDrawable().setColorFilter(
                theme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha()),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        // The wheel position is used directly as the index that getSelectedDevice reads later.
        adapter.setSelectedIndex(newValue);
    }

    /**
     * Left empty: nothing is preselected, and the wheel shows scan results as they are added.
     */
    @Override
    protected void configureWheel(kankan.wheel.widget.WheelView view, AbstractWheelTextAdapter adapter) {

    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(AppResources.LayoutIds.fr_bluetooth_scan, null);

        wheelView = (WheelView) view.findViewById(AppResources.ViewIds.wheel);
        wheelAdapter = createAdapter(inflater.getContext());

        wheelView.setViewAdapter(wheelAdapter);
        configureWheel(wheelView, wheelAdapter);

        // Registers this dialog so that onChanged receives wheel movements.
        wheelView.addChangingListener(this);

        emptyView = (TextView) view.findViewById(AppResources.ViewIds.text_empty_scan);
        // Hidden until a scan stops with no devices. Tapping it restarts the scan.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(refreshListener);

        progressBar = (ProgressBar) view.findViewById(AppResources.ViewIds.progress);
        return view;
    }

    @Override
    protected void onClose() {
        BluetoothDevice device = adapter.getSelectedDevice();
        // Nothing is reported when no device is selected or when the activity does not implement
        // the listener.
        if (device != null && getActivity() instanceof LegacyDeviceSelectListener) {
            ((LegacyDeviceSelectListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // scanCallback is a field initializer, so it is already assigned by the time this runs and
        // can be handed to the constructor.
        scanner = new BleScannerLegacy(scanCallback);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the found devices and drops the scanner, so a later view starts empty.
        adapter.clear();
        scanner = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan is stopped before Bluetooth is turned off.
        scanner.stopScan();
        scanner.disableBluetooth(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bluetooth is turned on before the scan starts.
        scanner.enableBluetooth(getContext());
        scanner.startScan();

        // The spinner is shown only when nothing has been found yet. Earlier results stay visible
        // without it.
        if (adapter.getItemsCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops unconditionally before starting, so every refresh begins a new scan.
            scanner.stopScan();
            scanner.startScan();
        }
    };

    private BleScannerLegacy.ScanCallback scanCallback = new BleScannerLegacy.ScanCallback() {

        @Override
        public void onScanStart() {
            // A new scan shows the spinner and hides any earlier "nothing found" text.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            adapter.addDevice(device);

            // Hides the spinner on the first device found. INVISIBLE keeps its layout space.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScanStop() {
            progressBar.setVisibility(View.INVISIBLE);
            // The empty-state text appears only when the scan ended with zero devices.
            if (adapter.getItemsCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };
}
