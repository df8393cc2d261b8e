/*
 * Lets the user pick, show and clear the Bluetooth device that a BluetoothSerial widget stores,
 * keeping the device's address in the widget's name field. The connect flow runs through
 * onConnectClicked: it checks the location permission, then location services, and finally shows
 * the scan dialog, whose selection arrives in onDeviceSelected. A ViewFlipper switches between the
 * connect, connecting and disconnect buttons. The error text and its tag, set from onResume and
 * the adapter state receiver, block connecting while Bluetooth is off. saveWidget then uses the
 * transport obtained in onServiceReady to disconnect or reconnect so that it matches the stored
 * address.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.zenbefen.export.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.bluetooth.BluetoothTransport;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.pickers.LegacyBluetoothScanDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.utils.BluetoothUtils;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public final class BluetoothSerialEditActivity extends AbstractEditActivity implements LegacyBluetoothScanDialog.LegacyDeviceSelectListener, ConfirmDialogFragment.PositiveListener {

    public static Intent getStartIntent(Context context, int projectId, BluetoothSerial widget) {
        Intent intent = new Intent(context, BluetoothSerialEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", widget.getId());
        return intent;
    }

    /**
     * Widget being edited; its name holds the selected device's MAC address, or is empty when no
     * device is chosen.
     */
    private BluetoothSerial bluetoothSerial;
    /**
     * Stays null until onServiceReady runs with a non-null project, and is cleared again in
     * onDestroy, so saveWidget does nothing outside that window.
     */
    private BluetoothTransport transport;

    private ViewFlipper flipper;
    private StyledOffsetButton connectButton;
    private StyledOffsetButton connectingButton;
    private StyledOffsetButton disconnectButton;
    private TextView connectedText;
    private TextView errorText;

    /**
     * Finds the view with this id inside the flipper and shows it; the id must belong to a direct
     * child of the flipper for indexOfChild to return its position.
     */
    private void setButtonState(int viewId, boolean enabled) {
        flipper.setDisplayedChild(flipper.indexOfChild(flipper.findViewById(viewId)));
        flipper.setEnabled(enabled);
    }

    /**
     * Builds the "connected" text and styles only the "#name" part with the theme's name style,
     * taken from the twitter widget settings. The name is uppercased first if that style asks for
     * it, so indexOf can locate it in the formatted string. Size example: a name size of 18 and a
     * text size of 12 give a RelativeSizeSpan of 18 * 1.0 / 12 = 1.5.
     */
    private void showConnectedDevice(String deviceName) {
        AppTheme appTheme = getAppTheme();
        TextStyle nameTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());
        ThemeManager.getInstance().applyTextStyle(connectedText, appTheme, textStyle);

        String name = nameTextStyle.isUppercase() ? deviceName.toUpperCase() : deviceName;
        String userName = "#" + name;
        String text = getString(R.string.prompt_twitter_connected, userName);
        Spannable spannable = new SpannableStringBuilder(text);
        int startSpan = text.indexOf(userName);
        int endSpan = startSpan + userName.length();
        spannable.setSpan(new ForegroundColorSpan(appTheme.parseColor(nameTextStyle)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (textStyle.getSize() != nameTextStyle.getSize()) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(nameTextStyle.getSize() * 1.0f / textStyle.getSize());
            spannable.setSpan(sizeSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // A font span is added only when the name style names a font and that font differs from
        // the base text's font.
        if (nameTextStyle.getFontName() != null && !TextUtils.equals(textStyle.getFontName(), nameTextStyle.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().getTypeface(this, nameTextStyle.getFont(appTheme));
            CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(typeface);
            spannable.setSpan(typefaceSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(spannable);
    }

    /**
     * Removes any earlier dialog with the same tag before showing a new one, so repeated calls
     * never stack duplicates. The dialog id "ble_loc_perm" is routed back through onPositive.
     */
    private void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        String titleStr = getString(R.string.prompt_ble_location_permission);

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newDialogWithPositiveText("ble_loc_perm", titleStr, R.string.action_grant_permission);
        dialogFragment.show(ft, "ble_loc_perm");
    }

    /**
     * Set when the location permission result comes back granted; onResume reads it, runs the scan
     * check once and resets it.
     */
    private boolean permissionGranted = false;

    /**
     * From API 23 on, scanning needs location services turned on, so the user is first asked to
     * enable them.
     */
    private void checkPermissionsAndScan() {
        // check that Location is ON
        if (Build.VERSION.SDK_INT >= 23 && !isLocationEnabled()) {
            showLocationDialog();
        } else {
            showScanDialog();
        }
    }

    private void showScanDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("bluetooth_scan");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        LegacyBluetoothScanDialog dialogFragment = new LegacyBluetoothScanDialog();
        dialogFragment.show(ft, "bluetooth_scan");
    }

    /**
     * The fragment tag is "location" but the dialog id is "ble_loc"; onPositive matches on the id.
     */
    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("location");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newDialogWithMessage("ble_loc", getString(R.string.alert_ble_enable_location_message));
        dialogFragment.show(ft, "location");
    }

    /**
     * Simple helper method to determine whether location services
     * are turned on.
     *
     * @return if location services are turned on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The error text's tag holds the string resource of the current error; settings are opened
     * only for the Bluetooth-off error.
     */
    private void openBluetoothSettings() {
        Integer error = (Integer) errorText.getTag();
        if (error != null && error == R.string.error_bluetooth_off) {
            Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(enableBtIntent);
        }
    }

    /**
     * Clearing the name is enough to mark the widget as disconnected; saveWidget then stops the
     * transport.
     */
    private void disconnect() {
        bluetoothSerial.setName(null);
        setButtonState(R.id.bluetooth_connect, true);
    }

    /**
     * Both state views act only while the flipper shows its first child, so a displayed disconnect
     * button is not replaced by a state change. Clearing the tag also lifts the block in
     * onConnectClicked.
     */
    private void showDisconnected() {
        if (flipper.getDisplayedChild() == 0) {
            setButtonState(R.id.bluetooth_connect, true);
            errorText.setVisibility(View.GONE);
            errorText.setTag(null);
        }
    }

    /**
     * The tag set here makes openBluetoothSettings respond to a tap on the error text and stops
     * onConnectClicked from going further.
     */
    private void showBluetoothOff() {
        if (flipper.getDisplayedChild() == 0) {
            setButtonState(R.id.bluetooth_connect, true);
            errorText.setText(R.string.error_bluetooth_off);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTag(R.string.error_bluetooth_off);
        }
    }


    /**
     * Stores the device address rather than its display name, because loadWidget rebuilds the
     * device from that address.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice bluetoothDevice) {
        bluetoothSerial.setName(bluetoothDevice.getAddress());
        showConnectedDevice(BluetoothUtils.getDeviceName(bluetoothDevice));
        setButtonState(R.id.bluetooth_disconnect, true);
    }

    @Override
    protected void onServiceReady(CommunicationService.ServiceBinder binder) {
        if (project != null) {
            transport = binder.getBluetoothSerialTransport(project);
        }
    }

    /**
     * When a device address is stored but Bluetooth permission is missing, no branch runs and the
     * flipper is left as it is.
     */
    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);

        bluetoothSerial = (BluetoothSerial) getWidget();
        if (TextUtils.isEmpty(bluetoothSerial.getName())) {
            setButtonState(R.id.bluetooth_connect, true);
        } else if (DeviceUtils.hasBluetoothPermission(this)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothSerial.getName());
            if (bluetoothDevice != null) {
                showConnectedDevice(BluetoothUtils.getDeviceName(bluetoothDevice));
                setButtonState(R.id.bluetooth_disconnect, true);
            } else {
                setButtonState(R.id.bluetooth_connect, true);
            }
        }
    }

    /**
     * "ble_loc" opens location settings with request code 200, which onActivityResult handles;
     * "ble_loc_perm" asks for both location permissions with code 100, which
     * onRequestPermissionsResult handles.
     */
    @Override
    public void onPositive(String dialogId) {
        if (TextUtils.equals(dialogId, "ble_loc")) {
            Intent locIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locIntent, 200);
        } else if (TextUtils.equals(dialogId, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    100);
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();

        ButtonStyle buttonStyle = appTheme.widgetSettings.button;
        UiUtil.styleOffsetButton(connectButton, appTheme, buttonStyle.secondaryButton2);
        UiUtil.styleOffsetButton(connectingButton, appTheme, buttonStyle.secondaryButton2);
        UiUtil.styleOffsetButton(disconnectButton, appTheme, buttonStyle.criticalButton);
    }

    @Override
    protected void initViews() {
        super.initViews();

        flipper = (ViewFlipper) findViewById(R.id.bluetooth_buttons_flipper);
        connectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_connect);
        connectButton.setText(R.string.action_connect_bluetooth);

        connectingButton = (StyledOffsetButton) findViewById(R.id.bluetooth_connecting);
        disconnectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_disconnect);

        connectButton.setOnClickListener(clickListener);
        disconnectButton.setOnClickListener(clickListener);

        connectedText = (TextView) findViewById(R.id.connected_text);

        errorText = (TextView) findViewById(R.id.text_error);
        errorText.setOnClickListener(clickListener);

        View blockTitle = findViewById(R.id.block_title);
        ((TextView) blockTitle).setText(R.string.prompt_title_bluetooth_device);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_bluetooth;
    }

    /**
     * Brings the transport in line with the stored address. With no address, a running transport
     * is disconnected; with an address, a stopped transport is restarted by sending an
     * ActivateAction for the project.
     */
    @Override
    protected void saveWidget() {
        if (transport != null && bluetoothSerial != null) {
            if (TextUtils.isEmpty(bluetoothSerial.getName())) {
                if (transport.running) {
                    transport.disconnect();
                }
            } else {
                if (!transport.running) {
                    // let's reconnect
                    transport.send(new ActivateAction(project.getId()));
                }
            }
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH_SERIAL;
    }

    /**
     * A missing EXTRA_STATE defaults to STATE_OFF, so it is treated as Bluetooth off. ON and
     * TURNING_ON count as available; every other state shows the off error.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        showDisconnected();
                        break;
                    }
                    default: {
                        showBluetoothOff();
                        break;
                    }
                }

            }
        }
    };

    /**
     * Any click that is neither the error text nor the disconnect button counts as a connect
     * click.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_error) {
                openBluetoothSettings();
            } else if (id == R.id.button_bluetooth_disconnect) {
                disconnect();
            } else {
                onConnectClicked();
            }
        }
    };

    /**
     * Public so it can also be called from outside the click listener.
     */
    public void onConnectClicked() {
        // while error is shown - we do not allow proceed further
        if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
            return;
        }

        // True when coarse location is not yet granted, despite the variable's name. In that case
        // the user is shown a rationale dialog or asked directly, using request code 100.
        boolean isFineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
        if (isFineLocationGranted) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showLocationPermissionDialog();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
            }
        } else {
            checkPermissionsAndScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 200 comes from the location settings screen that onPositive opens; the scan follows
        // only if location services were actually turned on.
        if (requestCode == 200 && isLocationEnabled()) {
            showScanDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        transport = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. The scan itself is left to onResume through the
        // permissionGranted flag.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                permissionGranted = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bluetooth counts as on only when an adapter exists, is enabled, and is in the ON or
        // TURNING_ON state; otherwise the off error is shown before the receiver starts reporting
        // changes.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // check that bluetooth is ON
        final boolean isOn = adapter != null
                && (adapter.isEnabled() && (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON));
        if (!isOn) {
            showBluetoothOff();
        } else {
            showDisconnected();
        }

        // Registered here and unregistered in onPause, so state changes are only handled while the
        // activity is in the foreground.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        if (permissionGranted) {
            checkPermissionsAndScan();
            permissionGranted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

}
