/*
 * Logs in against the tiles.json profile and waits for the dashboard's widgets before working with
 * the device drawer. The first test reads the offline badge, opens the drawer, checks device rows,
 * and renames a device through DeviceEditActivity, checking both the list and the server. The
 * second opens a device's options, presses setup and expects the provisioning screen for that
 * device.
 */
package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.activity.WiFiProvisioningActivity;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The device list drawer of the project screen: status rows, offline badge, rename and re-setup of a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceDrawerJobsTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File("src/test/resources/profiles/tiles.json"));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    private Activity openProject() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        // waitForNext waits for the screen that login opens.
        Activity project = host.waitForNext(login);
        DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return project;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListsTheDevicesAndRenamesOne() throws Exception {
        Activity project = openProject();
        TextView badge = project.findViewById(R.id.badge_devices);
        // The badge appears once device states are known and reads 1.
        assertTrue(host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", badge.getText().toString());

        // shared is the project the app holds; kitchen keeps the Device object from before the
        // drawer opens, so the identity check below shows the reply arrived.
        Project shared = ((ZenbefenBaseApp) project.getApplication()).getProject(1);
        Device kitchen = shared.getDevice(1);
        project.findViewById(R.id.action_devices).performClick();
        RecyclerView devices = project.findViewById(R.id.devices);
        // opening the drawer asks for the devices again; their reply replaces the project's Device objects
        assertTrue(host.waitFor(() -> shared.getDevice(1) != kitchen && devices.getChildCount() == 4, 5000));
        // The device rows sit at positions 2 and 3: Kitchen online, Attic offline with a status
        // beginning "Offline since".
        assertEquals("Kitchen", text(devices.getChildAt(2), R.id.title));
        assertEquals(project.getString(R.string.prompt_online), text(devices.getChildAt(2), R.id.status));
        assertEquals("Attic", text(devices.getChildAt(3), R.id.title));
        assertTrue(text(devices.getChildAt(3), R.id.status).startsWith("Offline since"));

        devices.getChildAt(2).findViewById(R.id.title).performClick();
        Activity edit = host.waitForNext(project);
        assertTrue(edit instanceof DeviceEditActivity);
        EditText name = edit.findViewById(R.id.edit_name);
        assertEquals("Kitchen", name.getText().toString());
        name.setText("Pantry");
        // Going back commits the new name, which must reach both the drawer row and the server.
        edit.onBackPressed();

        assertTrue(host.waitFor(() -> "Pantry".equals(text(devices.getChildAt(2), R.id.title)), 5000));
        // String.valueOf turns a null device into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(host.waitFor(() -> String.valueOf(server.getDevice(EMAIL, 1, 1)).contains("\"Pantry\""), 5000));
    }

    @Test
    public void setupDeviceStartsTheProvisioningOfThatDevice() throws Exception {
        Activity project = openProject();
        project.findViewById(R.id.action_devices).performClick();
        RecyclerView devices = project.findViewById(R.id.devices);
        assertTrue(host.waitFor(() -> devices.getChildCount() == 4, 5000));

        // The option action of Attic's row opens its edit screen.
        devices.getChildAt(3).findViewById(R.id.action_option).performClick();
        Activity edit = host.waitForNext(project);
        edit.findViewById(R.id.button_setup_device).performClick();
        // The setup button finishes the edit screen with result code 2, and the project screen
        // then opens provisioning for device 2.
        assertEquals(2, shadowOf(edit).getResultCode());

        Activity provisioning = host.waitForNext(project);
        assertTrue(provisioning instanceof WiFiProvisioningActivity);
        assertEquals(2, provisioning.getIntent().getIntExtra("deviceId", -1));
    }
}
