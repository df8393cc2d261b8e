/*
 * Adapts the shared provisioning screen for this app by supplying its strings, accent colour and
 * exit behaviour. When a Wi-Fi scan arrives, every network whose SSID contains the configured
 * device SSID text is passed to connectSavedNetwork, and then the base class handles the results.
 * Both exit methods check how the screen was launched. If it came from the PROVISIONING action,
 * the app's start intent is opened. Otherwise projectId and deviceId are returned as the activity
 * result. Both paths finish the activity.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.export.activity.ProvisioningActivity;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;

public class WiFiProvisioningActivity extends ProvisioningActivity {

    /**
     * Left empty, so this subclass adds nothing on restore.
     */
    @Override
    protected void onRestoreState(Bundle state) {
    }

    @Override
    protected void onScanResults(ArrayList<ScanResult> scanResults) {
        String deviceName = getDeviceName();
        // The match is a case-sensitive substring test. Each matching result triggers its own
        // connectSavedNetwork call, so two matching SSIDs mean two calls.
        for (ScanResult sr : scanResults) {
            if (sr.SSID.contains(deviceName)) {
                connectSavedNetwork(sr.SSID);
            }
        }

        // The base handling runs only after the matching loop.
        super.onScanResults(scanResults);
    }

    @Override
    protected String showLocationPermissionDialog() {
        return getString(R.string.contact_email);
    }

    @Override
    protected String showLocationDialog() {
        return getString(R.string.product_name);
    }

    @Override
    protected String getDeviceName() {
        return getString(R.string.device_ssid);
    }

    @Override
    protected int getAccentColor() {
        AppTheme appTheme = getAppTheme();
        // The accent colour comes from the export style's icon colour, parsed by the theme.
        return appTheme.parseColor(appTheme.export.getIconColor());
    }

    @Override
    protected void isLocationEnabled() {
        Intent intent = getIntent();
        // A null intent or any other action falls through to the result path.
        if (intent != null && TextUtils.equals(intent.getAction(), "cc.zenbefen.appexport.PROVISIONING")) {
            startActivity(((ZenbefenBaseApp) getApplication()).getStartIntent());
        } else {
            intent = new Intent();
            // projectId and deviceId are fields inherited from ProvisioningActivity.
            intent.putExtra("projectId", projectId);
            intent.putExtra("deviceId", deviceId);
            // This path returns result code 0, while setResultAndFinish returns -1 with the same extras.
            setResult(0, intent);

        }
        finish();
    }

    @Override
    protected void setResultAndFinish() {
        Intent intent = getIntent();
        if (intent != null && TextUtils.equals(intent.getAction(), "cc.zenbefen.appexport.PROVISIONING")) {
            startActivity(((ZenbefenBaseApp) getApplication()).getStartIntent());
        } else {
            intent = new Intent();
            intent.putExtra("projectId", projectId);
            intent.putExtra("deviceId", deviceId);
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
        }
        finish();
    }
}
