/*
 * Login screen on top of BaseLoginActivity. onCreate inflates act_login and passes the e-mail,
 * password and button views to the base class setters, keeping its own references for styling and
 * UI state. Overridden callbacks drive the UI: a login request clears the error and shows
 * progress, the error callbacks fill the error line, and a failed login hides progress again.
 * applyTheme colours the screen from the theme's login style. The forgot-password link opens
 * ResetPasswordActivity with the e-mail currently typed.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.activity.BaseLoginActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

/**
 * Login screen: e-mail and password, one button, an error line and a progress bar while the login
 * and the profile load run, and a forgot-password link to the reset screen with the typed e-mail.
 * The base class opens the project screen once the profile is loaded.
 */
public final class LoginActivity extends BaseLoginActivity {

    private EditText passwordField;
    private StyledOffsetButton loginButton;
    private TextView errorView;
    private TextView forgotPasswordView;
    private View progressView;

    /**
     * Disables the button while progress shows, so a second login can't be requested during a
     * running one.
     */
    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!show);
    }

    @Override
    protected void onLoginRequested() {
        // Clears the previous attempt's error before the new one starts.
        errorView.setText("");
        showProgress(true);
    }

    @Override
    protected void showError(String error) {
        errorView.setText(error);
    }

    @Override
    protected void showErrorResource(int errorId) {
        errorView.setText(errorId);
    }

    /**
     * Left empty: progress stays visible and the button stays disabled.
     */
    @Override
    protected void onLoginSuccess() {
    }

    /**
     * This is the only path here that re-enables the button.
     */
    @Override
    protected void onLoginError() {
        showProgress(false);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = getAppTheme();
        LoginStyle loginStyle = appTheme.login;

        // The background colour string comes from the login style and is parsed through the theme.
        findViewById(R.id.layout_top).setBackgroundColor(appTheme.parseColor(loginStyle.backgroundColor));

        // The e-mail field is read back through the base getter because this class keeps no field
        // for it.
        UiUtil.styleEditText(getEmailField(), appTheme);
        UiUtil.styleEditText(passwordField, appTheme);
        UiUtil.styleOffsetButton(loginButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        themeManager.applyTextStyle(errorView, appTheme, appTheme.getTextStyle(loginStyle.loginErrorTextStyle));
        themeManager.applyTextStyle(forgotPasswordView, appTheme, appTheme.getTextStyle(loginStyle.forgotPasswordLinkTextStyle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);
        setTitle(R.string.action_login);

        setEmailField((EditText) findViewById(R.id.edit_email));

        passwordField = (EditText) findViewById(R.id.edit_password);
        // Kept locally as well, for styling in applyTheme.
        setPasswordField(passwordField);

        loginButton = (StyledOffsetButton) findViewById(R.id.login_button);
        setLoginButton(loginButton);

        errorView = (TextView) findViewById(R.id.text_error);
        progressView = findViewById(R.id.progress);

        forgotPasswordView = (TextView) findViewById(R.id.btn_forgot_password);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                // Reads the field at click time; an empty field sends an empty string.
                intent.putExtra("email", getEmailField().getText().toString());
                startActivity(intent);
            }
        });
    }
}
