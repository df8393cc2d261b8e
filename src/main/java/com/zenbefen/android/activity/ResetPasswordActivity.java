/*
 * Lets a user ask for a password reset by email and shows the outcome on the same screen. A tap on
 * the reset button validates the address, switches a ViewFlipper of status buttons to "sending"
 * and queues a ResetPasswordTask on the app's request manager. The task reports back through
 * EventBus, and an inner subscriber handles the result on the main thread. That subscriber is
 * registered in onResume and unregistered in onPause. The message view switches between linkStyle
 * and errorStyle, which are set only in applyTheme, so message styling relies on applyTheme having
 * run. Subclasses supply the support address.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.R;
import com.zenbefen.android.task.ResetPasswordResult;
import com.zenbefen.android.task.ResetPasswordTask;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

import org.apache.commons.validator.routines.EmailValidator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract because each concrete screen must provide getSupportEmail for the contact-support link.
 */
public abstract class ResetPasswordActivity extends BaseActivity {

    private EditText emailField;

    private TextView messageView;

    /**
     * Holds the reset button and the "sending" and "sent" status buttons as children, and shows
     * one of them at a time.
     */
    private ViewFlipper buttonFlipper;

    private StyledOffsetButton resetButton;
    private StyledOffsetButton sendingStatusButton;
    private StyledOffsetButton sentStatusButton;
    private StyledOffsetButton okButton;

    private TextView contactSupportView;

    /**
     * Address from the last submit that passed validation, kept so the success message can quote
     * it.
     */
    private String email;

    private TextStyle linkStyle;
    private TextStyle errorStyle;

    //------------ Subscribers

    //Reset

    private final Object resetEventSubscriber = new Object() {
        // Runs on the main thread because it changes views, while the task posts its result from a
        // background job.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onResetPasswordResult(ResetPasswordResult resetPasswordResult) {
            // On success the field and flipper are hidden by showResetSuccess, and the flipper is
            // also set to the disabled "sent" state.
            if (resetPasswordResult.success) {
                showResetSuccess();
                setButtonState(R.id.reset_status_button_sent, false);
            } else {
                // Null and the literal "error" are what the task sends for exceptions and HTML
                // bodies, so both show the localized generic error. Any other server text is shown
                // verbatim, and the reset button is enabled again for a retry.
                if ("error".equals(resetPasswordResult.message) || resetPasswordResult.message == null) {
                    showErrorMessage(R.string.inform_reset_error);
                } else {
                    showErrorText(resetPasswordResult.message);
                }
                setButtonState(R.id.reset_button, true);
            }
        }
    };

    //------------ Private

    private void showErrorMessage(int errorId) {
        messageView.setText(errorId);
        ThemeManager.getInstance().applyTextStyle(messageView, getAppTheme(), errorStyle);
    }

    private void setButtonState(int state, boolean enabled) {
        // The state must be the id of a direct child of the flipper, because indexOfChild only
        // finds direct children.
        int flipperStateIndex = buttonFlipper.indexOfChild(buttonFlipper.findViewById(state));
        buttonFlipper.setDisplayedChild(flipperStateIndex);
        // The enabled flag is set on the flipper itself, not on the button it shows.
        buttonFlipper.setEnabled(enabled);
    }

    private void showErrorText(String text) {
        ThemeManager.getInstance().applyTextStyle(messageView, getAppTheme(), errorStyle);
        messageView.setText(text);
    }

    //------------ Protected

    protected boolean validateEmail(String email) {
        // Checks run in order (network, then empty, then format), and only the first failure shows
        // its message. For example, "user@" passes the empty check but fails EmailValidator.
        if (!((ZenbefenBaseApp) getApplication()).isNetworkAvailable()) {
            showErrorMessage(R.string.error_network_is_off);
            return false;
        } else if (TextUtils.isEmpty(email)) {
            showErrorMessage(R.string.error_email_empty);
            return false;
        } else if (!EmailValidator.getInstance().isValid(email)) {
            showErrorMessage(R.string.error_email_validation_failed);
            return false;
        }

        return true;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();
        LoginStyle loginStyle = appTheme.login;

        findViewById(R.id.layout_reset).setBackgroundColor(appTheme.parseColor(loginStyle.backgroundColor));

        UiUtil.styleEditText(emailField, appTheme);

        // Kept as fields because the message view is restyled between link and error looks after
        // theming.
        linkStyle = new TextStyle(appTheme.getTextStyle(loginStyle.forgotPasswordLinkTextStyle));
        errorStyle = new TextStyle(appTheme.getTextStyle(loginStyle.loginErrorTextStyle));

        // The contact-support link uses the same theme text style as linkStyle, applied directly.
        themeManager.applyTextStyle(contactSupportView, appTheme, appTheme.getTextStyle(loginStyle.forgotPasswordLinkTextStyle));
        themeManager.applyTextStyle(messageView, appTheme, linkStyle);

        // All three flipper buttons share the primary style so flipping between states keeps one
        // look; the OK button has its own login style.
        UiUtil.styleOffsetButton(resetButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        UiUtil.styleOffsetButton(sendingStatusButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        UiUtil.styleOffsetButton(sentStatusButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        UiUtil.styleOffsetButton(okButton, appTheme, appTheme.login.resetOkButton);
    }

    protected void sendResetRequest(String email) {
        final ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();

        String appName;
        // If the app_name string equals that fixed name it is sent as is. Otherwise the last
        // segment of the package name is used, so "com.example.foo" gives "foo". A package name
        // with no dot gives lastIndexOf -1, and the whole id is used.
        if (TextUtils.equals(getString(R.string.app_name), "Lumio")) {
            appName = getString(R.string.app_name);
        } else {
            String applicationId = app.getPackageName();
            appName = applicationId.substring(applicationId.lastIndexOf('.') + 1);
        }

        // The job runs in the background, and its only reply is the ResetPasswordResult event
        // handled by resetEventSubscriber.
        ResetPasswordTask resetPasswordTask = new ResetPasswordTask(app.userStore.getServerHolder(), email, appName, getResources());
        app.getRequestManager().addJobInBackground(resetPasswordTask);
    }

    protected abstract String getSupportEmail();

    //------------ Interaction

    protected void onResetClicked() {
        // Stored in the field before validation so showResetSuccess can later insert it into its
        // message.
        email = emailField.getText().toString();

        if (validateEmail(email)) {
            // Clears any earlier error before the request goes out.
            messageView.setText("");

            // Shows "sending" and disables the flipper until the result event arrives.
            setButtonState(R.id.reset_status_button_sending, false);

            sendResetRequest(email);
        }
    }

    protected void showResetSuccess() {
        // After success only the message and the OK button remain, and OK leaves the screen
        // through onBackPressed.
        emailField.setVisibility(View.GONE);
        buttonFlipper.setVisibility(View.GONE);

        ThemeManager.getInstance().applyTextStyle(messageView, getAppTheme(), linkStyle);

        messageView.setText(getString(R.string.prompt_reset_success, email));

        okButton.setVisibility(View.VISIBLE);
    }

    public void sendSupportEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links,
        // with the subject formatted around the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSupportEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_login_problems_subject, getString(R.string.app_name)));
        startActivity(Intent.createChooser(intent, getString(R.string.action_send_email_support)));
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    //------------ Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which need the inflated layout.
        setContentView(R.layout.act_reset_password);

        setupBackNavigation();
        setTitle(R.string.action_reset_pass);

        emailField = findViewById(R.id.reset_login);

        UiUtil.setHideKeyboardOnDone(emailField);

        messageView = findViewById(R.id.reset_text);
        messageView.setText(R.string.prompt_reset_desc);

        buttonFlipper = findViewById(R.id.reset_buttons_flipper);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });

        sendingStatusButton = findViewById(R.id.reset_status_button_sending);
        sentStatusButton = findViewById(R.id.reset_status_button_sent);

        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contactSupportView = findViewById(R.id.btn_contact_support);
        contactSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });

        Intent intent = getIntent();
        // A caller may pass the address under the "email" extra to prefill the field; with no
        // extra the field is left as the layout has it.
        String emailFromIntent = intent.getStringExtra("email");
        if (emailFromIntent != null) {
            emailField.setText(emailFromIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, no reset result is delivered to this screen.
        EventBus.getDefault().unregister(resetEventSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus eventBus = EventBus.getDefault();
        // The isRegistered check is needed because EventBus throws when the same subscriber is
        // registered twice.
        if (!eventBus.isRegistered(resetEventSubscriber)) {
            eventBus.register(resetEventSubscriber);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current field text under the "email" key.
        outState.putString("email", emailField.getText().toString());
    }
}
