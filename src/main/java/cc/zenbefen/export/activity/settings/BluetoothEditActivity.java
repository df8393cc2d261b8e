/*
 * Edits a Bluetooth widget's device link. The user picks a device in a scan dialog, the BLE
 * transport from the bound communication service connects it, and a ViewFlipper shows connect,
 * connecting or disconnect buttons above an error line. Before a scan, a chain of checks runs: the
 * adapter must be on (read in onResume and tracked by a state broadcast receiver), location
 * permission must be held (with a rationale dialog), and on Android M and later location services
 * must be enabled. That chain resumes through onRequestPermissionsResult, onPositive and
 * onActivityResult. Connection outcomes arrive both as server responses and as GATT state changes
 * posted from a DfRobotTransport listener. The widget's name is set to the connected device
 * address and cleared on disconnect or error.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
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
import com.zenbefen.android.communication.transport.bluetooth.ble.gatt.GattCallback;
import com.zenbefen.android.communication.transport.ble.BluetoothTransport;
import com.zenbefen.android.communication.transport.ble.DfRobotTransport;
import com.zenbefen.android.communication.transport.ble.LightBlueBeanTransport;
import com.zenbefen.android.communication.transport.bluetooth.response.BluetoothErrorResponse;
import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothTransportType;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.pickers.BluetoothScanDialog;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.utils.BluetoothUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Serves as the scan dialog's device-select listener and the confirm dialog's positive listener,
 * so both dialog results come back to this activity.
 */
public final class BluetoothEditActivity extends AbstractEditActivity implements BluetoothScanDialog.DeviceSelectListener, ConfirmDialogFragment.PositiveListener {

    /**
     * Holds the connect, connecting and disconnect buttons as children; showButton switches among
     * them by view id, and the adapter-state handlers act only while child 0 is displayed.
     */
    private ViewFlipper flipper;
    private StyledOffsetButton connectButton, connectingButton, disconnectButton;

    private TextView errorText;
    /**
     * The widget being edited, set in onWidgetReceived; its name is set to the device address on a
     * successful connect and set to null on disconnect or error.
     */
    private Bluetooth bluetooth;
    /**
     * BLE transport for the current project, set in onServiceReady and set to null in onDestroy;
     * it stays null until the service is ready and a project exists.
     */
    private BluetoothTransport transport;
    private TextView connectedText;

    /**
     * Registered in onResume and unregistered in onPause, so adapter changes update the UI only
     * while the activity is in the foreground. A missing EXTRA_STATE defaults to STATE_OFF and
     * shows the off error, while STATE_TURNING_ON already counts as on.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                    showBluetoothOn();
                } else {
                    showBluetoothOffError();
                }
            }
        }
    };

    /**
     * Shared by the error text, connect button and disconnect button; any id other than the error
     * text or the disconnect button falls through to onConnectClick.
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
                onConnectClick();
            }
        }
    };
    /**
     * Set when the permission request comes back granted and read in onResume, which starts the
     * location check and scan and then clears it, so the scan waits until the activity resumes
     * after the system dialog.
     */
    private boolean permissionGranted = false;

    /**
     * Only the project id and the widget id go into the extras, under the keys projId and id.
     */
    public static Intent createIntent(Context context, int projectId, Bluetooth bluetooth) {
        Intent intent = new Intent(context, BluetoothEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", bluetooth.getId());
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSIONS: {
                // A single result must be granted; with two results (fine and coarse, as both
                // request sites ask) both must be granted. Any other length, such as the empty
                // array of an interrupted request, leaves the flag false.
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    }
                }

                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null adapter means the device has no Bluetooth; the adapter counts as on only when
        // enabled and in STATE_ON or STATE_TURNING_ON.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ||
                (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON &&
                        bluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
            showBluetoothOffError();
        } else {
            showBluetoothOn();
        }

        registerReceiver(stateReceiver, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED));

        // The flag is cleared after use so a later resume does not open the scan again.
        if (permissionGranted) {
            checkLocationAndScan();
            permissionGranted = false;
        }

        // Reattaches the GATT listener removed in onPause; only DfRobotTransport takes listeners
        // here, and on an early resume transport may still be null, in which case onServiceReady
        // adds it.
        if (transport != null && transport instanceof DfRobotTransport) {
            ((DfRobotTransport) transport).addListener(transportListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
        // Detaches the listener so GATT state changes are not handled while paused.
        if (transport != null && transport instanceof DfRobotTransport) {
            ((DfRobotTransport) transport).removeListener(transportListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        transport = null;
    }

    /**
     * Receives the runnables posted by transportListener; onCreate replaces it with a new
     * instance.
     */
    private com.lorrarix.poster.TaskScheduler handler = new com.lorrarix.poster.TaskScheduler();

    /**
     * Only state changes are acted on; data, write and characteristic callbacks are ignored. Each
     * status is posted through handler and then mapped by onConnectionStatus.
     */
    private final GattCallback transportListener = new GattCallback() {
        @Override
        public void onDataReceived(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onWriteComplete(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onStateChanged(int status) {
            // Status updates arrive off the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothEditActivity.this.onConnectionStatus(status);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new com.lorrarix.poster.TaskScheduler();
    }

    /**
     * Builds the connected message with the device name shown as "#" plus the name, uppercased
     * when the user-name style asks for it. The whole view gets the connected style, and only the
     * name span is restyled with the user-name colour, size and font.
     */
    private void setConnectedText(String deviceName) {
        final AppTheme appTheme = getAppTheme();

        TextStyle userNameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTextStyle(connectedText, appTheme, connectedStyle);

        String name;
        if (userNameStyle.isUppercase()) {
            name = "#" + deviceName.toUpperCase();
        } else {
            name = "#" + deviceName;
        }

        String text = getString(R.string.prompt_twitter_connected, name);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Locates the name inside the formatted text to span it; if the text were "Connected to
        // #LAMP", startName would be 13 and endName 18.
        int startName = text.indexOf(name);
        int endName = startName + name.length();
        style.setSpan(new ForegroundColorSpan(appTheme.parseColor(userNameStyle)), startName, endName, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The size span is a ratio of the two styles: user-name size 18 over connected size 12
        // gives 1.5, so the name renders at 1.5 times the view's text size. The 1f keeps this a
        // float division, where ints would give 1. Equal sizes add no span.
        if (connectedStyle.getSize() != userNameStyle.getSize()) {
            style.setSpan(new RelativeSizeSpan(userNameStyle.getSize() * 1f / connectedStyle.getSize()),
                    startName, endName, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // A font span is added only when the user-name style names a font that differs from the
        // connected style's font.
        if (userNameStyle.getFontName() != null && !TextUtils.equals(connectedStyle.getFontName(), userNameStyle.getFontName())) {
            final Typeface font = ThemeManager.getInstance().getTypeface(this, userNameStyle.getFont(appTheme));
            style.setSpan(new CalligraphyTypefaceSpan(font), startName, endName, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(style);
    }

    /**
     * Does nothing until both a transport and a stored device name exist. Then the transport's
     * current device decides between the connect and disconnect buttons, and a present device also
     * fills the connected text.
     */
    private void refreshConnection() {
        if (transport != null && !TextUtils.isEmpty(bluetooth.getName())) {
            BluetoothDevice device = transport.getBluetoothDevice();
            if (device == null) {
                showButton(R.id.bluetooth_connect, true);
            } else {
                showButton(R.id.bluetooth_disconnect, true);
                setConnectedText(BluetoothUtils.getDeviceName(device));
            }
        }
    }

    private void showButton(int id, boolean enabled) {
        // The view is looked up inside the flipper and shown by its child index; enabled is
        // applied to the flipper itself, not to that child.
        flipper.setDisplayedChild(flipper.indexOfChild(flipper.findViewById(id)));
        flipper.setEnabled(enabled);
    }

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 100;
    private static final int REQUEST_LOCATION = 200;

    /**
     * Dialog keys given to ConfirmDialogFragment and passed back to onPositive to tell the two
     * confirm dialogs apart; PERMISSION_REQ is also the fragment tag.
     */
    private static final String LOCATION_REQ = "ble_loc";
    private static final String PERMISSION_REQ = "ble_loc_perm";

    /**
     * Removes any earlier copy of the rationale dialog in the same transaction that shows the new
     * one, so repeated taps leave a single dialog.
     */
    private void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(PERMISSION_REQ);
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newDialogWithPositiveText(PERMISSION_REQ,
                getString(R.string.prompt_ble_location_permission), R.string.action_grant_permission);
        dialogFragment.show(ft, PERMISSION_REQ);
    }

    private void checkLocationAndScan() {
        // Location services gate scanning only on API 23 (M) and later; older versions open the
        // scan straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLocationEnabled()) {
                showScanDialog();
            } else {
                showLocationDialog();
            }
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
        // Scans in BLE_LIGHTBLUEBIN mode when the project has a LightBlueBean, otherwise in
        // BLE_RAW mode, including when project is null.
        BluetoothTransportType transportType = BluetoothTransportType.BLE_RAW;
        if (project != null && LightBlueBeanTransport.hasLightBlueBean(project)) {
            transportType = BluetoothTransportType.BLE_LIGHTBLUEBIN;
        }
        BluetoothScanDialog dialogFragment = BluetoothScanDialog.newInstance(transportType);
        dialogFragment.show(ft, "bluetooth_scan");
    }

    /**
     * Its positive button is handled in onPositive, which opens location settings and comes back
     * through onActivityResult.
     */
    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("location");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newDialogWithMessage(LOCATION_REQ,
                getString(R.string.alert_ble_enable_location_message));
        dialog.show(ft, "location");
    }

    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as location enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void openBluetoothSettings() {
        // Bluetooth settings open only when the tag marks the adapter-off error; connect errors
        // set the tag to null, so tapping them does nothing.
        Integer integer = (Integer) errorText.getTag();
        if (integer != null && integer == R.string.error_bluetooth_off) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    public void onConnectClick() {
        // A visible error with a non-null tag blocks scanning, and only showBluetoothOffError sets
        // such a tag.
        if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
            return;
        }

        // Each flag is true when that permission is missing. The request path runs only when both
        // are missing, so holding either one is enough to go on to the location check.
        boolean fineLocation = ContextCompat.checkSelfPermission(BluetoothEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(BluetoothEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;

        if (fineLocation && coarseLocation) {
            // When the system asks for a rationale, the app's dialog explains first and its
            // positive button makes the request in onPositive; otherwise the request is made
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION },
                        REQUEST_LOCATION_PERMISSIONS);
            }
        } else {
            checkLocationAndScan();
        }
    }

    /**
     * Also clears the stored device name, so the widget no longer records a device and a later
     * load shows the connect button.
     */
    private void disconnect() {
        transport.disconnect();
        bluetooth.setName(null);

        showButton(R.id.bluetooth_connect, true);
    }

    private void showBluetoothOffError() {
        // Changes the UI only while child 0 is displayed, so an adapter change during connecting
        // or while connected leaves those buttons alone. The tag is later read by
        // openBluetoothSettings and onConnectClick.
        if (flipper.getDisplayedChild() == 0) {
            errorText.setText(R.string.error_bluetooth_off);
            showButton(R.id.bluetooth_connect, true);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTag(R.string.error_bluetooth_off);
        }
    }

    private void showBluetoothOn() {
        // Clears the adapter-off error and its tag, which lets onConnectClick proceed again; like
        // the off case it acts only while child 0 is shown.
        if (flipper.getDisplayedChild() == 0) {
            showButton(R.id.bluetooth_connect, true);
            errorText.setVisibility(View.GONE);
            errorText.setTag(null);
        }
    }

    // Maps transport connection status codes to the button and error states
    protected void onConnectionStatus(int status) {
        // Status 4 shows the connect error, clears the stored name and drops the link. Status 3
        // shows the connecting button. Status 7 shows the connect error but keeps the name. Any
        // other value changes nothing.
        if (status == 4) {
            showError(null);
            transport.disconnect();
        } else if (status == 3) {
            showConnecting();
        } else if (status == 7) {
            showConnectError();
        }
    }

    private void showConnecting() {
        // The flipper is disabled while the connecting button is shown.
        showButton(R.id.bluetooth_connecting, false);
    }

    /**
     * Unlike showError, this keeps the stored device name.
     */
    private void showConnectError() {
        errorText.setText(R.string.error_bluetooth_connect);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);

        showButton(R.id.bluetooth_connect, true);
    }

    private void showError(ServerResponse response) {
        // A null response or a disconnected code gives the generic connect message; any other code
        // is looked up for its own message and wrapped in the BLE error format.
        if (response == null || response.getCode() == ServerResponse.BLUETOOTH_DISCONNECTED) {
            errorText.setText(R.string.error_bluetooth_connect);
        } else {
            int resId = ServerResponse.getErrorMessageResourceId(response.getCode());
            errorText.setText(getString(R.string.format_ble_error, getString(resId)));
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);
        bluetooth.setName(null);

        showButton(R.id.bluetooth_connect, true);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Drops any current link first, then selects the new device by address for this project
        // and the widget's target id. The result arrives later through onServerResponse or the
        // GATT listener.
        if (transport.getBluetoothDevice() != null) {
            transport.disconnect();
        }

        transport.selectDevice(project, device.getAddress(), bluetooth.getTargetId());
        showConnecting();
    }

    @Override
    protected void onServiceReady(CommunicationService.ServiceBinder serviceBinder) {
        // Without a project no transport is fetched, so transport stays null and refreshConnection
        // is not run.
        if (project != null) {
            transport = serviceBinder.getBleTransport(project);
            if (transport instanceof DfRobotTransport) {
                ((DfRobotTransport) transport).addListener(transportListener);
            }
            refreshConnection();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // A BluetoothErrorResponse carries a connect outcome: OK with a device stores its address
        // as the widget name and shows the disconnected-capable state, while OK without a device
        // is handled as a failure.
        if (response instanceof BluetoothErrorResponse) {
            if (response.getCode() == ServerResponse.OK) {
                BluetoothDevice bluetoothDevice = transport.getBluetoothDevice();
                if (bluetoothDevice != null) {
                    bluetooth.setName(bluetoothDevice.getAddress());
                    showButton(R.id.button_bluetooth_disconnect, true);
                    setConnectedText(BluetoothUtils.getDeviceName(bluetoothDevice));
                    errorText.setVisibility(View.GONE);
                } else {
                    showError(null);
                }
            } else {
                showError(response);
            }
        } else if (!response.isSuccess() && response.getMessageId() == -200) {
            // Failures that mean the device link can no longer be used
            short code = response.getCode();
            if (code == ServerResponse.BLUETOOTH_DISCONNECTED || code == ServerResponse.BLUETOOTH_NOT_ALLOWED
                    || code == ServerResponse.BLUETOOTH_NOT_PAIRED || code == ServerResponse.DEVICE_WENT_OFFLINE) {
                showError(null);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_bluetooth;
    }

    @Override
    protected void bindViews() {
        // The connecting button gets no click listener, while the error text gets one for opening
        // Bluetooth settings.
        super.bindViews();

        flipper = (ViewFlipper) findViewById(R.id.bluetooth_buttons_flipper);

        connectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_connect);
        connectingButton = (StyledOffsetButton) findViewById(R.id.bluetooth_connecting);
        disconnectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_disconnect);

        connectButton.setOnClickListener(clickListener);
        disconnectButton.setOnClickListener(clickListener);

        connectedText = (TextView) findViewById(R.id.connected_text);
        errorText = (TextView) findViewById(R.id.text_error);
        errorText.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.block_title)).setText(R.string.prompt_title_bluetooth_device);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        final AppTheme appTheme = getAppTheme();
        ButtonStyle buttonStyle = appTheme.widgetSettings.button;

        // Connect and connecting share the secondary button style, and disconnect uses the
        // critical style.
        UiUtil.styleOffsetButton(connectButton, appTheme, buttonStyle.secondaryButton2);
        UiUtil.styleOffsetButton(connectingButton, appTheme, buttonStyle.secondaryButton2);
        UiUtil.styleOffsetButton(disconnectButton, appTheme, buttonStyle.criticalButton);
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    protected void onWidgetReceived(Widget widget) {
        super.onWidgetReceived(widget);
        bluetooth = (Bluetooth) getWidget();
        // An empty name shows the connect button directly; otherwise refreshConnection checks the
        // live transport, which does nothing if the service has not bound yet, and onServiceReady
        // refreshes later.
        if (TextUtils.isEmpty(bluetooth.getName())) {
            showButton(R.id.bluetooth_connect, true);
        } else {
            refreshConnection();
        }
    }

    @Override
    public void onPositive(String which) {
        // The key tells which confirm dialog was accepted: the location dialog opens location
        // settings for a result, and the permission dialog makes the same two-permission request
        // as onConnectClick.
        if (TextUtils.equals(which, LOCATION_REQ)) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION);
        } else if (TextUtils.equals(which, PERMISSION_REQ)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                    REQUEST_LOCATION_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the settings screen, the scan opens only if location is now on; otherwise nothing
        // happens until the user taps connect again.
        if (requestCode == REQUEST_LOCATION) {
            if (isLocationEnabled()) {
                showScanDialog();
            }
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH;
    }
}
