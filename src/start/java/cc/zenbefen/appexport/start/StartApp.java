package cc.zenbefen.appexport.start;

import android.app.Activity;
import android.widget.EditText;

import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -Pstart test, see README): starts the stand-in server on the port the app's settings
 * name, then the app as Android does (its Application, then the launcher activity that the manifest names), and
 * shows what the user sees: the activity reached, and a screenshot in target/screenshots/. Given an account
 * (-Demail=... -Dpassword=...), the server knows it, and the app logs in through its login screen and opens the
 * project's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("email");
        String password = System.getProperty("password");
        // Read from the app's own resources, so the server listens on the port the app connects
        // to.
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        StandInServer server = new StandInServer(port, new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        try {
            RobolectricHost host = new RobolectricHost();
            Activity activity = host.launch();
            show(activity);
            // Both properties must be given; with either one missing, only the start screen is
            // shown.
            if (email != null && password != null) {
                // The server learns the account before the login screen opens. It holds the hash
                // AuthUtils makes from the password and email.
                server.addAccount(email, AuthUtils.hashPassword(password, email));
                activity.findViewById(R.id.login_button).performClick();
                activity = host.next(activity);
                show(activity);
                ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
                ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
                activity.findViewById(R.id.login_button).performClick();
                // Null means no next activity came up, and the login screen stays current.
                Activity reached = host.waitForNext(activity);
                if (reached == null) {
                    System.out.println("Login did not finish; the login screen stays.");
                } else {
                    activity = reached;
                    // The condition is never true, so this just waits out the whole timeout and
                    // gives the dashboard time to fill before the screenshot.
                    host.waitFor(() -> false, 3000);
                }
                show(activity);
            }
        } finally {
            // Runs even when launching fails, so the server's port is released.
            server.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        // The file is named by activity class, so a second screenshot of the same screen
        // overwrites the first.
        File file = RobolectricHost.screenshot(activity, new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("Activity reached: " + activity.getClass().getName() + "; screenshot: " + file.getAbsolutePath());
    }
}
