package com.zenbefen.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

/**
 * Location fixes and geofence events, as Play services deliver them through the PendingIntents the GPS helpers
 * register, reach the pins of the GPS widgets on the server and move the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationJobsTest {

    private static final String EMAIL = "me@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        // Every test starts on the location profile and a fresh server, so pin values never carry
        // over between tests.
        server = new StandInServer(app.getResources().getInteger(R.integer.server_port), new File("src/test/resources/profiles/location.json"));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    private Activity openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        Activity next = host.waitForNext(login);
        DashboardLayout dashboard = next.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return next;
    }


    /** Grants what the dashboard asked for, as the user does in the system dialog. */
    private void grantRequestedPermissions(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The shadow grant makes later permission checks pass; the callback below is what tells
        // the activity, which the grant alone does not.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the work the permission result posted run before any event is delivered.
        host.run();
    }

    /** Play services fill in the PendingIntent that the helper registered for this action and request code. */
    private void deliver(String action, int requestCode, Intent fillIn) throws Exception {
        Intent intent = new Intent(app, GPSBroadcastReceiver.class).setAction(action);
        // A PendingIntent matches on component, action and request code but not extras, so this
        // finds the helper's registration; send merges fillIn's extras in, as Play services do.
        PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT).send(app, 0, fillIn);
        host.run();
    }

    private void assertPin(int pin, String expected) throws Exception {
        // The wait's result is ignored on purpose: the assertEquals below then reports the value
        // actually found.
        host.waitFor(() -> Objects.equals(expected, server.getPinValue(EMAIL, 1, 0, 'v', pin)), 5000);
        assertEquals(expected, server.getPinValue(EMAIL, 1, 0, 'v', pin));
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(34);
        location.setSpeed(1.5f);
        return location;
    }

    private static Intent locationResult(Location location) {
        // The extra under which Play services hand a LocationResult to a PendingIntent.
        return new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
    }

    private static Intent geofenceEvent(String requestId, int transition) {
        // Transition types 3 is ENTER (1) plus EXIT (2).
        Geofence geofence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(52.52, 13.405, 100)
                .setTransitionTypes(3).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        // The geofence list travels as serialized SafeParcelable bytes, the form a GeofencingEvent
        // is read from.
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    @Test
    public void locationFixAndGeofenceReachThePinsAndTheMap() throws Exception {
        Activity project = openDashboard();
        grantRequestedPermissions(project);

        // Request codes are projectId * 31 plus 1 for location or 2 for geofences; project 7's
        // geofence code is 7 * 31 + 2 = 219.
        deliver("com.zenbefen.android.service.GPS_LOCATION", 31 + 1, locationResult(fix(52.52, 13.405)));
        // Latitude, longitude, altitude and speed, NUL-separated; \000 is a full three-digit octal
        // escape, so the digits after it stay literal, and altitude 34 prints as 34.0.
        assertPin(10, "52.52\00013.405\00034.0\0001.5");

        deliver("com.zenbefen.android.service.GPS_GEOFENCE", 31 + 2, geofenceEvent("db1ctl2", Geofence.GEOFENCE_TRANSITION_ENTER));
        assertPin(11, "1");

        // Map fixes use the bare request code 1, with no 31 offset.
        deliver("com.zenbefen.android.service.MAP_LOCATION", 1, locationResult(fix(48.85, 2.35)));
        Map map = (Map) ((ZenbefenBaseApp) app).getProject(1).getWidget(3);
        // The map holds floats, so the exact float literals are compared with zero tolerance.
        assertEquals(48.85f, map.lat, 0f);
        assertEquals(2.35f, map.lon, 0f);
    }

    @Test
    public void geofenceExitResetsTheTriggerAndOtherProjectsGeofencesChangeNothing() throws Exception {
        grantRequestedPermissions(openDashboard());

        deliver("com.zenbefen.android.service.GPS_GEOFENCE", 31 + 2, geofenceEvent("db1ctl2", Geofence.GEOFENCE_TRANSITION_EXIT));
        assertPin(11, "0");

        // Project 7's geofence comes first and the awaited fix after it, so once V10 changes the
        // foreign event has been handled and V11 can be checked.
        deliver("com.zenbefen.android.service.GPS_GEOFENCE", 7 * 31 + 2, geofenceEvent("db7ctl2", Geofence.GEOFENCE_TRANSITION_ENTER));
        deliver("com.zenbefen.android.service.GPS_LOCATION", 31 + 1, locationResult(fix(52.52, 13.405)));
        assertPin(10, "52.52\00013.405\00034.0\0001.5");
        assertEquals("0", server.getPinValue(EMAIL, 1, 0, 'v', 11));
    }
}
