/*
 * Turns location broadcasts into widget values by dispatching on the intent action. New values are
 * written in place into the matching widgets of every project that ZenbefenBaseApp holds. Stream
 * and trigger values go to the hardware through CommunicationService. Each case ends with an
 * update broadcast for its widget type, so the dashboard reads the changed widgets from the held
 * projects.
 */
package com.zenbefen.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the location updates and geofence events that GpsStreamConverter, GPSTriggerHelper and
 * MapHelper request. GPS streams get "lat\0lon\0alt\0speed" written to their pins, GPS triggers
 * "1" when the transition they wait for happens and "0" on the other one, and maps the user
 * location. The dashboard then redraws widgets of that type.
 */
public class GPSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The geofence request id that GPSTriggerHelper builds from the project and widget ids.
     */
    private static final Pattern GEOFENCE_ID = Pattern.compile("db(\\d+)ctl(\\d+)");

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application class must extend ZenbefenBaseApp, because the projects come from it.
        ZenbefenBaseApp app = (ZenbefenBaseApp) context.getApplicationContext();
        String action = intent.getAction();
        // Any other action is ignored; of a batched result only the last location is used.
        if ("com.zenbefen.android.service.GPS_LOCATION".equals(action)) {
            if (LocationResult.hasResult(intent)) {
                onStreamLocation(context, app, LocationResult.extractResult(intent).getLastLocation());
            }
        } else if ("com.zenbefen.android.service.GPS_GEOFENCE".equals(action)) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event != null && !event.hasError()) {
                onGeofenceEvent(context, app, event);
            }
        } else if ("com.zenbefen.android.service.MAP_LOCATION".equals(action)) {
            if (LocationResult.hasResult(intent)) {
                onMapLocation(context, app, LocationResult.extractResult(intent).getLastLocation());
            }
        }
    }

    private void onStreamLocation(Context context, ZenbefenBaseApp app, Location location) {
        if (location == null) {
            return;
        }

        // Built once and written to every stream with a pin across all projects.
        String value = HardwareMessage.create(location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed());
        for (Project project : app.getProjects()) {
            List<Widget> streams = project.getWidgetsByType(WidgetType.GPS_STREAMING);
            // A project without widgets of the type gives null here and is skipped.
            if (streams == null) {
                continue;
            }
            for (Widget widget : streams) {
                GPSStream stream = (GPSStream) widget;
                // Updates are only requested for streams with a pin.
                if (stream.getUiPin() != null) {
                    stream.setValue(value);
                    CommunicationService.startSendAction(context, new WriteValueAction(stream, project.getId()));
                }
            }
        }

        // Sent even when no stream was written.
        updateWidgets(context, WidgetType.GPS_STREAMING);
    }

    private void onGeofenceEvent(Context context, ZenbefenBaseApp app, GeofencingEvent event) {
        int transition = event.getGeofenceTransition();
        List<Geofence> geofences = event.getTriggeringGeofences();
        if (geofences == null) {
            return;
        }

        for (Geofence geofence : geofences) {
            // Example: request id "db12ctl7" selects widget 7 of project 12. Ids of another form,
            // unknown projects and widgets that are not GPS triggers are skipped.
            Matcher matcher = GEOFENCE_ID.matcher(geofence.getRequestId());
            if (!matcher.matches()) {
                continue;
            }

            int projectId = Integer.parseInt(matcher.group(1));
            Project project = app.getProject(projectId);
            Widget widget = project == null ? null : project.getWidget(Integer.parseInt(matcher.group(2)));
            if (!(widget instanceof GPSTrigger)) {
                continue;
            }

            GPSTrigger trigger = (GPSTrigger) widget;
            // Any transition other than enter, such as exit, counts as not entered. A trigger on
            // enter gets "1" on enter and "0" on exit; a trigger on exit gets "0" on enter and "1"
            // on exit.
            boolean entered = transition == Geofence.GEOFENCE_TRANSITION_ENTER;
            trigger.setValue(entered == trigger.isTriggerOnEnter() ? "1" : "0");
            // The value stays on the widget even without a pin; only the send needs one.
            if (trigger.getUiPin() != null) {
                CommunicationService.startSendAction(context, new WriteValueAction(trigger, projectId));
            }
        }

        updateWidgets(context, WidgetType.GPS_TRIGGER);
    }

    private void onMapLocation(Context context, ZenbefenBaseApp app, Location location) {
        if (location == null) {
            return;
        }

        for (Project project : app.getProjects()) {
            List<Widget> maps = project.getWidgetsByType(WidgetType.MAP);
            if (maps == null) {
                continue;
            }
            for (Widget widget : maps) {
                Map map = (Map) widget;
                // Maps without my-location support keep their position; the coordinates are
                // narrowed from double to float.
                if (map.isMyLocationSupported) {
                    map.lat = (float) location.getLatitude();
                    map.lon = (float) location.getLongitude();
                }
            }
        }

        updateWidgets(context, WidgetType.MAP);
    }

    /**
     * Picked up by the dashboard in front, which redraws the widgets of the type.
     */
    private static void updateWidgets(Context context, WidgetType widgetType) {
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        // The enum travels as a Serializable extra.
        intent.putExtra("widgetType", widgetType);
        context.sendBroadcast(intent);
    }

}
