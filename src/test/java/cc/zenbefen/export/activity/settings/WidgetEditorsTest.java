/*
 * Logs in through the start and login screens against the settings.json profile and waits for the
 * dashboard's widgets. openEditor taps the first clickable widget containing a given child id and
 * returns the editor screen it opens. The mail tests check how the recipient is saved and
 * validated; the timer test shifts the default time zone to check conversion to UTC and restores
 * it afterwards.
 */
package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import kankan.wheel.widget.WheelView;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The widget settings editors, opened by tapping their widget on the project screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetEditorsTest {

    private static final String EMAIL = "me@example.com";
    private static final String PROFILE = "src/test/resources/profiles/settings.json";

    private StandInServer server;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File(PROFILE));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    /**
     * Logs in by typing into the login screen, not through host.logIn.
     */
    private Activity openProject() throws Exception {
        Activity start = host.launch();
        start.findViewById(R.id.login_button).performClick();
        Activity login = host.next(start);
        ((EditText) login.findViewById(R.id.edit_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        Activity project = host.waitForNext(login);
        DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return project;
    }

    /** The widget view on the dashboard that holds a view with the id, as the user sees it to tap. */
    private static View widgetView(View view, int childId) {
        // Depth-first search: returns the first view in tree order that has a click listener and
        // contains the id, itself included, so an outer clickable frame wins over a clickable
        // child; returns null when none matches.
        if (view.hasOnClickListeners() && view.findViewById(childId) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = widgetView(((ViewGroup) view).getChildAt(i), childId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the widget and opens the editor it asks for. */
    private Activity openEditor(Activity project, int childId) throws Exception {
        // R.id.image reaches the mail widget and R.id.value the timer widget in this profile.
        widgetView(project.findViewById(R.id.layout_dashboard), childId).performClick();
        return host.next(project);
    }

    @Test
    public void mailEditorSavesTheRecipientOnTheServer() throws Exception {
        Activity project = openProject();
        Activity editor = openEditor(project, R.id.image);
        assertTrue(editor instanceof MailEditActivity);

        ((EditText) editor.findViewById(R.id.edit)).setText("you@example.com");
        editor.onBackPressed();

        // Widget 5's JSON on the server must contain the new recipient.
        assertTrue(host.waitFor(() -> server.getWidget(EMAIL, 1, 5).contains("\"to\":\"you@example.com\""), 5000));
    }

    @Test
    public void mailEditorStoresOnlyValidAddresses() throws Exception {
        Activity project = openProject();
        // The invalid address is set on the model directly; going back without an edit keeps it
        // and shows no toast, but typing another invalid address clears it to null and shows the
        // email validation toast.
        Mail mail = (Mail) ((App) project.getApplication()).getProject(1).getWidget(5);
        mail.setTo("not-an-address");

        Activity editor = openEditor(project, R.id.image);
        editor.onBackPressed();
        assertEquals("not-an-address", mail.getTo());
        assertNull(ShadowToast.getLatestToast());

        editor = openEditor(project, R.id.image);
        ((EditText) editor.findViewById(R.id.edit)).setText("still-not-an-address");
        editor.onBackPressed();
        assertNull(mail.getTo());
        assertEquals(editor.getString(R.string.error_email_validation_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerEditorStoresStartAndStopInUtcWithTheirValues() throws Exception {
        DateTimeZone zone = DateTimeZone.getDefault();
        // UTC+2 makes the conversion visible; the finally block restores the default so other
        // tests keep their zone.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(2));
        try {
            Activity project = openProject();
            Timer timer = (Timer) ((App) project.getApplication()).getProject(1).getWidget(6);
            // High 7 and low 3 become the start and stop values.
            timer.setHigh(7);
            timer.setLow(3);
            Activity editor = openEditor(project, R.id.value);
            Button start = editor.findViewById(R.id.button_start);
            Button stop = editor.findViewById(R.id.button_stop);
            assertFalse(start.isSelected());

            start.performClick();
            View picker = pickerView((AppCompatActivity) editor);
            ((WheelView) picker.findViewById(R.id.wheel_minute)).setCurrentItem(30);
            picker.findViewById(R.id.action_close).performClick();
            assertTrue(start.isSelected());

            stop.performClick();
            // Reset clears the stop time, so it stays at DEFAULT_STOPTIME and the button is
            // unselected.
            pickerView((AppCompatActivity) editor).findViewById(R.id.action_reset).performClick();
            assertFalse(stop.isSelected());
            editor.onBackPressed();

            assertEquals(22 * 3600 + 30 * 60, timer.getStartTime());
            assertEquals("7", timer.getStartValue());
            assertEquals(Timer.DEFAULT_STOPTIME, timer.getStopTime());
            assertEquals("3", timer.getStopValue());
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    /**
     * Runs the host so the time dialog is shown, then returns its window's decor view so the
     * wheels and buttons can be found by id.
     */
    private View pickerView(AppCompatActivity editor) throws Exception {
        host.run();
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("time_select_dialog")).getDialog()
                .getWindow().getDecorView();
    }
}
