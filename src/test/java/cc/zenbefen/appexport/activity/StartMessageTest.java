/*
 * Builds StartActivity with a "message" extra holding the string resource id ServerResponse maps a
 * code to, then checks how the screen shows it. An authentication error appears as Snackbar text
 * with no update dialog; an unsupported version opens UpdateAppDialog under the tag update_app
 * with no Snackbar.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.zenbefen.android.dialog.UpdateAppDialog;
import com.zenbefen.android.model.protocol.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start screen shows the server message it is opened with: as a Snackbar, or as the update dialog for code 20. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMessageTest {

    /**
     * The extra is the resource id, not the code; setup takes the activity through resume, and
     * idling the main looper lets posted UI, such as the Snackbar or dialog, appear.
     */
    private static StartActivity openWithMessage(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("message", ServerResponse.getErrorMessageResourceId(code));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    @Test
    public void serverMessageShowsAsSnackbar() {
        StartActivity start = openWithMessage(ServerResponse.USER_NOT_AUTHENTICATED);

        // The Snackbar's text view has the design library's id.
        TextView snackbar = start.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(start.getString(ServerResponse.getErrorMessageResourceId(ServerResponse.USER_NOT_AUTHENTICATED)),
                snackbar.getText().toString());
        assertNull(start.getSupportFragmentManager().findFragmentByTag("update_app"));
    }

    @Test
    public void unsupportedVersionOpensTheUpdateDialog() {
        StartActivity start = openWithMessage(ServerResponse.NOT_SUPPORTED_VERSION);

        DialogFragment dialog = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("update_app");
        assertTrue(dialog instanceof UpdateAppDialog);
        assertTrue(dialog.getDialog().isShowing());
        // No view with this id means no Snackbar was shown.
        assertNull(start.findViewById(android.support.design.R.id.snackbar_text));
    }
}
