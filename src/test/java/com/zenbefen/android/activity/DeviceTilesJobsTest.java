package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Device tiles: browse the tiles, sort them, open a tile and view, rename and delete its device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceTilesJobsTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        // The port is read from the app's own resources, so the server listens where the app
        // connects.
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File("src/test/resources/profiles/tiles.json"));
        server.start();
        // Registers the account that openDashboard logs in to with the password "secret", stored
        // as the AuthUtils hash of that password and email.
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    /**
     * Takes the dashboard of the activity that follows login and fails the test unless at least
     * one widget view appears within five seconds.
     */
    private DashboardLayout openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        DashboardLayout dashboard = host.waitForNext(login).findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return dashboard;
    }

    /**
     * Looks the list up again on every call instead of keeping a reference, because deleting a
     * device replaces widget 20 in the project (checked at the end of the delete test); callers
     * thus read the view of the current widget.
     */
    private static RecyclerView tiles(DashboardLayout dashboard) {
        return dashboard.getWidgetView(dashboard.getProject().getWidget(20)).findViewById(R.id.tiles);
    }

    /**
     * Reads the device name of the child at a position, which is the shown order after any sort.
     */
    private static String tileName(RecyclerView tiles, int position) {
        return ((TextView) tiles.getChildAt(position).findViewById(R.id.device_name)).getText().toString();
    }

    @Test
    public void browseSortAndOpenATile() throws Exception {
        // The NUL-separated message is split into several literals because a "\0" followed
        // directly by a digit would be read by Java as a longer octal escape; the tile screen's
        // widget 21 later shows this value, 21.
        server.pushHardware(EMAIL, "1-1\0vw\0" + "5\0" + "21");
        DashboardLayout dashboard = openDashboard();
        DeviceTiles deviceTiles = (DeviceTiles) dashboard.getProject().getWidget(20);
        View widget = dashboard.getWidgetView(deviceTiles);
        RecyclerView tiles = widget.findViewById(R.id.tiles);
        // Names are read by position, so both tiles must be laid out first; before sorting,
        // Kitchen is on top.
        assertTrue(host.waitFor(() -> tiles.getChildCount() == 2, 5000));
        assertEquals("Kitchen", tileName(tiles, 0));

        widget.findViewById(R.id.action_sort).performClick();
        host.run();
        // The sort dialog is a fragment found by its tag "sort" once host.run has let the click's
        // transaction commit.
        DialogFragment sort = (DialogFragment) ((FragmentActivity) dashboard.getContext()).getSupportFragmentManager().findFragmentByTag("sort");
        ((WheelView) sort.getDialog().findViewById(R.id.wheel)).setCurrentItem(1);
        // Wheel item 1 picks name ascending, and closing the dialog applies it: the widget's sort
        // type changes, Attic moves to the top, and the server's copy of widget 20 in project 1
        // comes to contain the new sort name.
        sort.getDialog().findViewById(R.id.action_close).performClick();
        host.run();
        assertEquals(SortType.DEVICE_NAME_ASC, deviceTiles.getSortType());
        assertTrue(host.waitFor(() -> "Attic".equals(tileName(tiles, 0)), 5000));
        assertTrue(host.waitFor(() -> String.valueOf(server.getWidget(EMAIL, 1, 20)).contains("DEVICE_NAME_ASC"), 5000));

        // After sorting, position 1 is the second tile; its screen is a DeviceTilesTileActivity
        // with its own dashboard, where widget 21 shows the value pushed before login.
        tiles.getChildAt(1).performClick();
        Activity tile = host.waitForNext((Activity) dashboard.getContext());
        assertTrue(tile instanceof DeviceTilesTileActivity);
        DashboardLayout tileDashboard = tile.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> tileDashboard.getChildCount() > 0, 5000));
        TextView value = tileDashboard.getWidgetView(tileDashboard.getProject().getWidget(21)).findViewById(R.id.value);
        assertTrue(host.waitFor(() -> "21".equals(value.getText().toString()), 5000));
    }

    @Test
    public void viewRenameAndDeleteTheDeviceOfATile() throws Exception {
        DashboardLayout dashboard = openDashboard();
        Activity project = (Activity) dashboard.getContext();
        DeviceTiles deviceTiles = (DeviceTiles) dashboard.getProject().getWidget(20);
        RecyclerView tiles = dashboard.getWidgetView(deviceTiles).findViewById(R.id.tiles);
        assertTrue(host.waitFor(() -> tiles.getChildCount() == 2, 5000));
        tiles.getChildAt(0).performClick();
        Activity tile = host.waitForNext(project);

        // Menu items are clicked through Robolectric's activity shadow, and each opens the next
        // activity that waitForNext returns.
        shadowOf(tile).clickMenuItem(R.id.action_info);
        Activity view = host.waitForNext(tile);
        assertEquals("Kitchen", ((TextView) view.findViewById(R.id.device_name)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.action_edit);
        Activity edit = host.waitForNext(view);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Pantry");
        // Editing ends with a back press, not a save button; after host.run the info screen shows
        // the new name, and the server's device 1 of project 1 holds it as a quoted string.
        edit.onBackPressed();
        host.run();
        assertEquals("Pantry", ((TextView) view.findViewById(R.id.device_name)).getText().toString());
        assertTrue(host.waitFor(() -> String.valueOf(server.getDevice(EMAIL, 1, 1)).contains("\"Pantry\""), 5000));

        view.findViewById(R.id.button_delete).performClick();
        // Delete asks for confirmation through the "confirm_delete_device" dialog, after which the
        // info screen's result code is 2.
        confirm(view, "confirm_delete_device");
        assertEquals(2, shadowOf(view).getResultCode());
        // Captured before host.run lets the delete take effect, so the identity check at the end
        // can see widget 20 replaced by a new object.
        Widget reloaded = dashboard.getProject().getWidget(20);
        host.run();
        assertTrue(tile.isDestroyed());
        assertTrue(host.waitFor(() -> server.getDevice(EMAIL, 1, 1) == null && tiles(dashboard).getChildCount() == 1, 5000));
        assertEquals("Attic", tileName(tiles(dashboard), 0));
        assertTrue(host.waitFor(() -> dashboard.getProject().getWidget(20) != reloaded, 5000));
    }

    /**
     * Removes device 2 from the open project's device list, then opens and closes a tile; the
     * project screen must stay open, still showing both tiles.
     */
    @Test
    public void aTileWhoseDeviceLeftTheProjectKeepsTheDashboardUp() throws Exception {
        DashboardLayout dashboard = openDashboard();
        Activity project = (Activity) dashboard.getContext();
        RecyclerView tiles = tiles(dashboard);
        assertTrue(host.waitFor(() -> tiles.getChildCount() == 2, 5000));
        // as a devices reply without device 2 leaves it
        dashboard.getProject().getDevices().removeIf(device -> device.getId() == 2);

        tiles.getChildAt(0).performClick();
        Activity tile = host.waitForNext(project);
        tile.finish();
        host.run();

        assertTrue(tile.isDestroyed());
        assertFalse(project.isFinishing());
        assertEquals(2, tiles(dashboard).getChildCount());
    }

    /**
     * Runs pending work so the dialog fragment is attached before the lookup by tag, clicks its
     * positive button, then runs again so the click's effects land before the caller asserts.
     */
    private void confirm(Activity activity, String tag) throws Exception {
        host.run();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.run();
    }
}
