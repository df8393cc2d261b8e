/*
 * Drives the app's Wi-Fi provisioning flow under Robolectric against a local server, its HTTP API
 * and a device access point object, all started in setUp and stopped in reverse order in tearDown.
 * setUp also plays Android onto the home network through the Wi-Fi, location and connectivity
 * shadows. Each test logs in, opens the provisioning screen and moves through its steps by clicks,
 * with helpers playing Android's side: join reports a connection, joinEnabledNetwork follows the
 * network the app enabled, and provision walks the network picker, the password and the connect
 * step. The fields project and provisioning carry the current screens between helpers, so logIn
 * must run before openProvisioning and provisioning must be set before begin, title or provision.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.picker.WifiNetworkAdapter;
import com.zenbefen.device.StandInAccessPoint;
import com.zenbefen.server.StandInHttpApi;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi provisioning of a new device: the phone is on the home network, the device's access point (a stand-in
 * at 127.0.0.1, the gateway Android reports on that network) takes the home network and token, and the server
 * then reports the device online. Android's Wi-Fi side is played here through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProvisioningJobsTest {

    /**
     * Token the first test expects the access point to receive; the tile-template test reports
     * hardware with this token as connected before logging in.
     */
    private static final String TOKEN = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
    /** 127.0.0.1 as WifiManager packs an IPv4 address: the first octet in the low byte. */
    private static final int LOOPBACK = 0x0100007F;

    /**
     * Robolectric's application; wifi below is its shadowed WifiManager, which every helper
     * configures.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private StandInServer server;
    private StandInHttpApi httpApi;
    private StandInAccessPoint accessPoint;
    private RobolectricHost host;
    /**
     * project is the screen logIn reaches after login; provisioning is the current provisioning
     * screen, set by openProvisioning or by the tile-template test.
     */
    private Activity project;
    private Activity provisioning;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own resources, so the app and the server meet on the same
        // port.
        server = new StandInServer(app.getResources().getInteger(R.integer.server_port), new File("src/test/resources/profiles/provisioning.json"));
        server.start();
        httpApi = new StandInHttpApi(server, StandInServer.DEFAULT_HOST, StandInHttpApi.DEFAULT_PORT);
        httpApi.start();
        accessPoint = new StandInAccessPoint(server, "127.0.0.1");
        accessPoint.start();
        // The account stores the hash AuthUtils derives from the password salted with the email,
        // as the app computes it at login.
        server.addAccount("me@example.com", AuthUtils.hashPassword("secret", "me@example.com"));
        host = new RobolectricHost();

        wifi.setWifiEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone starts on Home: addNetwork gives the configuration its network id, and join
        // reports that id as the connected network.
        inRange();
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        join("Home", wifi.addNetwork(home));
    }

    @After
    public void tearDown() throws Exception {
        // host closes first so the app stops using the servers before they go down.
        host.close();
        accessPoint.stop();
        httpApi.stop();
        server.stop();
    }

    /**
     * The networks the next scan finds: the home network and the device's access point. Android hands out a fresh
     * list per scan; the shadow hands out its own list, which the app trims of networks it already knows.
     */
    private void inRange() {
        // The home network is WPA2-secured and the device network is open, per the capability
        // strings.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance(app.getString(R.string.device_ssid), "66:77:88:99:aa:bb", "[ESS]", -40, 2437))));
    }

    /**
     * Android joins a network: connection info, a connected Wi-Fi network and the broadcast; every network here
     * reports 127.0.0.1 as its gateway, where the device's access point listens.
     */
    private void join(String ssid, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOOPBACK;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // A connected Wi-Fi NetworkInfo; the broadcast carries it so the app's receivers see the
        // change, and host.run lets them process it.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(1), network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        host.run();
    }

    /** Android switches to the network the app enabled last, as it does once the network is in range. */
    private void joinEnabledNetwork(String ssid) throws Exception {
        // Polls up to 5 s until the network the app enabled last is this SSID; WifiConfiguration
        // keeps SSIDs in quotes, hence the added quotes, and config is null while the id is
        // unknown.
        assertTrue(host.waitFor(() -> {
            WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
            return config != null && config.SSID.equals("\"" + ssid + "\"");
        }, 5000));
        // The network id is read again so join reports the id the app enabled.
        join(ssid, shadowOf(wifi).getLastEnabledNetwork().first);
    }

    private void logIn() throws Exception {
        Activity login = host.logIn("me@example.com", "secret");
        // host.next returns null until the next screen starts, so it is polled for up to 20 s; the
        // wait condition cannot throw checked exceptions, so any exception is rethrown unchecked.
        assertTrue(host.waitFor(() -> {
            try {
                return (project = host.next(login)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
    }

    private void openProvisioning() throws Exception {
        logIn();
        TextView configure = project.findViewById(R.id.action_provisioning);
        // The action must show and carry the configure-device label before it is clicked.
        assertTrue(host.waitFor(configure::isShown, 5000));
        assertEquals(project.getString(R.string.action_configure_device), configure.getText().toString());

        configure.performClick();
        provisioning = host.next(project);
        assertTrue(provisioning instanceof WiFiProvisioningActivity);
        begin();
    }

    /** Begin: the app asks for location access to scan, and the user allows it. */
    private void begin() throws Exception {
        // Continue makes the activity request permissions; the test grants both location
        // permissions in the shadow and hands the activity the permissions it asked for, with
        // request code 100 and two granted results.
        provisioning.findViewById(R.id.action_continue).performClick();
        String[] asked = shadowOf(provisioning).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        provisioning.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.run();
    }

    /**
     * Current step heading; tests compare it with string resources to tell which step is showing.
     */
    private String title() {
        return ((TextView) provisioning.findViewById(R.id.title)).getText().toString();
    }

    /** The user picks the home network and its password, and the phone visits the device's access point. */
    private Map<String, String> provision() throws Exception {
        // Scan results are set again because the app trims the earlier list.
        inRange();
        provisioning.findViewById(R.id.action_choose_wifi).performClick();
        host.run();
        DialogFragment picker = (DialogFragment) ((WiFiProvisioningActivity) provisioning).getSupportFragmentManager().findFragmentByTag("scan_results");
        WheelView wheel = picker.getDialog().findViewById(R.id.wheel);
        WifiNetworkAdapter networks = (WifiNetworkAdapter) wheel.getViewAdapter();
        // Home is chosen by its text, not its position; if none matches, the wheel keeps its
        // current item.
        for (int i = 0; i < networks.getItemsCount(); i++) {
            if ("Home".contentEquals(networks.getItemText(i))) {
                wheel.setCurrentItem(i);
            }
        }
        // Closing the picker applies the chosen network.
        picker.getDialog().findViewById(R.id.action_close).performClick();
        host.run();
        ((EditText) provisioning.findViewById(R.id.edit_password)).setText("home-pass");
        provisioning.findViewById(R.id.action_continue).performClick();
        host.run();
        // After the password step, the device field already names the device's network.
        assertEquals(app.getString(R.string.device_ssid), ((TextView) provisioning.findViewById(R.id.action_choose_device)).getText().toString());

        // Continue starts the connection; the test then plays Android joining the device network,
        // waits up to 5 s for the access point to receive its configuration, rejoins Home, and
        // waits up to 10 s for the success heading.
        provisioning.findViewById(R.id.action_continue).performClick();
        joinEnabledNetwork(app.getString(R.string.device_ssid));
        assertTrue(host.waitFor(() -> accessPoint.getConfig() != null, 5000));
        joinEnabledNetwork("Home");
        String success = app.getString(R.string.prompt_provisioning_success);
        assertTrue(host.waitFor(() -> success.equals(title()), 10000));
        return accessPoint.getConfig();
    }

    @Test
    public void provisioningPutsTheDeviceOnTheHomeNetwork() throws Exception {
        openProvisioning();

        Map<String, String> config = provision();
        // The access point received the home network, its password, the device token and the app's
        // server host.
        assertEquals("Home", config.get("ssid"));
        assertEquals("home-pass", config.get("pass"));
        assertEquals(TOKEN, config.get("token"));
        assertEquals(app.getString(R.string.server_host), config.get("host"));

        // The final continue finishes the screen with RESULT_OK, project 1 and device 0, and the
        // project screen then shows its dashboard.
        provisioning.findViewById(R.id.action_continue).performClick();
        assertTrue(provisioning.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(provisioning).getResultCode());
        assertEquals(1, shadowOf(provisioning).getResultIntent().getIntExtra("projectId", -1));
        assertEquals(0, shadowOf(provisioning).getResultIntent().getIntExtra("deviceId", -1));

        View dashboard = project.findViewById(R.id.layout_coordinator);
        assertTrue(host.waitFor(dashboard::isShown, 5000));
    }

    @Test
    public void phoneThatDoesNotJoinTheDeviceShowsTheErrorAndStartsOver() throws Exception {
        openProvisioning();
        // Two continues without choosing a network; the third starts connecting, and since join is
        // never called for the device network, advancing the main looper 20 s ends in the error
        // heading.
        provisioning.findViewById(R.id.action_continue).performClick();
        host.run();
        provisioning.findViewById(R.id.action_continue).performClick();
        host.run();

        provisioning.findViewById(R.id.action_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        host.run();

        assertEquals(app.getString(R.string.title_provisioning_error), title());
        // From the error, continue returns to the how-to step.
        provisioning.findViewById(R.id.action_continue).performClick();
        assertEquals(app.getString(R.string.title_provisioning_howto), title());
    }

    @Test
    public void screenRecreatedWhileConnectingWithoutTheDeviceNetworkShowsTheError() throws Exception {
        openProvisioning();
        // Android recreates the screen on the connecting step from a saved state that holds no device network
        Bundle saved = new Bundle();
        // Step 4 is the connecting step; the ids come from the original intent, with deviceId
        // defaulting to 0 and projectId to -1.
        saved.putInt("step", 4);
        saved.putInt("projectId", provisioning.getIntent().getIntExtra("projectId", -1));
        saved.putInt("deviceId", provisioning.getIntent().getIntExtra("deviceId", 0));
        // setup(saved) takes the new instance through create, start and resume with this state,
        // while the first screen stays open.
        ActivityController<WiFiProvisioningActivity> recreated = Robolectric.buildActivity(WiFiProvisioningActivity.class, provisioning.getIntent()).setup(saved);
        provisioning = recreated.get();
        host.run();

        // The error shows with its image and without the progress indicator.
        assertEquals(app.getString(R.string.title_provisioning_error), title());
        assertEquals(View.VISIBLE, provisioning.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, provisioning.findViewById(R.id.progress).getVisibility());
        // The recreated screen was built through its own controller, so the test ends its
        // lifecycle there.
        recreated.pause().stop().destroy();
    }

    @Test
    public void newDeviceOfATileTemplateIsCreatedAndProvisioned() throws Exception {
        server.connectHardware(TOKEN, "127.0.0.1"); // the pump is online, so the dashboard shows its tiles
        logIn();
        DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        // Widget 20's add-device action opens the template dialog, whose close action confirms it.
        dashboard.getWidgetView(dashboard.getProject().getWidget(20)).findViewById(R.id.action_add_device).performClick();
        host.run();
        ((DialogFragment) ((FragmentActivity) project).getSupportFragmentManager().findFragmentByTag("templates")).getDialog()
                .findViewById(R.id.action_close).performClick();
        // the server creates the new device and answers its token, which the provisioning screen hands to the device
        List<Device> devices = dashboard.getProject().getDevices();
        // The last device in the project's list is taken as the new one, and its token must arrive
        // before provisioning.
        Device device = devices.get(devices.size() - 1);
        assertTrue(host.waitFor(() -> device.getToken() != null, 5000));
        // The provisioning screen opens on its own here, so begin is called directly instead of
        // openProvisioning.
        provisioning = host.next(project);
        begin();

        String token = provision().get("token");
        // The token the access point received must be the one the server stored for the new
        // device, and hardware with that token must be connected.
        assertTrue(server.getDevice("me@example.com", 1, device.getId()).contains("\"token\":\"" + token + "\""));
        assertTrue(server.isHardwareConnected(token));
        provisioning.findViewById(R.id.action_continue).performClick();
        // back on the dashboard the device joins the template, and the tiles follow the server's
        assertTrue(host.waitFor(() -> server.getWidget("me@example.com", 1, 20).contains("{\"deviceId\":" + device.getId() + ","), 5000));
        // Widget 20's tile list ends with two tiles.
        assertTrue(host.waitFor(() -> ((RecyclerView) dashboard.getWidgetView(dashboard.getProject().getWidget(20))
                .findViewById(R.id.tiles)).getChildCount() == 2, 5000));
    }
}
