package cc.zenbefen.appexport.activity;

import cc.zenbefen.appexport.esppromon.R;

/**
 * Password reset screen, opened from the login screen's forgot-password link; the contact-support
 * link writes to the app's contact e-mail.
 */
public final class ResetPasswordActivity extends com.zenbefen.android.activity.ResetPasswordActivity {

    @Override
    protected String getSupportEmail() {
        // Taken from this app's own R, not from the library's.
        return getString(R.string.contact_email);
    }
}
