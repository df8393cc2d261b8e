/*
 * Manages the map widget: its grid sizes, deep copies, a starting centre taken from the last known
 * device location, and a lifecycle handler that streams location updates. The handler first runs
 * the Maps initializer in onCreate and keeps its result for onStart, which shows a Play services
 * error dialog when that result is not success. Becoming active checks permissions, location
 * settings and Play services before it registers for balanced-power fused location updates. Those
 * updates go to GPSBroadcastReceiver through a PendingIntent, and the handler removes them again
 * on pause or deactivation. A permission grant that arrives later in onRequestPermissionsResult
 * runs the same check-then-request path.
 */
package com.zenbefen.android.communication.controls;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.utils.LocationUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class MapHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        // Editor footprint is eight by three cells, while getDisplaySize below reports a smaller
        // three-by-three size.
        return new Size(8, 3);
    }

    @Override
    public Size getDisplaySize() {
        return new Size(3, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // The cast assumes callers only pass Map widgets here; any other type fails with
        // ClassCastException.
        Map srcWidget = (Map) widget;
        Map newWidget = new Map();
        WidgetCopier.copySettings(srcWidget, newWidget);

        newWidget.isMyLocationSupported = srcWidget.isMyLocationSupported;
        newWidget.isPinToLatestPoint = srcWidget.isPinToLatestPoint;

        newWidget.lat = srcWidget.lat;
        newWidget.lon = srcWidget.lon;

        // Each Point is rebuilt through its copy constructor, so editing a point on the copy does
        // not touch the source's list.
        for (Point point : srcWidget.points) {
            newWidget.points.add(new Point(point));
        }

        return newWidget;
    }

    /**
     * Runs when a map is newly added to a project and centres it on the device's last known
     * position.
     */
    @Override
    public void onAppWidgetAdded(ZenbefenBaseApp app, Project project, Widget widget) {
        Map mapWidget = (Map) widget;

        android.location.Location location = LocationUtils.getLastKnownLocation(app.getBaseContext());

        // With no known fix, such as a fresh device or denied permission, the map falls back to
        // 0,0 rather than keeping earlier coordinates.
        if (location == null) {
            mapWidget.lat = 0f;
            mapWidget.lon = 0f;
        } else {
            // Latitude and longitude arrive as doubles and are narrowed to float to match the
            // widget's fields.
            mapWidget.lat = (float) location.getLatitude();
            mapWidget.lon = (float) location.getLongitude();
        }
    }

    @Override
    public com.zenbefen.android.communication.helpers.WidgetHelper.WidgetHandler createHandler() {
        return new WidgetHandler() {

            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
                // The initializer's status code is stored for onStart, because the error dialog
                // needs the host activity rather than just a context.
                playServicesResult = MapsInitializer.initialize(context);
            }

            @Override
            public void onStart(Context context) {
                // The dialog appears only when initialization did not return SUCCESS and
                // errorDialogShown is still false; 100 is the request code handed to the dialog
                // fragment.
                if (!errorDialogShown && playServicesResult != ConnectionResult.SUCCESS) {
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(host.getActivity(), playServicesResult, 100);
                }
            }

            @Override
            public void onPause(Context context) {
                // Stops updates by passing a PendingIntent equal to the one used to register them;
                // see getLocationPendingIntent for why a freshly built one matches.
                FusedLocationProviderClient providerClient = LocationServices.getFusedLocationProviderClient(host.getActivity());
                providerClient.removeLocationUpdates(getLocationPendingIntent(context));
            }

            @Override
            public void onSaveState(Bundle bundle) {
            }

            @Override
            public void setActive(boolean visible) {
                // The base class records the active state first; the branch then starts updates
                // when the widget becomes visible and removes them when it is hidden.
                super.setActive(visible);

                if (visible) {
                    // Updates are requested only after checkLocationPermission returns true; a
                    // false result leaves a prompt or permission request on screen instead.
                    if (checkLocationPermission()) {
                        requestLocationUpdates(host.getActivity());
                    }
                } else {
                    FusedLocationProviderClient providerClient = LocationServices.getFusedLocationProviderClient(host.getActivity());
                    providerClient.removeLocationUpdates(getLocationPendingIntent(host.getActivity()));
                }
            }

            @Override
            public void onStop() {
                // The MapView is looked up inside the dashboard layout and may be absent, for
                // example when the map is not laid out, hence the null check.
                DashboardLayout layout = host.getDashboardLayout();
                final MapView mapView = (MapView) layout.findViewById(R.id.mapview);

                if (mapView != null) {
                    mapView.onStop();
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // The request code is not checked; the branch depends only on how many results
                // came back. One result must not be denied, while two results require both to be
                // granted, which matches the two-permission request made in
                // checkLocationPermission.
                if (grantResults.length == 1) {
                    //location permission
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                        if (checkLocationPermission()) {
                            requestLocationUpdates(host.getActivity());
                        }
                    }
                } else if (grantResults.length == 2) {
                    //location permission
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED
                            && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                        if (checkLocationPermission()) {
                            requestLocationUpdates(host.getActivity());
                        }
                    }
                }
            }

            @Override
            public void onDestroy(Context context) {
            }

            // Status code from MapsInitializer.initialize, set in onCreate and read in onStart.
            int playServicesResult;
            boolean errorDialogShown = false;

            // Returns true only when at least one location permission is granted, system location
            // is enabled, and LocationUtils.checkPlayServices passes. Every other path shows a
            // snackbar or starts a permission request and returns false, so callers must wait for
            // onRequestPermissionsResult or for the user to fix settings before updates can start.
            private boolean checkLocationPermission() {
                boolean isGranted = false;

                final Activity activity = host.getActivity();

                boolean fineLocationDenied = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean coarseLocationDenied = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

                // Prompting happens only when both fine and coarse are missing; either one being
                // granted is enough to go on to the location-settings check.
                if (fineLocationDenied && coarseLocationDenied) {
                    //Android M Permission check
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // When the system says a rationale should be shown, the permission request
                        // waits until the user taps the snackbar action; otherwise it is requested
                        // straight away.
                        Snackbar.make(host.getCoordinatorLayout(), R.string.prompt_gps_permission, Snackbar.LENGTH_LONG)
                                .setAction(R.string.action_grant_permission, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both fine and coarse are requested together under
                                        // request code 2001, so the result array normally holds
                                        // two entries.
                                        ActivityCompat.requestPermissions(host.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                                2001);
                                    }
                                })
                                .show();
                    } else {
                        //requesting permissions for the first time
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                2001);
                    }
                } else if (!LocationUtils.isLocationEnabled(activity)) {
                    // Permission is held but location services are off, so the snackbar offers to
                    // open the system location settings instead of requesting updates.
                    Snackbar.make(host.getCoordinatorLayout(), R.string.inform_location_disabled, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_enable, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getContext().startActivity(LocationUtils.getLocationSettingsIntent());
                                }
                            })
                            .show();
                } else {
                    isGranted = LocationUtils.checkPlayServices(activity);
                }

                return isGranted;
            }

            private void requestLocationUpdates(final Context context) {
                // A second permission check guards the fused client call, because the method can
                // also be reached without going through checkLocationPermission.
                if (LocationUtils.hasLocationPermission(context)) {
                    // Intervals are in milliseconds: a 20000 ms desired interval, 40000 ms as the
                    // fastest interval and up to 60000 ms of batching delay.
                    LocationRequest locationRequest = new LocationRequest()
                            .setInterval(20000L)
                            .setFastestInterval(40000L)
                            .setMaxWaitTime(60000L)
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                    // Delivery goes through a broadcast PendingIntent instead of a callback, so
                    // fixes reach GPSBroadcastReceiver and not this handler; failures are only
                    // logged.
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, getLocationPendingIntent(context))
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    AppLog.logError("MapHelper", "onFailure", e);
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    AppLog.logDebug("MapHelper: onComplete");
                                }
                            });
                }
            }

            // Intent and PendingIntent are rebuilt on every call. Because the component, action
            // and request code 1 are always the same, Android treats the results as one
            // PendingIntent, which lets removeLocationUpdates cancel what requestLocationUpdates
            // registered. FLAG_UPDATE_CURRENT keeps that single instance and refreshes its extras.
            private PendingIntent getLocationPendingIntent(Context context) {
                Intent intent = new Intent(context, GPSBroadcastReceiver.class);
                intent.setAction("com.zenbefen.android.service.MAP_LOCATION");

                return PendingIntent.getBroadcast(context, 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

        };
    }

}
