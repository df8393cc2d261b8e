/*
 * Drives a login screen: it collects an email and password from fields handed in by a subclass,
 * checks them locally, stores a user on the application and starts the communication service with
 * a login action. Server replies then arrive through onServerResponse and are routed by response
 * type either to success, to opening the main screen, or to error display. Subclasses supply the
 * views and decide how progress, success and errors look. The email and password fields must be
 * set before onPostCreate, attemptLogin or hideKeyboard run, because each of them dereferences
 * those fields.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.utils.UiUtil;

import org.apache.commons.validator.routines.EmailValidator;

public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * Error strings that may be passed in through the launching intent's "message" extra; any
     * other id found there is not shown.
     */
    private static final int[] errorMessageIds = new int[]{
            AppResources.StringIds.error_network_is_off,
            AppResources.StringIds.error_server_error,
            AppResources.StringIds.error_user_not_registered,
            AppResources.StringIds.error_user_not_logined,
            AppResources.StringIds.error_account_taken,
            AppResources.StringIds.error_unknown
    };

    private EditText emailField, passwordField;
    private Button loginButton;

    /**
     * Hooks the subclass implements; this class calls them but never shows any UI itself.
     */
    protected abstract void onLoginRequested();
    protected abstract void showError(String error);
    protected abstract void showErrorResource(int errorId);
    protected abstract void onLoginSuccess();
    protected abstract void onLoginError();


    /**
     * Linear scan over errorMessageIds; for example error_unknown yields true, while
     * error_email_empty is not in the table and yields false.
     */
    static boolean isKnownError(int errorId) {
        boolean known = false;
        for (int id : errorMessageIds) {
            if (id == errorId) {
                known = true;
                break;
            }
        }
        return known;
    }

    //------------- UI setters ------------

    public void setLoginButton(Button button) {
        this.loginButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    public void setEmailField(EditText emailField) {
        this.emailField = emailField;
        UiUtil.setHideKeyboardOnDone(emailField);
    }

    public EditText getEmailField() {
        return emailField;
    }

    /**
     * Besides storing the field, makes the keyboard's action key read as the login label and start
     * a login attempt when pressed.
     */
    public void setPasswordField(final EditText passwordField) {
        this.passwordField = passwordField;

        UiUtil.setHideKeyboardOnDone(passwordField);
        passwordField.setImeActionLabel(getString(AppResources.StringIds.action_login), EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the GO action is consumed; returning false for other actions lets the
                // default handling run.
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    //----------- Logic ----------------

    protected boolean validateCredentials(String email, String password) {
        boolean valid = true;

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        if (!app.isNetworkAvailable()) {
            showErrorResource(AppResources.StringIds.error_network_is_off);
            valid = false;
        } else if (TextUtils.isEmpty(email)) {
            showErrorResource(AppResources.StringIds.error_email_empty);
            valid = false;
        } else if (!EmailValidator.getInstance().isValid(email)) {
            showErrorResource(AppResources.StringIds.error_email_validation_failed);
            valid = false;
        } else if (TextUtils.isEmpty(password)) {
            showErrorResource(AppResources.StringIds.error_password_empty);
            valid = false;
        }

        return valid;
    }

    /**
     * Does nothing beyond the error message when validation fails; otherwise stores a new User
     * built from the typed credentials and the user store's server holder, then asks the service
     * to log in.
     */
    protected void attemptLogin() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (validateCredentials(email, password)) {
            app.setUser(new User(
                    email, password, true, app.userStore.getServerHolder()
            ));

            Intent intent = new Intent(this, CommunicationService.class);
            intent.setAction("com.zenbefen.android.service.LOGIN");
            startService(intent);

            // The subclass is told a request is in flight only after the service has been started.
            onLoginRequested();
            hideKeyboard();
        }
    }

    /**
     * A failed LoginResponse clears the stored user before the error is shown, so a later attempt
     * starts from a fresh User.
     */
    protected void handleLoginResponse(ServerResponse response) {
        final boolean result = response.isSuccess();
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        if (response instanceof LoginResponse) {
            if (result) {
                onLoginSuccess();
            } else {
                app.resetUser();
                handleFailure(response, app);
            }
        } else if (response instanceof LoadProfileResponse) {
            // A profile reply always leads to the main screen; a failure only adds an error
            // message on top.
            openMainScreen();

            if (!response.isSuccess()) {
                showError(getString(ServerResponse.getErrorMessageResourceId(response.getCode(), app.isCustomServer())));
            }
        } else {
            // Any other response type goes through handleFailure, which returns at once for
            // successful responses.
            handleFailure(response, app);
        }
    }

    protected void openMainScreen() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        startActivity(app.getStartIntent());
        finish();
    }

    /**
     * Calls onLoginError and then shows one message: the server's error text when the network is
     * up, or the network-off text when it is not.
     */
    private void handleFailure(final ServerResponse response, ZenbefenBaseApp app) {
        // A failure with message id -100 and code 1005 is ignored
        if (response.isSuccess()
                || (response.getMessageId() == -100 && response.getCode() == ServerResponse.SERVER_CLOSED)) {
            return;
        }

        onLoginError();

        final boolean netAvailable = app.isNetworkAvailable();
        if (netAvailable) {
            int id = ServerResponse.getErrorMessageResourceId(response.getCode(), app.isCustomServer());
            showErrorResource(id);
        } else {
            showErrorResource(AppResources.StringIds.error_network_is_off);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the password field's window token, so it needs that field to have been set.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    @Override
    public void onServerResponse(ServerResponse message) {
        super.onServerResponse(message);
        handleLoginResponse(message);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);

        Intent intent = getIntent();
        // -1 is the default when no "message" extra is present, which skips the error display.
        int messageId = intent.getIntExtra("message", -1);
        if (messageId != -1) {
            if (isKnownError(messageId)) {
                showErrorResource(messageId);
            }
        }

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        // On a fresh start the email is filled from the application's current user, which must be
        // non-null here; on recreation both fields are restored from the keys written in
        // onSaveInstanceState.
        if (bundle == null) {
            User user = app.getUser();
            emailField.setText(user.login);
        } else {
            emailField.setText(bundle.getString("login"));
            passwordField.setText(bundle.getString("psw"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onPostCreate.
        outState.putString("login", emailField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setupBackNavigation();
    }
}
