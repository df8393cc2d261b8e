/*
 * Drives a sign-up screen. Subclasses hand in the email field, password field and button through
 * the setters; a tap or the keyboard's Go action then validates input, stores the credentials on
 * the application and starts CommunicationService with a register action. Server replies arrive
 * through onServerResponse and are routed by type: a successful or "already registered"
 * registration triggers a login with the stored credentials, and a profile response opens the next
 * screen. The accountExists flag, set when registration reports an existing user, later picks the
 * error shown for a failed login and the intent launched afterwards.
 */
package com.zenbefen.android.activity;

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

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.utils.UiUtil;

/**
 * The three setters must run before sign-up, keyboard hiding or state save and restore, since
 * those methods use the fields directly.
 */
public abstract class AbstractSignUpActivity extends BaseActivity {

    private EditText emailField;
    private EditText passwordField;
    private Button signUpButton;

    /**
     * Set only when registration answers USER_ALREADY_REGISTERED and never cleared here, so it
     * stays true for the rest of the activity's life.
     */
    private boolean accountExists;

    protected abstract void showError(int resId);

    protected abstract void showError(String error);

    protected abstract void onLoginSuccess();

    protected abstract void onRegistrationStarted();

    protected abstract void hideProgress();

    public void setSignUpButton(Button signUpButton) {
        this.signUpButton = signUpButton;
        this.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
    }

    public void setEmailField(EditText emailField) {
        this.emailField = emailField;
        UiUtil.setHideKeyboardOnDone(emailField);
    }

    public void setPasswordField(EditText passwordField) {
        this.passwordField = passwordField;
        UiUtil.setHideKeyboardOnDone(passwordField);

        // Labels the Go key with the sign-up text so that submitting from the password field acts
        // like tapping the button. The listener returns true only for Go, leaving other actions to
        // other handlers.
        passwordField.setImeActionLabel(getString(R.string.action_signup), EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // Base handling runs first, then the sign-up specific routing.
        super.onServerResponse(response);
        handleResponse(response);
    }

    /**
     * Dispatches on the concrete response type. Responses of other types are handled only when
     * they failed; successful ones are ignored here.
     */
    protected void handleResponse(ServerResponse response) {
        boolean isSuccess = response.isSuccess();

        ZenbefenBaseApp application = (ZenbefenBaseApp) getApplication();

        if (response instanceof LoginResponse) {
            if (isSuccess) {
                onLoginSuccess();
            } else {
                // A failed login discards the credentials saved by attemptSignUp. If registration
                // had reported an existing account, "account taken" is shown instead of the text
                // for the server's code.
                application.resetUser();
                hideProgress();
                if (accountExists) {
                    showError(R.string.error_account_taken);
                } else {
                    showError(ServerResponse.getErrorMessageResourceId(response.getCode(),
                            application.isCustomServer()));
                }
            }
        } else if (response instanceof RegisterResponse) {
            if (response.isSuccess()) {
                User user = application.getUser();
                // Registration succeeded, so log in with the same credentials saved in
                // attemptSignUp; the result comes back as a LoginResponse.
                sendAction(new LoginAction(user.login, user.password, application.getAppName()));
            } else if (response.getCode() == ServerResponse.USER_ALREADY_REGISTERED) {
                //account already exists, just login with user credentials
                accountExists = true;

                User user = application.getUser();
                sendAction(new LoginAction(user.login, user.password, application.getAppName()));
            } else {
                hideProgress();
                showError(ServerResponse.getErrorMessageResourceId(response.getCode(),
                        application.isCustomServer()));
                application.resetUser();
            }

        } else if (response instanceof LoadProfileResponse) {
            // The next screen opens even when loading failed, and the error is shown as well.
            onProfileLoaded((LoadProfileResponse) response);
            if (!response.isSuccess()) {
                //show error? still give a try to proceed
                showError(getString(ServerResponse.getErrorMessageResourceId(response.getCode())));
            }
        } else if (!isSuccess) {
            // A failure with message id -100 and code SERVER_CLOSED is ignored: progress is not
            // hidden and no error appears.
            if (response.getMessageId() == -100
                    && response.getCode() == ServerResponse.SERVER_CLOSED) {
                //Just do nothing.
            } else {
                hideProgress();
                // With no network, a network message replaces the text for the server code.
                if (application.isNetworkAvailable()) {
                    showError(ServerResponse.getErrorMessageResourceId(response.getCode(),
                            application.isCustomServer()));
                } else {
                    //show network unavailable
                    showError(R.string.error_network_is_off);
                }
            }
        }
    }

    protected void onProfileLoaded(LoadProfileResponse response) {
        openNextScreen();
    }

    protected void openNextScreen() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        // An existing account goes to the start intent and a fresh registration to the main
        // intent; finish then closes this screen.
        if (accountExists) {
            startActivity(app.getStartIntent());
        } else {
            startActivity(app.getMainIntent());
        }
        finish();
    }

    protected void attemptSignUp() {
        ZenbefenBaseApp application = (ZenbefenBaseApp) getApplication();

        String email = emailField.getText().toString();
        // The password text is held in a variable called name and is used as the password for both
        // validation and the User.
        String name = passwordField.getText().toString();

        if (validateCredentials(email, name)) {
            //save credentials
            application.setUser(new User(
                    email,
                    name,
                    true,
                    application.userStore.getServerHolder()
            ));

            //start service which will handle register
            Intent intent = new Intent(this, CommunicationService.class);
            // The credentials are set on the application before the service starts, and the intent
            // carries only the action string.
            intent.setAction("com.zenbefen.android.service.REGISTER");
            startService(intent);

            onRegistrationStarted();

            hideKeyboard();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows: network, empty
     * email, bad email format, then empty password. For example, an empty email with no network
     * reports only the network error. Beyond being non-empty, the password is not checked.
     */
    protected boolean validateCredentials(String email, String name) {
        boolean isValid = true;

        ZenbefenBaseApp application = (ZenbefenBaseApp) getApplication();

        if (!application.isNetworkAvailable()) {
            showError(R.string.error_network_is_off);
            isValid = false;
        } else if (TextUtils.isEmpty(email)) {
            showError(R.string.error_email_empty);
            isValid = false;
        } else if (!org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(email)) {
            showError(R.string.error_email_validation_failed);
            isValid = false;
        } else if (TextUtils.isEmpty(name)) {
            showError(R.string.error_password_empty);
            isValid = false;
        }
        return isValid;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the password field's window token, so setPasswordField must have run.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        // Turns off the base class's connection progress; progress is handled through
        // onRegistrationStarted and hideProgress instead.
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate follows onCreate, so the fields set there can receive the restored text.
        if (savedInstanceState != null) {
            emailField.setText(savedInstanceState.getString("login"));
            passwordField.setText(savedInstanceState.getString("psw"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the email and the plain password in the state bundle under "login" and "psw".
        outState.putString("login", emailField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        // Adds back navigation on top of the base toolbar setup.
        setupBackNavigation();
    }
}
