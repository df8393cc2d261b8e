/*
 * Bottom-sheet wheel picker that scans for Bluetooth devices with a BleScanner and hands the
 * chosen device to the hosting activity. onCreateDialog reads the transport type from saved state
 * or the fragment arguments and builds the scanner from it. onResume starts a scan and onPause
 * stops it. scanCallback adds each found device to the shared BluetoothDeviceAdapter and switches
 * the progress bar and the empty-state text. Wheel changes move the adapter's selection, and
 * closing the dialog reports the selected device, if there is one, to an activity that implements
 * DeviceSelectListener.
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
import com.zenbefen.android.communication.transport.bluetooth.ble.scanner.BleScanner;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothTransportType;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.picker.BluetoothDeviceAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BluetoothScanDialog extends WheelBottomSheetDialog {

    /**
     * Created in onCreateDialog and set to null in onDestroyView. The pause, resume and refresh
     * paths dereference it without a check, so they rely on running between those two points.
     */
    private BleScanner scanner;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Kept with its concrete type, because onChanged, onClose and scanCallback need selection and
     * device-list calls that the base wheel adapter type does not offer.
     */
    private BluetoothDeviceAdapter adapter;
    /**
     * Saved under "type" as the enum name, and falls back to BLE_RAW when neither saved state nor
     * arguments provide one.
     */
    private BluetoothTransportType transportType;

    /**
     * The hosting activity implements this to receive the device chosen on close.
     */
    public interface DeviceSelectListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * The transport travels as its enum name under "type", the single key this bundle is sized
     * for. onCreateDialog turns it back with valueOf.
     */
    public static BluetoothScanDialog newInstance(BluetoothTransportType transportType) {
        BluetoothScanDialog fragment = new BluetoothScanDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString("type", transportType.name());
        fragment.setArguments(bundle);
        return fragment;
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
        // The menu must be inflated first, or the refresh and close lookups below find no views.
        toolbar.inflateMenu(AppResources.menu.bluetooth_scan);

        // The cast assumes the refresh item is rendered as an ActionMenuItemView in the toolbar.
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
                BluetoothScanDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void applyTheme(View contentView, AppTheme theme) {
        super.applyTheme(contentView, theme);

        // Relies on inflateView having already assigned emptyView and progressBar, since both are
        // used here without null checks.
        ThemeManager.getInstance().applyTextStyle(emptyView, theme,
                theme.getTextStyle(theme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = (Toolbar) contentView.findViewById(AppResources.ViewIds.toolbar);
        int headerTextColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());

        ActionMenuItemView refreshButton = (ActionMenuItemView)
                toolbar.findViewById(AppResources.ViewIds.action_refresh);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same drawable.
        refreshButton.getItemData().getIcon().mutate().setColorFilter(headerTextColor, PorterDuff.Mode.SRC_ATOP);

        ProjectStyle projectStyle = theme.projectStyle;
        // The loader color is combined with the style's alpha before it tints the indeterminate
        // spinner.
        progressBar.getIndeterminateDrawable().setColorFilter(
                theme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha()),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        // The wheel position is used directly as the adapter index. Later, getSelectedDevice reads
        // the device at that index.
        adapter.setSelectedIndex(newValue);
    }

    /**
     * Left empty: nothing is preselected, so the wheel shows whatever the adapter holds as scan
     * results arrive.
     */
    @Override
    protected void configureWheel(kankan.wheel.widget.WheelView view, AbstractWheelTextAdapter adapter) {

    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(AppResources.LayoutIds.fr_bluetooth_scan, null);

        // Assigns the inherited wheel fields itself, because this layout also carries the empty
        // view and the progress bar that the scan callbacks need.
        wheelView = (WheelView) view.findViewById(AppResources.ViewIds.wheel);
        wheelAdapter = createAdapter(inflater.getContext());

        wheelView.setViewAdapter(wheelAdapter);
        configureWheel(wheelView, wheelAdapter);

        // Registers this dialog so that onChanged receives wheel movements.
        wheelView.addChangingListener(this);

        emptyView = (TextView) view.findViewById(AppResources.ViewIds.text_empty_scan);
        // Stays hidden until a scan stops with no devices. Tapping it then restarts the scan
        // through refreshListener.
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
        if (device != null && getActivity() instanceof DeviceSelectListener) {
            ((DeviceSelectListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over the arguments, so a recreated dialog keeps its transport. With no
        // bundle at all, BLE_RAW is used. A bundle without "type" also gives BLE_RAW, through the
        // getString default.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            transportType = BluetoothTransportType.BLE_RAW;
        } else {
            transportType = BluetoothTransportType.valueOf(
                    savedInstanceState.getString("type", BluetoothTransportType.BLE_RAW.name()));
        }
        // The scanner must exist before onResume, which starts scanning on it.
        scanner = new BleScanner(getContext(), transportType);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the found devices and drops the scanner, so a later view starts with an empty
        // list.
        adapter.clear();
        scanner = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.startScan(scanCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateDialog reads first.
        outState.putString("type", transportType.name());
    }

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any scan in progress is stopped first, so every refresh ends in a fresh startScan
            // call.
            if (scanner.isScanning()) {
                scanner.stopScan();
            }
            scanner.startScan(scanCallback);
        }
    };

    private final BleScanner.ScanListener scanCallback = new BleScanner.ScanListener() {

        @Override
        public void onScanStart() {
            // A new scan shows the spinner and hides any earlier "nothing found" text.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            adapter.addDevice(device);

            // Hides the spinner on the first device found. INVISIBLE keeps its layout space, so
            // the wheel does not shift.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScanError(int errorCode) {
        }

        @Override
        public void onScanStop() {
            progressBar.setVisibility(View.INVISIBLE);
            // The empty-state text appears only when the scan ended with zero devices in the
            // adapter.
            if (adapter.getItemsCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };
}
