package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInHttpApi;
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

import java.io.File;

/**
 * Sign up, log in and load the project against the stand-in server, over the app's TLS socket; reset a password
 * through its HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    private StandInServer server;
    private StandInHttpApi httpApi;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        // The HTTP API is given the server object itself and listens on its own default host and
        // port.
        httpApi = new StandInHttpApi(server, StandInServer.DEFAULT_HOST, StandInHttpApi.DEFAULT_PORT);
        httpApi.start();
        // The host is made after both servers are up, since its constructor already creates the
        // services the manifest declares.
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        // The app is ended first, its services included, and the servers only after it.
        host.close();
        httpApi.stop();
        server.stop();
    }

    /**
     * Launches the start activity, taps buttonOnStart, lets next() start the screen it asked for,
     * types the account and taps submit. It returns without waiting, so each caller chooses how
     * long to run the app for the answer.
     */
    private Activity fillAndSubmit(int buttonOnStart, int submit, String email, String password) throws Exception {
        Activity start = host.launch();
        start.findViewById(buttonOnStart).performClick();
        Activity screen = host.next(start);
        ((EditText) screen.findViewById(R.id.edit_email)).setText(email);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(submit).performClick();
        return screen;
    }

    @Test
    public void loginShowsTheProjectDashboard() throws Exception {
        server.addAccount("me@example.com", AuthUtils.hashPassword("secret", "me@example.com"));

        Activity login = fillAndSubmit(R.id.login_button, R.id.login_button, "me@example.com", "secret");
        // Null here if login asks for no activity within 20 seconds, which fails the assertion
        // below.
        Activity project = host.waitForNext(login);

        assertTrue(project instanceof ProjectActivity);
        DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        server.addAccount("me@example.com", AuthUtils.hashPassword("secret", "me@example.com"));

        Activity login = fillAndSubmit(R.id.login_button, R.id.login_button, "me@example.com", "wrong");
        TextView error = login.findViewById(R.id.text_error);
        // The expected text comes from the resource that ServerResponse gives for error code 5,
        // not from a fixed string.
        String expected = login.getString(ServerResponse.getErrorMessageResourceId(5, false));
        // The result of waitFor is not checked; the assertEquals below reports the text actually
        // shown if it never matches.
        host.waitFor(() -> expected.equals(error.getText().toString()), 20000);

        assertEquals(expected, error.getText().toString());
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        Activity signUp = fillAndSubmit(R.id.signup_button, R.id.signup_button, "new@example.com", "pass123");
        Activity project = host.waitForNext(signUp);
        assertTrue(project instanceof ProjectActivity);

        // A second launch puts a new start activity on top of the project one, and the account
        // just signed up logs in.
        Activity login = fillAndSubmit(R.id.login_button, R.id.login_button, "new@example.com", "pass123");
        assertNotNull(host.waitForNext(login));
    }

    @Test
    public void forgotPasswordAsksTheServerForAReset() throws Exception {
        server.addAccount("me@example.com", AuthUtils.hashPassword("secret", "me@example.com"));

        Activity login = fillAndSubmit(R.id.login_button, R.id.btn_forgot_password, "me@example.com", "");
        // Uses next(), not waitForNext, because the reset screen is asked for by the click itself,
        // without running the app.
        Activity reset = host.next(login);
        assertTrue(reset instanceof ResetPasswordActivity);
        EditText email = reset.findViewById(R.id.reset_login);
        TextView message = reset.findViewById(R.id.reset_text);
        assertEquals("me@example.com", email.getText().toString());

        email.setText("");
        reset.findViewById(R.id.reset_button).performClick();
        // An empty email is answered at once, without running the app, so the message is read
        // right after the click.
        assertEquals(reset.getString(R.string.error_email_empty), message.getText().toString());

        email.setText("nobody@example.com");
        reset.findViewById(R.id.reset_button).performClick();
        assertTrue(host.waitFor(() -> "User does not exist.".equals(message.getText().toString()), 20000));

        email.setText("me@example.com");
        reset.findViewById(R.id.reset_button).performClick();
        String success = reset.getString(R.string.prompt_reset_success, "me@example.com");
        assertTrue(host.waitFor(() -> success.equals(message.getText().toString()), 20000));
    }
}
