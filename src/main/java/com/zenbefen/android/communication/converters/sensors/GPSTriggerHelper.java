/*
 * Manages GPS trigger widgets by registering a never-expiring circular geofence with the Play
 * services geofencing client when a trigger with a pin is added, and removing it when the widget
 * is activated. Both calls find the same registration through a broadcast PendingIntent built from
 * a request code derived from the project and widget ids. The same two events also store the
 * trigger in the app cache or drop it from there. The handler from createHandler listens for
 * location provider changes between onStart and onPause to redraw trigger widgets. On activation
 * it asks for location permission and enabled location services if any trigger in the project has
 * a pin.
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
import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.utils.LocationUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class GPSTriggerHelper extends WidgetHelper {

    /**
     * Derives the PendingIntent request code that links add and remove; project 2 with widget 5
     * gives 2 * 31 + 5 = 67. The arithmetic is plain int and wraps on overflow.
     */
    private static int requestCodeFor(int projectId, GPSTrigger widget) {
        return projectId * 31 + widget.getId();
    }

    /**
     * Both addGeofence and removeGeofence call this with the same request code, so their intents
     * match and removeGeofences targets the PendingIntent that addGeofences registered.
     * FLAG_UPDATE_CURRENT keeps that existing PendingIntent and replaces its extras.
     */
    private static PendingIntent createGeofenceIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_GEOFENCE");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Without location permission this returns quietly, so no geofence exists and a later removal
     * has nothing to clear. The request runs asynchronously, and its failure or completion is only
     * logged without telling the caller.
     */
    private void addGeofence(Context context, int projectId, GPSTrigger widget) {
        if (!LocationUtils.hasLocationPermission(context)) {
            return;
        }

        // The request id joins the project and widget ids, so project 7 and widget 3 give
        // "db7ctl3". NEVER_EXPIRE keeps the fence registered until removeGeofence runs.
        final GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .addGeofence(new Geofence.Builder()
                        .setCircularRegion(widget.getTriggerLat(),
                                widget.getTriggerLon(),
                                widget.getTriggerRadius())
                        .setTransitionTypes(3)
                        .setRequestId("db" + projectId + "ctl" + widget.getId())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build())
                .build();

        int requestCode = requestCodeFor(projectId, widget);
        PendingIntent pendingIntent = createGeofenceIntent(context, requestCode);

        LocationServices.getGeofencingClient(context)
                .addGeofences(geofencingRequest, pendingIntent)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLog.logError("GPSTriggerHelper", "onFailure", e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AppLog.logDebug("GPSTriggerHelper: onComplete");
                    }
                });
    }

    /**
     * Rebuilds the same PendingIntent as addGeofence and removes the geofences registered with it.
     * The returned task is not observed, so a failed removal goes unreported.
     */
    private void removeGeofence(Context context, int projectId, GPSTrigger widget) {
        int requestCode = requestCodeFor(projectId, widget);
        PendingIntent pendingIntent = createGeofenceIntent(context, requestCode);
        LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent);
    }

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    /**
     * The cast comes first, so a widget that is not a GPSTrigger throws ClassCastException. After
     * the shared settings, the enter flag and the fence centre and radius are copied field by
     * field.
     */
    @Override
    public Widget copyWidget(Widget widget) {
        GPSTrigger gpsTrigger = (GPSTrigger) widget;
        GPSTrigger clone = new GPSTrigger();
        WidgetCopier.copySettings(gpsTrigger, clone);

        clone.setIsTriggerOnEnter(gpsTrigger.isTriggerOnEnter());
        clone.setTriggerLat(gpsTrigger.getTriggerLat());
        clone.setTriggerLon(gpsTrigger.getTriggerLon());
        clone.setTriggerRadius(gpsTrigger.getTriggerRadius());

        return clone;
    }

    /**
     * A geofence is added only when the trigger has a pin and Play services report SUCCESS. The
     * application context keeps the client and PendingIntent free of any activity. The cache entry
     * is written whether or not a pin is set, as long as the cache singleton exists.
     */
    @Override
    public void onWidgetAdded(Context context, Project project, Widget widget) {
        GPSTrigger gpsTrigger = (GPSTrigger) widget;
        if (gpsTrigger.getUiPin() != null) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS) {
                addGeofence(context.getApplicationContext(), project.getId(), gpsTrigger);
            }
        }

        AppCache appCache = AppCache.getInstance();
        if (appCache != null) {
            appCache.putGpsTrigger(project.getId(), gpsTrigger);
        }
    }

    @Override
    public void onWidgetActivated(Context context, Project project, Widget widget, boolean active) {
        // Only active == true does anything here: it removes the geofence when a pin is set and
        // drops the project's entry from the app cache. A false value is ignored.
        if (active) {
            GPSTrigger gpsTrigger = (GPSTrigger) widget;

            if (gpsTrigger.getUiPin() != null) {
                removeGeofence(context.getApplicationContext(), project.getId(), gpsTrigger);
            }

            AppCache appCache = AppCache.getInstance();
            if (appCache != null) {
                appCache.removeGpsTrigger(project.getId());
            }
        }
    }

    /**
     * A layout response redraws the dashboard's GPS_STREAMING widgets, not the trigger widgets.
     */
    @Override
    public void onLayoutResponse(DashboardLayout dashboard, Project project, ServerResponse serverResponse) {
        dashboard.refreshWidgetsOfType(WidgetType.GPS_STREAMING);
    }

    @Override
    public WidgetHandler createHandler() {
        return new WidgetHandler() {

            private final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshGpsState();
                }
            };

            // Returns true only when permission is held and location services are on. If both fine
            // and coarse location are denied, it asks for both, either through a snackbar action
            // when a rationale is due or directly. It then returns false, and the answer comes
            // back through onRequestPermissionsResult. Holding either permission skips the
            // request.
            private boolean requestLocationPermissions() {
                Activity activity = host.getActivity();

                int locationAllowed = ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationAllowed = ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

                if (locationAllowed != PackageManager.PERMISSION_GRANTED
                        && coarseLocationAllowed != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Snackbar.make(host.getCoordinatorLayout(), AppResources.StringIds.prompt_gps_permission,
                                Snackbar.LENGTH_LONG).setAction(AppResources.StringIds.action_grant_permission,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(host.getActivity(),
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                                2000);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                2000);
                    }
                    return false;
                }

                // With permission in place but location switched off, a snackbar offers to open
                // location settings and the method returns false.
                if (!LocationUtils.isLocationEnabled(activity)) {
                    Snackbar.make(host.getCoordinatorLayout(), AppResources.StringIds.inform_location_disabled,
                            Snackbar.LENGTH_LONG).setAction(AppResources.StringIds.action_enable,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    view.getContext().startActivity(LocationUtils.getLocationSettingsIntent());
                                }
                            }).show();
                    return false;
                }

                return LocationUtils.hasLocationPermission(activity);
            }

            // Permission is requested only if at least one GPS trigger in the project has a pin. A
            // null project or a null widget list requests nothing.
            private void checkTriggersAndRequest() {
                Project project = host.getProject();
                if (project != null) {
                    List<Widget> gpsTriggers = project.getWidgetsByType(WidgetType.GPS_TRIGGER);
                    boolean hasTriggers = false;
                    if (gpsTriggers != null) {
                        for (Widget widget : gpsTriggers) {
                            if (((GPSTrigger) widget).getUiPin() != null) {
                                hasTriggers = true;
                                break;
                            }
                        }
                    }

                    if (hasTriggers) {
                        requestLocationPermissions();
                    }
                }
            }

            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
                // do nothing
            }

            // requestCode is ignored. When every entry of a one- or two-element result is granted,
            // requestLocationPermissions runs again so the location-enabled check follows the
            // grant. Any denial does nothing, and so does an empty array from an interrupted
            // request.
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
                if (grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        //do nothing - permission denied
                    } else {
                        requestLocationPermissions();
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                            || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        //do nothing - permission denied
                    } else {
                        requestLocationPermissions();
                    }
                }
            }


            @Override
            public void onStart(Context context) {
                // The receiver stays registered until onPause, so start and pause must stay
                // paired.
                IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                context.registerReceiver(receiver, intentFilter);
            }

            // The trigger check runs only on activation and only once the inherited ready flag is
            // set. Deactivation just passes through to the base class.
            @Override
            public void setActive(boolean active) {
                super.setActive(active);
                if (active) {
                    if (ready) {
                        checkTriggersAndRequest();
                    }
                }
            }

            private void refreshGpsState() {
                if (host != null) {
                    DashboardLayout dashboard = host.getDashboardLayout();
                    dashboard.refreshWidgetsOfType(WidgetType.GPS_TRIGGER);
                }
            }

            @Override
            public void onPause(Context context) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, as after a pause without a matching start. That case is logged and
                // ignored.
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    AppLog.logError("unregisterReceiver","GPSTriggerHelper", e);
                }
            }

            @Override
            public void onDestroy(Context context) {
                // do nothing
            }

        };
    }

}
