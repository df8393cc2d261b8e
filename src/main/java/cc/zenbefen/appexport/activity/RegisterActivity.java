/*
 * Sign-up screen on top of AbstractSignUpActivity. onCreate inflates act_register and passes the
 * e-mail, password and sign-up button to the base class setters, keeping them for theming and UI
 * state. Overridden callbacks update the UI: registration start clears the error and shows
 * progress, both showError overloads fill the error line, and hideProgress hides progress and
 * re-enables the button. A successful login changes nothing here. applyTheme styles the screen
 * like the login screen.
 */
package cc.zenbefen.appexport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.activity.AbstractSignUpActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

/**
 * Sign-up screen: e-mail and password, one button, an error line and a progress bar while the
 * registration, the login and the profile load run. The base class opens the next screen.
 */
public final class RegisterActivity extends AbstractSignUpActivity {

    private EditText emailField;
    private EditText passwordField;
    private StyledOffsetButton signUpButton;
    private TextView errorView;
    private View progressView;

    /**
     * The button stays disabled while progress is shown, so a second sign-up can't be started.
     */
    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        signUpButton.setEnabled(!show);
    }

    /**
     * Takes a string resource id; the overload below takes ready text.
     */
    @Override
    protected void showError(int resId) {
        errorView.setText(resId);
    }

    @Override
    protected void showError(String error) {
        errorView.setText(error);
    }

    /**
     * Left empty: progress and the disabled button stay as they are.
     */
    @Override
    protected void onLoginSuccess() {
    }

    @Override
    protected void onRegistrationStarted() {
        // Removes the previous error before a new attempt.
        errorView.setText("");
        showProgress(true);
    }

    @Override
    protected void hideProgress() {
        // The only path here that re-enables the sign-up button.
        showProgress(false);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = getAppTheme();
        LoginStyle loginStyle = appTheme.login;

        // Uses the same login-style background as the login screen.
        findViewById(R.id.layout_top).setBackgroundColor(appTheme.parseColor(loginStyle.backgroundColor));

        UiUtil.styleEditText(emailField, appTheme);
        UiUtil.styleEditText(passwordField, appTheme);
        UiUtil.styleOffsetButton(signUpButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        themeManager.applyTextStyle(errorView, appTheme, appTheme.getTextStyle(loginStyle.loginErrorTextStyle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register);
        setTitle(R.string.action_signup);

        emailField = (EditText) findViewById(R.id.edit_email);
        setEmailField(emailField);

        passwordField = (EditText) findViewById(R.id.edit_password);
        setPasswordField(passwordField);

        signUpButton = (StyledOffsetButton) findViewById(R.id.signup_button);
        setSignUpButton(signUpButton);

        errorView = (TextView) findViewById(R.id.text_error);
        progressView = findViewById(R.id.progress);
    }
}
