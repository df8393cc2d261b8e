/*
 * Gathers facts about the device: a persistent device identifier, checks for Bluetooth, Bluetooth
 * LE, WebView and the network, and a short vibration. getDeviceId keeps its result in a private
 * preferences file, and on first use it falls back from the Android ID to the advertising ID to a
 * random UUID. The other methods keep no state. They read system services or the package manager
 * on each call, and permissions are checked before Bluetooth or the vibrator is touched.
 */
package com.zenbefen.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

@SuppressWarnings("unused")
public class DeviceUtils {

    /**
     * Returns the stored id when one exists. Otherwise it tries each source in turn and stores the
     * first non-empty result, so later calls return the same value even if the sources change.
     * Mode 0 keeps the file private to the app, and commit writes synchronously, so the id is on
     * disk before it is returned.
     */
    @SuppressLint("ApplySharedPref")
    public static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("device.xml", 0);
        String deviceId = pref.getString("deviceId", null);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getAdvertisingId(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }
            }
            pref.edit()
                    .putString("deviceId", deviceId)
                    .commit();
        }
        return deviceId;
    }

    /**
     * ON and TURNING_ON both count as active; TURNING_OFF and OFF do not.
     */
    @SuppressLint("MissingPermission")
    private static boolean isBluetoothActive(BluetoothAdapter bluetoothAdapter) {
        return bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
                || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }

    /**
     * True only if the address is non-empty, the BLUETOOTH permission is granted, a default
     * adapter exists, the adapter is enabled and active, and getRemoteDevice returns an object for
     * the address; if any step fails, the result stays false.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static boolean isBluetoothDeviceAvailable(Context context, String deviceAddress) {
        boolean available = false;

        if ((!TextUtils.isEmpty(deviceAddress)) && hasBluetoothPermission(context)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isBluetoothActive(bluetoothAdapter)) {
                if (bluetoothAdapter.getRemoteDevice(deviceAddress) != null) {
                    available = true;
                }
            }
        }

        return available;
    }

    public static boolean hasBluetoothPermission(Context context) {
        return hasPermission(context, Manifest.permission.BLUETOOTH);
    }

    private static boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(18)
    @SuppressWarnings("deprecation")
    public static boolean hasBluetoothLe(Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private static boolean hasSystemFeature(Context context, String name) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(name);
    }

    public static boolean hasWebView(Context context) {
        // Below API level 20, WebView is assumed to be present and the feature flag is not
        // checked.
        if (Build.VERSION.SDK_INT >= 20) {
            return hasSystemFeature(context, PackageManager.FEATURE_WEBVIEW);
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Starts as true, so a missing ConnectivityManager reports the network as available;
        // otherwise the result is true only when an active network exists and is connected or
        // connecting.
        boolean result = true;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static void vibrate(Context context) {
        // Plays one 500 ms vibration, using VibrationEffect at default amplitude from API 26 and
        // the duration overload below that; it does nothing without the VIBRATE permission or a
        // vibrator service.
        if (hasPermission(context, Manifest.permission.VIBRATE)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }
            }
        }
    }

    /**
     * The one listed literal value is treated as absent and turned into null, so getDeviceId moves
     * on to the next source; a null from the settings read passes through unchanged.
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("9774d56d682e549c".equals(id)) {
            return null;
        }
        return id;
    }

    /**
     * Any exception from the Play services lookup is swallowed and gives null, as does a null info
     * object, so getDeviceId falls back to a random UUID.
     */
    private static String getAdvertisingId(Context context) {
        String id = null;
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                id = adInfo.getId();
            }
        } catch (Exception ignored) {
        }
        return id;
    }

}
