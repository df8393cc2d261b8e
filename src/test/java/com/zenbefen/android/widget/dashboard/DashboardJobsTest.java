/*
 * Runs the logged-in app under Robolectric against a StandInServer that each test starts from the
 * controls profile, then checks both sides: what the dashboard widgets show, and the pin values
 * the server has stored. Each test first calls openDashboard, which logs in, takes the project
 * screen that follows, and waits until widgets exist and the server reports the project active.
 * The widget, text and pinIs helpers read through the dashboard and server fields that
 * openDashboard and the setup fill. Touches go through swipe and touch, and picker dialogs through
 * pick, while host.run and host.waitFor let the app's queued work run before each assertion.
 */
package com.zenbefen.android.widget.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.TimeInputSetTimeActivity;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.utils.AuthUtils;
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
import java.time.Duration;

/**
 * The dashboard's live jobs against the stand-in server: the project starts, widgets write their pins, pushed
 * values show, dialog-backed inputs write the chosen value and a device selector switches the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardJobsTest {

    /**
     * The login every test registers and the project id of the profile's dashboard; both key every
     * server query below.
     */
    private static final String EMAIL = "me@example.com";
    private static final int PROJECT = 1;

    private StandInServer server;
    private RobolectricHost host;
    private Activity project;
    private DashboardLayout dashboard;

    @Before
    public void startServer() throws Exception {
        // The server listens on the port the app reads from its own resources, so the client
        // reaches it with no other setting.
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        // button V1, display V5, slider V2, menu V3, time input V4, device selector 200001 over devices 0 and 1,
        // display V6 and button V9 on the selected device, a menu with one choice and one without pin, terminal V10;
        // the project is stopped on the server
        server = new StandInServer(port, new File("src/test/resources/profiles/controls.json"));
        server.start();
        // The server compares the client's login hash verbatim with this stored one, so host.logIn
        // must send the same "secret" for the same e-mail.
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        // The host is closed first; stopping the server then also closes any client connections
        // that are still open.
        host.close();
        server.stop();
    }

    private void openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        project = host.waitForNext(login);
        dashboard = project.findViewById(R.id.layout_dashboard);
        // Both conditions are needed, because widgets can appear from the loaded profile before
        // the client has activated the stopped project, and until then the server refuses sync and
        // hardware writes.
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0 && server.isProjectActive(EMAIL, PROJECT), 5000));
    }

    private View widget(int widgetId) {
        // Widget ids are the profile's; the view is the one the dashboard built for that model
        // widget.
        return dashboard.getWidgetView(dashboard.getProject().getWidget(widgetId));
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widget(widgetId).findViewById(viewId)).getText().toString();
    }

    private boolean pinIs(int deviceId, int pin, String value) {
        // Device 0 is the project itself, as the server keys a target without "-deviceId" under
        // device 0; a pin with nothing stored gives null and so false.
        return value.equals(server.getPinValue(EMAIL, PROJECT, deviceId, 'v', pin));
    }

    /** A finger put down at one point of the view and lifted at another, in steps. */
    private static void swipe(View view, float fromX, float toX, float y) {
        // Every event carries the same down time, so the view sees one gesture, and equal start
        // and end points make it a tap.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, y);
        for (int step = 1; step <= 4; step++) {
            // Moves land at the quarter points, e.g. from 10 to 50 at 20, 30, 40 and 50.
            touch(view, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y);
        }
        touch(view, down, MotionEvent.ACTION_UP, toX, y);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatch handles the event synchronously, so it can be recycled right after.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Turns the wheel of the open picker dialog to an item and closes the dialog with its close action. */
    private void pick(FragmentActivity activity, String tag, int wheelId, int item) throws Exception {
        // Running first lets the click that opens the dialog take effect; otherwise the fragment
        // lookup by tag finds nothing.
        host.run();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView();
        ((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
        dialog.findViewById(R.id.action_close).performClick();
        // Running again lets the choice reach the widget and its write go out before the caller
        // asserts.
        host.run();
    }

    @Test
    public void startsTheStoppedProjectAndShowsItsValues() throws Exception {
        // device 0 reports V6 while no app is connected; the profile holds no value for the display that shows it
        server.pushHardware(EMAIL, String.join("\0", "1", "vw", "6", "55"));
        assertFalse(server.isProjectActive(EMAIL, PROJECT));

        openDashboard();

        assertTrue(dashboard.getProject().isActive());
        assertEquals("Switch", text(1, R.id.title));
        // With no device write yet, the display shows the value the loaded profile carries for it.
        assertEquals("42", text(2, R.id.value));
        // This value can only arrive through the values the server sends after the client
        // activates the project, since the profile had none.
        assertTrue(host.waitFor(() -> "55".equals(text(6, R.id.value)), 5000));
    }

    @Test
    public void buttonAndSliderWriteTheirPins() throws Exception {
        openDashboard();

        View button = widget(1).findViewById(R.id.button_text);
        swipe(button, button.getWidth() / 2f, button.getWidth() / 2f, button.getHeight() / 2f); // a tap
        // A tap on the button writes 1 to V1.
        assertTrue(host.waitFor(() -> pinIs(0, 1, "1"), 5000));

        ViewGroup slider = widget(3).findViewById(R.id.seek);
        // The handle is taken as the slider's last child; the swipe starts at its centre and ends
        // at the right edge, which must give the maximum, 255.
        View handle = slider.getChildAt(slider.getChildCount() - 1);
        swipe(slider, handle.getX() + handle.getWidth() / 2f, slider.getWidth(), handle.getY() + handle.getHeight() / 2f);
        assertTrue(host.waitFor(() -> pinIs(0, 2, "255"), 5000));
    }

    @Test
    public void aSliderValueHeldBackAcrossADroppedConnectionIsSentOnceItIsBack() throws Exception {
        openDashboard();
        ((Slider) dashboard.getProject().getWidget(3)).setFrequency(1000);
        ZenbefenBaseApp app = (ZenbefenBaseApp) project.getApplication();
        ViewGroup slider = widget(3).findViewById(R.id.seek);
        View handle = slider.getChildAt(slider.getChildCount() - 1);
        float y = handle.getY() + handle.getHeight() / 2f;
        swipe(slider, handle.getX() + handle.getWidth() / 2f, slider.getWidth(), y); // the later steps wait their turn

        // Restarting the same server object keeps its accounts and pin values; only the client's
        // connection is lost.
        server.stop();
        server.start();
        assertTrue(host.waitFor(() -> !app.isConnected(), 5000));
        // Each poll advances the paused main looper one second, so the app's reconnect timers can
        // fire within the 20 s wait.
        assertTrue(host.waitFor(() -> passOneSecond() && app.isConnected(), 20000));

        swipe(slider, handle.getX() + handle.getWidth() / 2f, 0, y);
        // Swiping to the left edge must end at 0, and the held-back send needs looper time to come
        // due.
        assertTrue(host.waitFor(() -> passOneSecond() && pinIs(0, 2, "0"), 5000));
    }

    private static boolean passOneSecond() {
        // It always returns true so it can lead a waitFor condition and make each poll advance
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    @Test
    public void terminalSendsATypedLine() throws Exception {
        openDashboard();

        EditText input = widget(10).findViewById(R.id.terminal_input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND); // nothing typed
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertTrue(host.waitFor(() -> pinIs(0, 10, "hello"), 5000));
        // The output echoes only the sent line with a prompt, since the empty send above added
        // nothing.
        assertEquals("> hello\n", text(10, R.id.terminal_output));
    }

    @Test
    public void hardwareValueShowsOnTheDisplay() throws Exception {
        openDashboard();

        // The NUL-joined fields are project 1 (device 0), "vw" for a virtual write, pin 5 and
        // value 77.
        server.pushHardware(EMAIL, String.join("\0", "1", "vw", "5", "77"));

        assertTrue(host.waitFor(() -> "77".equals(text(2, R.id.value)), 5000));
        server.pushProperty(EMAIL, String.join("\0", "1", "5", "color", "#00C853"));
        // "#00C853" must reach the view as the opaque colour 0xFF00C853.
        assertTrue(host.waitFor(() -> ((TextView) widget(2).findViewById(R.id.value)).getCurrentTextColor() == 0xFF00C853, 5000));
    }

    @Test
    public void menuAndTimeInputWriteTheChosenValue() throws Exception {
        openDashboard();

        widget(4).performClick();
        // Wheel item 2 shows as "High" on widget 4 and writes 3 to V3.
        pick((FragmentActivity) project, "menu", R.id.wheel, 2);
        assertEquals("High", text(4, R.id.value));
        assertTrue(host.waitFor(() -> pinIs(0, 3, "3"), 5000));

        // a time picked and then left with back is not kept
        String shown = text(5, R.id.value);
        widget(5).performClick();
        // host.next gives the screen the click started on top of the project.
        Activity cancelled = host.next(project);
        cancelled.findViewById(R.id.button_start).performClick();
        pick((FragmentActivity) cancelled, "time_select_dialog", R.id.wheel_hour, 9);
        cancelled.onBackPressed();
        host.run();
        assertEquals(shown, text(5, R.id.value));

        widget(5).performClick();
        Activity timeInput = host.next(project);
        assertTrue(timeInput instanceof TimeInputSetTimeActivity);
        timeInput.findViewById(R.id.button_start).performClick();
        pick((FragmentActivity) timeInput, "time_select_dialog", R.id.wheel_hour, 7);
        timeInput.findViewById(R.id.action_ok).performClick();
        assertTrue(host.waitFor(() -> {
            String value = server.getPinValue(EMAIL, PROJECT, 0, 'v', 4);
            // Hour 7 is 7 × 3600 = 25200 seconds after midnight; the stored value starts with it,
            // then NUL and further fields.
            return value != null && value.startsWith("25200\0");
        }, 5000));
        // the time input screen has finished: the dashboard below resumes and shows the time
        assertTrue(host.waitFor(() -> "07:00".equals(text(5, R.id.value)), 5000));
    }

    @Test
    public void deviceSelectorSwitchesTheDevice() throws Exception {
        // Device 1's V6 is stored before login but reaches the display only once the selector
        // points at device 1.
        server.pushHardware(EMAIL, String.join("\0", "1-1", "vw", "6", "11"));
        openDashboard();
        assertEquals("Kitchen", text(200001, R.id.value));

        widget(200001).performClick();
        // Wheel item 1 is the second device, shown as "Garage".
        pick((FragmentActivity) project, "devices", R.id.wheel, 1);

        assertEquals("Garage", text(200001, R.id.value));
        // the server answers the choice with the garage's values, and takes the selector's writes for the garage
        assertTrue(host.waitFor(() -> "11".equals(text(6, R.id.value)), 5000));
        View button = widget(9).findViewById(R.id.button_text);
        swipe(button, button.getWidth() / 2f, button.getWidth() / 2f, button.getHeight() / 2f);
        // The button's write lands under device 1, the device the selector now holds.
        assertTrue(host.waitFor(() -> pinIs(1, 9, "1"), 5000));
    }

    @Test
    public void valuesReachOnlyTheWidgetsOfTheirDeviceAndPin() throws Exception {
        openDashboard();

        server.pushHardware(EMAIL, String.join("\0", "1", "vw", "5", "77"));
        server.pushHardware(EMAIL, String.join("\0", "1-1", "vw", "5", "99"));
        server.pushHardware(EMAIL, String.join("\0", "1", "vw", "6", "55"));

        // the selector points at device 0, so its display takes device 0's V6; device 1's V5 reaches no widget
        assertTrue(host.waitFor(() -> "55".equals(text(6, R.id.value)), 5000));
        // 77 shows that device 1's write of 99 to V5 did not reach device 0's display.
        assertEquals("77", text(2, R.id.value));
    }

    @Test
    public void menuWithOneChoiceOpensNoPickerAndOneWithoutPinOnlyShowsTheChoice() throws Exception {
        openDashboard();
        FragmentActivity activity = (FragmentActivity) project;

        widget(7).performClick();
        host.run();
        // With a single choice, a click adds no picker fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu"));

        widget(8).performClick();
        pick(activity, "menu", R.id.wheel, 1);
        // This menu has no pin, so the shown text is all that can be checked.
        assertEquals("B", text(8, R.id.value));
    }
}
