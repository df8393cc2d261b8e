/*
 * Launches the app through RobolectricHost with no server running. One test checks the start
 * screen's buttons and status-bar flag; the other fills the login fields with bad values and reads
 * the shared error view after each click.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts from its launcher; the login screen checks its fields before it talks to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartActivityTest {

    @Test
    public void launcherShowsTheStartScreen() throws Exception {
        // launch returns the activity the launcher starts.
        Activity start = new RobolectricHost().launch();

        assertTrue(start instanceof StartActivity);
        assertTrue(start.findViewById(R.id.login_button).isShown());
        assertTrue(start.findViewById(R.id.signup_button).isShown());
        // the app's dark theme keeps light status bar icons
        assertEquals(0, start.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void loginScreenRejectsAnEmptyOrBadEmail() throws Exception {
        RobolectricHost host = new RobolectricHost();
        Activity start = host.launch();
        start.findViewById(R.id.login_button).performClick();
        // host.next returns the screen the login button opened.
        Activity login = host.next(start);
        TextView error = login.findViewById(R.id.text_error);

        ((EditText) login.findViewById(R.id.edit_email)).setText("");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret");
        // Empty email with a filled password still shows the email error.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_email_empty), error.getText().toString());

        ((EditText) login.findViewById(R.id.edit_email)).setText("not-an-email");
        // Each click rewrites the same error view, so each assertion reads only the latest
        // message.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_email_validation_failed), error.getText().toString());

        ((EditText) login.findViewById(R.id.edit_email)).setText("me@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("");
        // A valid email with an empty password gets the password error.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_password_empty), error.getText().toString());
    }
}
