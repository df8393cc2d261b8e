/*
 * Drives the Wi-Fi side of provisioning a device. The phone joins an open access point whose SSID
 * contains hardwareSsid. It then sends the base network's SSID, the password, the device token and
 * the server host to the Wi-Fi gateway over HTTP, returns to the base network, and polls a server
 * until the hardware reports online. Subclasses supply the mode tests and the progress callbacks,
 * while this class owns the Wi-Fi and connectivity managers, a TaskScheduler of delayed Runnables
 * and two Retrofit calls. HTTP results are posted as events on the default EventBus, which reaches
 * eventSubscriber only between onResume and onPause; onPause also cancels pending work, and
 * onResume re-arms the supplicant check from lastConfigTime.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ProvisioningApi;
import com.zenbefen.android.communication.transport.http.ProvisioningClient;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.dialog.AlertMessageDialog;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.DeviceConnectedResponse;
import com.zenbefen.android.pickers.WifiSelectDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceWifiActivity extends BaseActivity
        implements WifiSelectDialog.WifiSelectListener, ConfirmDialogFragment.PositiveListener {

    /**
     * Identify the device in the app's project store; read from the launching Intent or from saved
     * state in onCreate, and compared with the ids in a DeviceConnectedResponse.
     */
    protected int projectId = -1;
    protected int deviceId = 0;
    protected String deviceName;
    /**
     * Taken from the matching Device in onCreate; with a null token checkHardwareOnline fails at
     * once, and the token is also sent in the config.
     */
    protected String token;

    protected WifiManager wifiManager;
    protected ConnectivityManager connectivityManager;

    /**
     * SSID sent to the device, stripped of quotes by unquote; onCreate makes it equal to baseSsid,
     * and connectToBaseNetwork falls back to it when baseSsid is null.
     */
    protected String wifiSsid;

    /**
     * Network the phone returns to after the config; matched with contains() against the current
     * SSID rather than by equality.
     */
    protected String baseSsid;
    /**
     * Only restored from saved state here, so subclasses must set it before the hardware network
     * or mode checks run; several of those call contains() on it, and onScanResults keeps
     * rescanning while it is null.
     */
    protected String hardwareSsid;
    protected String wifiPassword;

    protected boolean ready = false;
    /**
     * Makes provisionDevice ignore further calls while a config request is open; cleared when a
     * base-mode ProvisioningResponse arrives or when cancelPending cancels configCall.
     */
    protected boolean provisioningInProgress = false;
    /**
     * Counts non-ok config answers; the first one (count 1) resends the config, the second settles
     * the outcome.
     */
    protected int retryCount = 0;

    /**
     * Incremented by every checkHardwareOnline call; retryConfigRunnable stops after 30, and
     * handleWifiStateChange starts a check only while it is still 0.
     */
    protected int checkCount = 0;

    /**
     * Results gathered over several scans; onNotificationReceived adds only SSIDs not already in
     * it.
     */
    protected ArrayList<ScanResult> scanResults = new ArrayList<>();

    private ProvisioningApi provisioningApi;
    private Call<ConfigResponse> configCall;
    private Call<Boolean> onlineCall;
    /**
     * Schedules every Runnable below; cancelPending removes them all.
     */
    private TaskScheduler handler;
    /**
     * Time the config was accepted, or 0 when no supplicant check is pending; onResume uses it to
     * reschedule that check.
     */
    private long lastConfigTime = 0;

    /**
     * connectToBaseNetwork posts this again 10 s after each attempt, forming a loop that ends when
     * the phone is already connecting to the base SSID, when it fails for lack of an SSID, or when
     * cancelPending runs.
     */
    private final Runnable checkSsidRunnable = new Runnable() {
        @Override
        public void run() {
            connectToBaseNetwork();
        }
    };

    /**
     * Posted 20 s after the hardware network is enabled. It polls each second while connection
     * info or its SSID is missing, then reports the hardware connected or a failure.
     * handleWifiStateChange and provisionIfConnected remove it when the connection shows up
     * earlier.
     */
    private final Runnable waitForWifiRunnable = new Runnable() {
        @Override
        public void run() {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                handler.postDelayed(waitForWifiRunnable, 1000);
                return;
            }

            String newSsid = wifiInfo.getSSID();
            if (newSsid == null) {
                handler.postDelayed(waitForWifiRunnable, 1000);
                return;
            }

            if (newSsid.contains(hardwareSsid)) {
                onHardwareConnected();
            } else {
                onFailure();
            }
        }
    };

    /**
     * Receives the events posted from the Retrofit callbacks on the main thread; it is registered
     * only while resumed, so an event posted while paused reaches no handler here.
     */
    private final Object eventSubscriber = new Object() {

        // Acts only in base mode. Status "ok" succeeds; any other status resends once (retryCount
        // 0 to 1, still below 2), and provisioningInProgress is cleared first so provisionDevice
        // does not skip that resend. On the second non-ok answer "error" fails, while null
        // (request failed) or "unknown" (empty body) is handled like success. Success records
        // lastConfigTime and arms the supplicant check for 60 s later.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onConfigResponse(ProvisioningResponse provisioningResponse) {
            if (isBaseMode()) {
                provisioningInProgress = false;

                if ("ok".equals(provisioningResponse.status)) {
                    onConfigSuccess();
                    lastConfigTime = System.currentTimeMillis();
                    handler.postDelayed(checkSupplicantRunnable, 60000);
                } else {
                    retryCount++;

                    if (retryCount < 2) {
                        provisionDevice(wifiPassword);
                    } else if ("error".equals(provisioningResponse.status)) {
                        onFailure();
                    } else {
                        onConfigSuccess();
                        lastConfigTime = System.currentTimeMillis();
                        handler.postDelayed(checkSupplicantRunnable, 60000);
                    }
                }
            }
        }

        // True finishes the flow; false, which also covers an empty body or a failed request,
        // leads to another check only in provisioning mode.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onHardwareOnlineResponse(HardwareOnlineEvent onlineEvent) {
            if (onlineEvent.online) {
                onSuccess();
            } else {
                scheduleRetry();
            }
        }

    };

    /**
     * Runs 60 s after the config succeeded and polls each second until connection info and SSID
     * exist. It then requires the base SSID with a supplicant state in the connecting or connected
     * range before starting online checks, and fails otherwise. Clearing lastConfigTime keeps
     * onResume from posting it again.
     */
    private final Runnable checkSupplicantRunnable = new Runnable() {
        @Override
        public void run() {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                handler.postDelayed(checkSupplicantRunnable, 1000);
                return;
            }

            String newSsid = wifiInfo.getSSID();
            if (newSsid == null) {
                handler.postDelayed(checkSupplicantRunnable, 1000);
                return;
            }

            lastConfigTime = 0;
            if (newSsid.contains(baseSsid)) {
                if (isSupplicantConnecting(wifiInfo.getSupplicantState())) {
                    onBaseConnected();
                    checkHardwareOnline();
                } else {
                    onFailure();
                }
            } else {
                onFailure();
            }
        }
    };

    /**
     * Carries one online-check result from a Retrofit callback to eventSubscriber.
     */
    private final static class HardwareOnlineEvent {
        private final boolean online;

        HardwareOnlineEvent(boolean online) {
            this.online = online;
        }
    }

    /**
     * Posted 2 s after each negative online result; since every checkHardwareOnline call raises
     * checkCount, the 30th negative result ends in onFailure.
     */
    private final Runnable retryConfigRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkCount < 30) {
                checkHardwareOnline();
            } else {
                onFailure();
            }
        }
    };

    abstract protected void onBaseConnected();

    abstract protected void onConfigSuccess();

    abstract protected void onLocationEnabled();

    abstract protected void onHardwareConnected();

    abstract protected void onSuccess();

    abstract protected void onFailure();

    /**
     * handleWifiStateChange tests the modes in the order hardware, base, hardware-AP and acts on
     * the first one that is true; the other handlers test provisioning or base mode on their own.
     */
    abstract protected boolean isProvisioningMode();

    abstract protected boolean isHardwareMode();

    abstract protected boolean isHardwareApMode();

    abstract protected boolean isBaseMode();

    /**
     * Called when location perimission were granted.
     */
    protected void onPermissionGranted() {

    }

    @Override
    protected void showConnectProgress() {
    }

    /**
     * Stops every scheduled Runnable and cancels both HTTP calls; cancelling configCall also
     * clears provisioningInProgress so a later provisionDevice is not skipped. lastConfigTime is
     * kept, so onResume can re-arm the supplicant check.
     */
    protected void cancelPending() {
        handler.removeCallbacks(checkSupplicantRunnable);
        handler.removeCallbacks(waitForWifiRunnable);
        handler.removeCallbacks(checkSsidRunnable);
        handler.removeCallbacks(retryConfigRunnable);

        if (onlineCall != null) {
            onlineCall.cancel();
            onlineCall = null;
        }

        if (configCall != null) {
            configCall.cancel();
            configCall = null;
            provisioningInProgress = false;
        }
    }

    /**
     * Starts the reconnect loop only when baseSsid is known and the current SSID does not contain
     * it; returns quietly when connection info or the SSID is unavailable.
     */
    protected void checkBaseSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }
        String newSSid = wifiInfo.getSSID();
        if (newSSid == null) {
            return;
        }

        if (baseSsid != null && !newSSid.contains(baseSsid)) {
            connectToBaseNetwork();
        }
    }

    /**
     * Returns true on API 23+ when neither location permission is granted, after showing the
     * rationale dialog or requesting both with code 100; returns false when either is granted or
     * on older APIs, meaning a scan can go ahead.
     */
    protected boolean requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            // Both flags mean "not granted", so one granted permission is enough to skip the
            // request.
            if (coarse && fine) {
                // Should we show an explanation ?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an explanation to the user
                    showLocationPermissionDialog();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            100);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Resets scanRetryCount so onScanResults can issue up to five further scans after this one.
     */
    protected void startWifiScan() {
        if (!requestLocationPermissions()) {
            scanRetryCount = 0;
            wifiManager.startScan();
        }
    }

    /**
     * Steers the phone back to baseSsid. If the phone already reports that SSID with a connecting
     * supplicant it stops. Otherwise it disables each saved network whose SSID does not contain
     * baseSsid, enables a matching one with disableOthers set, and checks again in 10 s. A null
     * saved-network list only schedules the next attempt.
     */
    protected void connectToBaseNetwork() {
        // With neither SSID known there is nothing to return to, so the flow fails.
        if (baseSsid == null) {
            if (wifiSsid == null) {
                onFailure();
                return;
            } else {
                baseSsid = wifiSsid;
            }
        }

        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            handler.postDelayed(checkSsidRunnable, 10000);
            return;
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // TextUtils.equals compares exactly, so this early return applies only when baseSsid
            // carries the same quoting as getSSID().
            if (wifiInfo != null && TextUtils.equals(wifiInfo.getSSID(), baseSsid)) {
                SupplicantState state = wifiInfo.getSupplicantState();
                if (isSupplicantConnecting(state)) {
                    return;
                }
            }

            // When several saved networks match, the last one in the list is enabled.
            int networkId = -1;
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && config.SSID.contains(baseSsid)) {
                    networkId = config.networkId;
                } else {
                    wifiManager.disableNetwork(config.networkId);
                }
            }
            if (networkId != -1) {
                wifiManager.enableNetwork(networkId, true);
            }
        }

        handler.postDelayed(checkSsidRunnable, 10000);
    }

    /**
     * The SSID is wrapped in literal quotes as WifiConfiguration expects, e.g. Dev1 becomes "Dev1"
     * with the quote characters included. If no saved entry handles it, an open network
     * (KeyMgmt.NONE) is added, every other network is disabled, the new one is enabled, and
     * waitForWifiRunnable judges the outcome 20 s later.
     */
    protected void addHardwareNetwork() {
        final String ssid = String.format("\"%s\"", hardwareSsid);

        if (!connectSavedNetwork(ssid)) {
            final WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = ssid;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final int netid = wm.addNetwork(configuration);
            // addNetwork returns -1 when it refuses the entry; the saved-network path is tried
            // once more before failing.
            if (netid == -1) {
                if (!connectSavedNetwork(ssid)) {
                    onFailure();
                }
            } else {
                List<WifiConfiguration> configs = wm.getConfiguredNetworks();
                if (configs != null) {
                    for (WifiConfiguration config : configs) {
                        if (config.networkId != netid) {
                            wm.disableNetwork(config.networkId);
                        }
                    }
                }

                wm.enableNetwork(netid, true);
                handler.postDelayed(waitForWifiRunnable, 20000);
            }
        }
    }

    /**
     * Returns true when a saved entry with exactly this quoted SSID exists: if the phone is
     * already on it the config is sent right away, otherwise every other network is disabled and
     * the match enabled. Returns false when nothing matches or the list is null; the null case
     * also calls onFailure.
     */
    private boolean connectSavedNetwork(String ssid) {
        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            onFailure();
        } else {
            int collectedNetId = -1;
            boolean found = false;

            for (WifiConfiguration config : configs) {
                if (config.SSID != null && config.SSID.equals(ssid)) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo.getNetworkId() == config.networkId) {
                        provisionIfConnected();
                        return true;
                    } else {
                        found = true;
                    }
                }
            }

            if (found) {
                for (WifiConfiguration config : configs) {
                    if (!TextUtils.equals(config.SSID, ssid)) {
                        wifiManager.disableNetwork(config.networkId);
                    } else {
                        collectedNetId = config.networkId;
                    }
                }

                if (collectedNetId != -1) {
                    wifiManager.enableNetwork(collectedNetId, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the config only when the Wi-Fi NetworkInfo is connected, and on API 21+ only if
     * getAllNetworks also holds a Wi-Fi network. Once the connected test passes, the 20 s hardware
     * timeout is removed so it can no longer report a failure.
     */
    private void provisionIfConnected() {
        NetworkInfo mWifi = getWifiNetworkInfo();
        if (mWifi == null || !mWifi.isConnected()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Network wifiNetwork = null;
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    wifiNetwork = network;
                    break;
                }
            }

            if (wifiNetwork != null) {
                provisionDevice(wifiPassword);
            }
        } else {
            provisionDevice(wifiPassword);
        }
        handler.removeCallbacks(waitForWifiRunnable);
    }

    /**
     * Any earlier check is cancelled so only one answer is pending. The server's Boolean, with a
     * missing body read as false, comes back as a HardwareOnlineEvent. checkCount rises before the
     * token test, so every attempt counts toward the limit of 30.
     */
    protected void checkHardwareOnline() {
        checkCount++;

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();

        if (token == null) {
            onFailure();
        } else {
            if (provisioningApi == null) {
                provisioningApi = ProvisioningApi.create(app);
            }
            if (onlineCall != null) {
                onlineCall.cancel();
            }
            onlineCall = provisioningApi.isHardwareConnected(token);
            onlineCall.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    Boolean onlineResponse = response.body();
                    EventBus.getDefault().post(new HardwareOnlineEvent(onlineResponse == null ? false : onlineResponse));
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable th) {
                    EventBus.getDefault().post(new HardwareOnlineEvent(false));
                }
            });
        }
    }

    /**
     * Picks up where the flow stands: already on the device's access point with Wi-Fi available,
     * it sends the config; on any other network or with no connection info, it joins the access
     * point.
     */
    protected void continueProvisioning() {
        NetworkInfo mWifi = getWifiNetworkInfo();

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String newSsid = wifiInfo.getSSID();
            if (newSsid != null && newSsid.contains(hardwareSsid)) {
                if (mWifi != null && mWifi.isAvailable()) {
                    provisionIfConnected();
                }
            } else {
                addHardwareNetwork();
            }
        } else {
            addHardwareNetwork();
        }
    }

    /**
     * Adds the scan-results, network-state and supplicant actions; onNotificationReceived handles
     * scan results separately and treats every other intent as a Wi-Fi state change.
     */
    @Override
    protected void configureReceiverFilter(IntentFilter filter) {
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    }

    /**
     * For message id -100 the response code goes through isRetryableError: in base mode without a
     * token a true result fails the flow, and in provisioning mode it asks CommunicationService to
     * reconnect. In provisioning mode a DeviceConnectedResponse for this project and device
     * settles the outcome, and action id 24 starts an online check.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        byte actionId = response.getActionId();

        if (response.getMessageId() == -100) {
            if (isBaseMode()) {
                if (token == null) {
                    if (isRetryableError(response.getCode())) {
                        onFailure();
                    }
                }
            } else if (isProvisioningMode()) {
                if (isRetryableError(response.getCode())) {
                    Intent intent = new Intent(DeviceWifiActivity.this, CommunicationService.class);
                    intent.setAction("com.zenbefen.android.service.RECONNECT");
                    startService(intent);
                }
            }
        } else if (response instanceof DeviceConnectedResponse) {
            if (isProvisioningMode()) {
                DeviceConnectedResponse deviceConnectedResponse = (DeviceConnectedResponse) response;
                if (deviceConnectedResponse.getProjectId() == projectId && deviceConnectedResponse.getDeviceId() == deviceId) {
                    if (response.isSuccess()) {
                        onSuccess();
                    } else {
                        onFailure();
                    }
                }
            }
        } else if (actionId == 24) {
            if (isProvisioningMode()) {
                checkHardwareOnline();
            }
        }
    }

    /**
     * "loc" opens the location settings with request 200, read back in onActivityResult;
     * "ble_loc_perm" requests both location permissions with request 100, handled in
     * onRequestPermissionsResult.
     */
    @Override
    public void onPositive(String tag) {
        if (TextUtils.equals(tag, "loc")) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    100);
        }
    }

    /**
     * Removes every double quote, not just an outer pair, so "Home" with its quotes becomes Home.
     */
    protected static String unquote(String s) {
        return s.replace("\"", "");
    }

    /**
     * Reads the int lowest byte first, which puts the first octet in the low byte: 0x0101A8C0
     * gives 192.168.1.1. Locale.ENGLISH keeps the digits ASCII.
     */
    protected static String ipToString(int ipAddr) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (ipAddr & 0xff), (ipAddr >> 8 & 0xff), (ipAddr >> 16 & 0xff), (ipAddr >> 24 & 0xff));
    }

    /**
     * True for every code except closed, connect timeout and no internet.
     */
    protected static boolean isRetryableError(int errorCode) {
        return !(errorCode == ServerResponse.SERVER_CLOSED
                || errorCode == ServerResponse.SERVER_CONNECT_TIMEOUT
                || errorCode == ServerResponse.INTERNET_NOT_AVAILABLE);
    }

    /**
     * True from association through a completed handshake; disconnected, disabled and every other
     * state, such as scanning, give false.
     */
    public static boolean isSupplicantConnecting(SupplicantState supplicantState) {
        boolean isSupplicantConnecting;
        switch (supplicantState) {
            case ASSOCIATED:
            case ASSOCIATING:
            case COMPLETED:
            case AUTHENTICATING:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                isSupplicantConnecting = true;
                break;
            case INTERFACE_DISABLED:
            case DISCONNECTED:
            default:
                isSupplicantConnecting = false;
        }
        return isSupplicantConnecting;
    }

    /**
     * Shows the permission dialog or, on API 23+ with location off, the location dialog, and
     * returns. Otherwise it lists a copy of scanResults, so later scans do not change the open
     * dialog, after removing any dialog tagged scan_results; the flag picks the action label.
     */
    protected void showScanResults(String title, boolean selectedNetworkName) {
        if (requestLocationPermissions()) {
            showLocationPermissionDialog();
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (!isLocationEnabled()) {
                showLocationDialog();
                return;
            }
        }

        ArrayList<ScanResult> scanResultsLocal = new ArrayList<>(scanResults);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("scan_results");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        WifiSelectDialog.newInstance(scanResultsLocal, title, selectedNetworkName ? AppResources.StringIds.action_choose_device : AppResources.StringIds.action_choose_device_network).show(fragmentTransaction, "scan_results");
    }

    /**
     * While hardwareSsid is unknown, each batch triggers another scan until the counter reaches 5,
     * i.e. at most five rescans per reset.
     */
    protected void onScanResults(ArrayList<ScanResult> scanResults) {
        this.scanResults.addAll(scanResults);

        if (hardwareSsid == null) {
            if (scanRetryCount < 5) {
                wifiManager.startScan();
            }

            scanRetryCount++;
        }
    }

    /**
     * Reset to 0 by startWifiScan and after a location permission is granted.
     */
    private int scanRetryCount = 0;

    @Override
    protected void onNotificationReceived(Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // On API 23+ with neither location permission, scan results are ignored.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                if (coarse && fine) {
                    return;
                }
            }

            final List<ScanResult> scanResults = wifiManager.getScanResults();

            // drop networks that are already known
            for (ScanResult skip : this.scanResults) {
                Iterator<ScanResult> iterator = scanResults.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().SSID.equals(skip.SSID)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            onScanResults(new ArrayList<>(scanResults));
        } else {
            handleWifiStateChange();
        }
    }

    /**
     * Replaces any open message dialog in the same transaction, so at most one is shown under this
     * tag.
     */
    protected void showMessage(String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("message_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        AlertMessageDialog dialog = AlertMessageDialog.newInstance(message);
        dialog.show(ft, "message_dialog");
    }

    private void showLocationDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("loc");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment.newDialogWithMessage("loc",
                getString(AppResources.StringIds.alert_wifi_location_enable)).show(ft, "loc");
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void showLocationPermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newDialogWithPositiveText("ble_loc_perm",
                getString(AppResources.StringIds.prompt_wifi_location_permission),
                AppResources.StringIds.action_grant_permission);
        dialog.show(ft, "ble_loc_perm");
    }

    /**
     * In hardware mode, once connected to the hardware SSID, it removes the 20 s timeout and
     * reports the connection. In base mode with a token, on the hardware SSID with the network
     * available, it sends the config. In hardware-AP mode, back on the connected base SSID, it
     * cancels the supplicant check, clears lastConfigTime and starts an online check only if none
     * has run yet.
     */
    private void handleWifiStateChange() {
        final NetworkInfo networkInfo = getWifiNetworkInfo();
        if (networkInfo == null) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        final String newSSid = wifiInfo.getSSID();
        if (newSSid == null) {
            return;
        }

        if (isHardwareMode()) {
            if (newSSid.contains(hardwareSsid) || newSSid.equals(hardwareSsid)) {
                if (networkInfo.isConnected()) {
                    handler.removeCallbacks(waitForWifiRunnable);
                    onHardwareConnected();
                }
            }
        } else if (isBaseMode()) {
            if (token != null && (newSSid.contains(hardwareSsid) || newSSid.equals(hardwareSsid))) {
                if (networkInfo.isAvailable()) {
                    provisionIfConnected();
                }
            }
        } else if (isHardwareApMode()) {
            if (newSSid.contains(baseSsid) || newSSid.equals(baseSsid)) {
                if (networkInfo.isConnected()) {
                    handler.removeCallbacks(checkSupplicantRunnable);
                    lastConfigTime = 0;
                    onBaseConnected();
                    if (checkCount == 0) {
                        checkHardwareOnline();
                    }
                }
            }
        }
    }

    /**
     * On API 21+ returns the info of the first network that getAllNetworks reports as TYPE_WIFI;
     * older versions use the deprecated lookup by type. Null when no Wi-Fi network is found.
     */
    @SuppressWarnings("deprecation")
    private NetworkInfo getWifiNetworkInfo() {
        NetworkInfo mWifi = null;
        if (Build.VERSION.SDK_INT >= 21) {
            Network wifiNetwork = null;
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    wifiNetwork = network;
                    break;
                }
            }
            if (wifiNetwork != null) {
                mWifi = connectivityManager.getNetworkInfo(wifiNetwork);
            }
        } else {
            mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return mWifi;
    }

    /**
     * Sends the unquoted wifiSsid, the password, the token and the app's server host to the
     * gateway of the current Wi-Fi. The in-progress flag turns repeated triggers into no-ops until
     * an answer arrives or the call is cancelled. The response code and status ("unknown" for an
     * empty body, null on a transport failure) reach onConfigResponse through EventBus.
     */
    protected void provisionDevice(String password) {
        if (provisioningInProgress) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Network wifiNetwork = null;
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    wifiNetwork = network;
                    break;
                }
            }

            if (wifiNetwork == null) {
                onFailure();
            }
        }

        provisioningInProgress = true;
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        ProvisioningClient provisioningClient = ProvisioningClient.create(app, getGatewayIp());

        ServerHolder serverHolder = app.userStore.getServerHolder();
        configCall = provisioningClient.sendConfig(unquote(wifiSsid), password, token, serverHolder.host);
        configCall.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                ConfigResponse configResponse = response.body();
                String status = configResponse == null ? "unknown" : configResponse.status;
                EventBus.getDefault().post(new ProvisioningResponse(response.code(), status));
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable th) {
                EventBus.getDefault().post(new ProvisioningResponse(-1, null));
            }
        });
    }

    private String getGatewayIp() {
        return ipToString(wifiManager.getDhcpInfo().gateway);
    }

    /**
     * code is the HTTP status, or -1 when the request failed; onConfigResponse reads only status.
     */
    private final static class ProvisioningResponse {
        final int code;
        final String status;

        ProvisioningResponse(int code, String status) {
            this.code = code;
            this.status = status;
        }

        @Override
        public String toString() {
            return "ProvisioningResponse{" +
                    "code=" + code +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    /**
     * Request 200 returns from the location settings opened by onPositive; the subclass is told
     * only if a provider is now on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (isLocationEnabled()) {
                onLocationEnabled();
            }
        }
    }

    /**
     * Restores the ids and SSIDs from saved state, or reads the ids from the launching Intent,
     * then looks up the device's token and name. Without a saved base SSID, the current
     * connection's SSID, quoted as getSSID returns it, becomes the base network, and wifiSsid
     * always ends up equal to baseSsid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before anything posts a Runnable, since every scheduling call goes through
        // it.
        handler = new TaskScheduler();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
            deviceId = savedInstanceState.getInt("deviceId", -1);
            baseSsid = savedInstanceState.getString("baseSsid");
            hardwareSsid = savedInstanceState.getString("hardwareSsid");
            wifiSsid = savedInstanceState.getString("wifiSsid");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                projectId = intent.getIntExtra("projectId", -1);
                deviceId = intent.getIntExtra("deviceId", 0);
            }
        }

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        Project project = app.getProject(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            Device device = project.getDevice(deviceId);
            token = device.getToken();
            deviceName = device.getName();
        }

        if (baseSsid == null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                baseSsid = wifiInfo.getSSID();
            }
        }
        wifiSsid = baseSsid;
    }

    /**
     * Unregistering means an HTTP result arriving while paused reaches no handler; cancelPending
     * stops the timers but keeps lastConfigTime for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(eventSubscriber);
        cancelPending();
    }

    /**
     * Request 100 counts as granted if either location permission was; the scan restarts with a
     * fresh rescan budget and the subclass hook runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    scanRetryCount = 0;
                    wifiManager.startScan();
                    onPermissionGranted();
                }

                break;
            }
        }
    }

    /**
     * Registers the subscriber only once, then re-arms a pending supplicant check for its original
     * due time: config accepted 45 s ago gives a 15 s delay, and an overdue check runs at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(eventSubscriber)) {
            eventBus.register(eventSubscriber);
        }

        if (lastConfigTime > 0) {
            // the supplicant check is due one minute after the config was sent
            long timeLeft = (lastConfigTime + 60000) - System.currentTimeMillis();
            if (timeLeft < 0) {
                handler.post(checkSupplicantRunnable);
            } else {
                handler.postDelayed(checkSupplicantRunnable, timeLeft);
            }
        }
    }

    /**
     * Only provisioning mode keeps polling; in other modes a false online result ends the polling
     * without calling onFailure.
     */
    private void scheduleRetry() {
        if (isProvisioningMode()) {
            handler.postDelayed(retryConfigRunnable, 2000);
        }
    }

    /**
     * Saves what onCreate restores; the token and name are looked up again from the ids, while
     * counters, timers and lastConfigTime are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putString("baseSsid", baseSsid);
        outState.putString("hardwareSsid", hardwareSsid);
        outState.putString("wifiSsid", wifiSsid);
    }

}
