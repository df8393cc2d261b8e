package com.zenbefen.android.communication.converters.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zenbefen.android.activity.BaseDashboardActivity;
import com.zenbefen.android.model.Project;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.Objects;

/** The phone's sensors stream their readings to the pins of their widgets on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SensorJobsTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;
    private ShadowSensorManager sensors;
    private DashboardLayout dashboard;

    @Before
    public void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new StandInServer(app.getResources().getInteger(R.integer.server_port), new File("src/test/resources/profiles/sensors.json"));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
        // This shadow both holds the sensors the app can find and delivers events to the app's
        // listeners.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    /**
     * Adding the new sensor to the shadow manager is what makes it visible to the app.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        Activity next = host.waitForNext(login);
        dashboard = next.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
    }

    private String shown(int widgetId) {
        return ((TextView) dashboard.getWidgetView(dashboard.getProject().getWidget(widgetId)).findViewById(R.id.value)).getText().toString();
    }

    /**
     * Builds an event with the given values and delivers it to the listeners registered for that
     * sensor.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /**
     * The wait's result is ignored on purpose: a timeout still reaches assertEquals, whose failure
     * message shows the server's actual value.
     */
    private void assertPin(int pin, String expected) throws Exception {
        host.waitFor(() -> Objects.equals(expected, server.getPinValue(EMAIL, 1, 0, 'v', pin)), 5000);
        assertEquals(expected, server.getPinValue(EMAIL, 1, 0, 'v', pin));
    }

    @Test
    public void sensorReadingsAreWrittenToTheirPins() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gravity = addSensor(Sensor.TYPE_GRAVITY);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // The proximity sensor gets a maximum range of 5; with a reading of 2, pin 4 is expected
        // to be "1".
        shadowOf(proximity).setMaximumRange(5f);
        Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = addSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        openDashboard();
        // Seven listeners, one per added sensor, show that every sensor widget has subscribed.
        assertTrue(host.waitFor(() -> sensors.getListeners().size() == 7, 5000));

        send(accelerometer, 0.5f, -1.25f, 9.75f);
        send(gravity, 0f, 0f, 9.5f);
        send(light, 123.9f);
        send(proximity, 2f);
        send(temperature, 21.9f);
        send(humidity, 45.8f);
        send(pressure, 1013.8f);

        // Multi-axis readings are joined with NUL; "\000" is written where a digit follows, since
        // Java would otherwise take that digit into the octal escape. Single readings are expected
        // as whole numbers: 123.9 gives "123", 45.8 gives "45", 1013.8 gives "1013".
        assertPin(1, "0.5\0-1.25\0009.75");
        assertPin(2, "0.0\0000.0\0009.5");
        assertPin(3, "123");
        assertPin(4, "1");
        assertPin(5, "69");
        assertPin(6, "45");
        assertPin(7, "1013");
        // The widget shows the same light value through the lux format string.
        assertEquals(dashboard.getContext().getString(R.string.format_lux, "123"), shown(3));
    }

    @Test
    public void aSensorThePhoneLacksLeavesItsWidgetEmptyWhileTheOthersStream() throws Exception {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        openDashboard();
        assertTrue(host.waitFor(() -> sensors.getListeners().size() == 1, 5000));

        send(light, 80f);

        assertPin(3, "80");
        // Widget 6, whose pin took the humidity reading in the test above, stays blank, and its
        // pin is never written when the phone has no humidity sensor.
        assertEquals("", shown(6));
        assertNull(server.getPinValue(EMAIL, 1, 0, 'v', 6));
    }

    @Test
    public void aSensorWidgetLeavingTheOpenDashboardReleasesItsSensor() throws Exception {
        addSensor(Sensor.TYPE_LIGHT);
        openDashboard();
        assertTrue(host.waitFor(() -> sensors.getListeners().size() == 1, 5000));

        // as a profile reload without the light widget sets it
        Project project = dashboard.getProject();
        // Removes the light widget, widget 3, and sets the same project object on the activity
        // again.
        project.removeWidget(project.getWidget(3));
        ((BaseDashboardActivity) dashboard.getContext()).setProject(project);

        // Setting the project must unregister the light sensor's listener.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
