/*
 * Helpers that gate location features. They check whether Google Play services is present, whether
 * either location permission is held and whether the device location setting is on, and they
 * return the newest cached fix from the GPS and network providers. getLastKnownLocation checks the
 * permission itself and returns null without it; the other checks are independent and can be
 * called in any order. checkPlayServices is the only one with a side effect: a one-time flag
 * stored in the application's UI preferences.
 */
package com.zenbefen.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenBaseApp;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtils {

    public static Intent getLocationSettingsIntent() {
        return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        ZenbefenBaseApp app = (ZenbefenBaseApp) activity.getApplication();
        // A result of 0 means success; any other code means services are unusable. The flag is
        // saved before the dialog shows, so the dialog appears only once, but false comes back on
        // every call.
        if (result != 0) {
            boolean locAlert = app.uiPrefs.getBoolean("locAlert", false);
            if (!locAlert) {
                app.uiPrefs.edit().putBoolean("locAlert", true).apply();
                googleAPI.showErrorDialogFragment(activity, result, 100);
            }
            return false;
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough, so a caller may get only a coarse fix.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        if (!hasLocationPermission(context)) {
            return null;
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Both providers are queried. The fix with the later timestamp wins, a tie goes to
            // network, and null comes back only when both are null.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //comparing GPS and Network data
            if (location != null) {
                if (locationNetwork == null) {
                    locationNetwork = location;
                } else {
                    //here we compare latest value of GPS and Network
                    if (location.getTime() > locationNetwork.getTime())
                        locationNetwork = location;
                }
            }

            return locationNetwork;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any mode other than off counts as enabled. A missing setting counts as disabled.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat this setting lists the enabled providers; empty or null means none.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}
