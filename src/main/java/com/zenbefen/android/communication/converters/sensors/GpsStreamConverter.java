/*
 * Manages GPS streaming widgets. It registers and cancels fused-location updates that are
 * delivered as broadcasts through a PendingIntent, and it keeps the stream in AppCache. It also
 * gives the dashboard a handler that asks for location permission and redraws the widgets. Updates
 * are registered when a widget with a pin is added and cancelled when it is activated. Both steps
 * use the same request code, built from the project id and the widget id. The handler registers a
 * provider-change receiver in onStart and removes it in onPause, so the two calls must stay
 * paired.
 */
package com.zenbefen.android.communication.converters.sensors;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.utils.LocationUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.google.android.gms.location.LocationRequest;

public final class GpsStreamConverter extends WidgetHelper {

    /**
     * Combines project and widget ids into one request code; for example, project 2 and widget 5
     * give 2 * 31 + 5 = 67. The same pair always yields the same code, which lets removal find the
     * registration. Large ids wrap around in int arithmetic.
     */
    private static int computeRequestCode(int projectId, GPSStream stream) {
        return projectId * 31 + stream.getId();
    }

    /**
     * PendingIntents match on request code and intent, so calling this twice with the same code
     * refers to one registration. FLAG_UPDATE_CURRENT reuses an existing one and updates its
     * extras.
     */
    private static PendingIntent createPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_LOCATION");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // high accuracy, balanced power accuracy, low power
    private static final int[] priorities = {
            100,
            102,
            104
    };
    //20s
    //1min
    //10min
    private static final int[] intervals = {
            20 * 1000,
            60 * 1000,
            10 * 60 * 1000
    };
    //30s
    //5min
    //30min
    private static final int[] fastestIntervals = {
            30 * 1000,
            5 * 60 * 1000,
            30 * 60 * 1000
    };
    //1min
    //10min
    //50min
    private static final int[] maxWaitTimes = {
            60 * 1000,
            10 * 60 * 1000,
            10 * 5 * 60 * 1000
    };

    /**
     * Returns without doing anything when location permission is missing. The stream's accuracy
     * indexes all four tables, so it must be 0, 1 or 2. For accuracy 1, the request uses a 60,000
     * ms interval, a 300,000 ms fastest interval, a 600,000 ms max wait and priority 102.
     */
    private void requestLocationUpdates(Context context, int projectId, GPSStream stream) {
        if (!LocationUtils.hasLocationPermission(context)) {
            return;
        }

        int accuracy = stream.getAccuracy();

        LocationRequest mLocationRequest = new LocationRequest()
                .setInterval(intervals[accuracy])
                .setFastestInterval((long) fastestIntervals[accuracy])
                .setMaxWaitTime(maxWaitTimes[accuracy])
                .setPriority(priorities[accuracy]);

        int requestCode = computeRequestCode(projectId, stream);

        PendingIntent pendingIntent = createPendingIntent(context, requestCode);

        // Success and failure are only logged, and a failed registration is not retried here.
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(mLocationRequest, pendingIntent)
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLog.logError("GPSStreamHelper", "onFailure", e);
                    }
                })
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        AppLog.logDebug("GPSStreamHelper: onComplete");
                    }
                });
    }

    /**
     * The PendingIntent is rebuilt from the same request code used when registering, so the fused
     * provider cancels that stream's updates. A different project id or widget id would leave the
     * original registration in place.
     */
    private void removeLocationUpdates(Context context, int projectId, GPSStream stream) {
        int requestCode = computeRequestCode(projectId, stream);

        PendingIntent pendingIntent = createPendingIntent(context, requestCode);

        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
                .removeLocationUpdates(pendingIntent);
    }

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    /**
     * The accuracy index is copied, so the copy selects the same rows of the tables above.
     */
    @Override
    public Widget copyWidget(Widget widget) {
        GPSStream gpsStream = (GPSStream) widget;

        GPSStream copy = new GPSStream();
        WidgetCopier.copySettings(gpsStream, copy);
        copy.setAccuracy(gpsStream.getAccuracy());

        return copy;
    }

    @Override
    public void onWidgetAdded(Context context, Project project, Widget widget) {
        GPSStream stream = (GPSStream) widget;

        // only with a pin and available play services
        if (stream.getUiPin() != null
                && com.google.android.gms.common.GoogleApiAvailability
                .getInstance().isGooglePlayServicesAvailable(context) == 0) {
            requestLocationUpdates(context.getApplicationContext(), project.getId(), stream);
        }

        // The stream is cached even when no updates were registered. If getInstance returns null,
        // caching is skipped.
        AppCache cache = AppCache.getInstance();
        if (cache != null) {
            cache.putGpsStream(project.getId(), stream);
        }
    }

    /**
     * Only an activation does anything: it cancels the stream's updates when a pin is set and
     * removes the project's stream from the cache by project id. A call with isActivated false
     * leaves both untouched.
     */
    @Override
    public void onWidgetActivated(Context context, Project project, Widget widget, boolean isActivated) {
        if (isActivated) {
            GPSStream stream = (GPSStream) widget;

            if (stream.getUiPin() != null) {
                removeLocationUpdates(context.getApplicationContext(), project.getId(), stream);
            }

            AppCache cache = AppCache.getInstance();
            if (cache != null) {
                cache.removeGpsStream(project.getId());
            }
        }
    }

    /**
     * Every layout response redraws all GPS streaming widgets, whatever the response contains.
     */
    @Override
    public void onLayoutResponse(DashboardLayout layout, Project project, ServerResponse response) {
        layout.refreshWidgetsOfType(WidgetType.GPS_STREAMING);
    }

    /**
     * The handler ties permission prompts and provider-change redraws to the dashboard lifecycle.
     * Becoming active while ready triggers the permission check.
     */
    @Override
    public WidgetHandler createHandler() {
        return new WidgetHandler() {

            // Prompts only when a project is loaded and its GPS streaming widget has a pin;
            // otherwise it returns silently.
            private void checkGpsWidget() {
                Project project = host.getProject();
                if (project == null) {
                    return;
                }

                Widget w = project.getWidgetByType(WidgetType.GPS_STREAMING);
                if (w == null || ((GPSStream) w).getUiPin() == null) {
                    return;
                }

                requestLocationPermission();
            }

            private void refreshWidgets() {
                if (host != null) {
                    host.getDashboardLayout().refreshWidgetsOfType(WidgetType.GPS_STREAMING);
                }
            }

            // Any change of location providers, such as GPS being switched on or off, triggers a
            // redraw of the GPS widgets.
            private final BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshWidgets();
                }
            };

            // Returns true only when permission is held and location is enabled, and each false
            // path shows a prompt first. If both fine and coarse permissions are refused, it shows
            // a rationale snackbar whose action requests both, or it requests both directly. If
            // location is off, it offers a snackbar that opens the location settings. Holding just
            // one of the two permissions passes the first check.
            private boolean requestLocationPermission() {
                Activity activity = host.getActivity();
                boolean permFineRefused = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean permCoarseRefused = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

                if (permFineRefused && permCoarseRefused) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Snackbar.make(host.getCoordinatorLayout(), R.string.prompt_gps_permission, 0)
                                .setAction(R.string.action_grant_permission, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(host.getActivity(),
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                2001);
                                    }
                                })
                                .show();
                    } else {
                        // Both branches request the same two permissions with the same request
                        // code, so the result arrives the same way either way.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                2001);
                    }
                    return false;
                }

                if (!LocationUtils.isLocationEnabled(activity)) {
                    Snackbar.make(host.getCoordinatorLayout(), R.string.inform_location_disabled, 0)
                            .setAction(R.string.action_enable, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getContext().startActivity(LocationUtils.getLocationSettingsIntent());
                                }
                            })
                            .show();
                    return false;
                }

                return LocationUtils.hasLocationPermission(activity);
            }

            // The request code is not checked. With one result, anything but a denial re-runs the
            // check; with two, the check re-runs unless both are denied. Other lengths, such as an
            // empty array, are ignored. Re-running the check lets the location-disabled prompt
            // appear right after a grant.
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                        requestLocationPermission();
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED
                            && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        return;
                    }

                    requestLocationPermission();
                }
            }

            @Override
            public void onStart(Context context) {
                // Each registration here must be matched by the unregister in onPause.
                IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                context.registerReceiver(receiver, intentFilter);
            }

            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
                //do nothing
            }

            // The permission check runs only when becoming active while the inherited ready flag
            // is set.
            @Override
            public void setActive(boolean isActive) {
                super.setActive(isActive);

                if (isActive && ready) {
                    checkGpsWidget();
                }
            }

            @Override
            public void onPause(Context context) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // for example when onPause runs without a prior onStart. The exception is logged
                // rather than propagated.
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    AppLog.logError("unregisterReceiver", "GPSStream", e);
                }
            }

            @Override
            public void onDestroy(Context context) {
                //do nothing
            }

        };
    }
}
