/*
 * Shows the first screen of the app, with two buttons that open the login and registration screens
 * and optional product and company names. onCreate looks up the views, fills in or hides the names
 * according to boolean resources, and then styles everything from the current theme. It also reads
 * an int "message" extra: one specific value opens an update-app dialog, and any other value is
 * shown in a snackbar. Pressing back here also turns the application flag off and stops the
 * communication service.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.CalligraphyActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.dialog.UpdateAppDialog;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

/**
 * Start screen with login and sign-up buttons.
 */
public final class StartActivity extends CalligraphyActivity {

    /**
     * These four views are assigned in onCreate, which must happen before applyStartScreenTheme
     * runs because that method styles all of them.
     */
    private StyledOffsetButton loginButton;
    private StyledOffsetButton signupButton;
    private TextView companyNameView;
    private TextView productNameView;

    /**
     * Takes every colour and style from the theme ThemeManager currently holds. The login
     * background colour is used twice: for the top layout and as the base colour of the status
     * bar.
     */
    private void applyStartScreenTheme() {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();

        ButtonStyle buttonStyle = appTheme.widgetSettings.button;
        LoginStyle loginStyle = appTheme.login;

        int backgroundColor = appTheme.parseColor(loginStyle.backgroundColor);
        findViewById(R.id.layout_top).setBackgroundColor(backgroundColor);
        // Passing isLight lets the status bar choose dark or light icons to contrast with this
        // background.
        applyStatusBarColor(backgroundColor, appTheme.isLight());

        // The login button gets the theme's primary button style and sign-up gets secondary style
        // 1, so restyling one role leaves the other alone.
        UiUtil.styleOffsetButton(loginButton, appTheme, buttonStyle.primaryButton);
        UiUtil.styleOffsetButton(signupButton, appTheme, buttonStyle.secondaryButton1);

        // Both name views are styled even when onCreate has set them to GONE, which is harmless.
        themeManager.applyTextStyle(companyNameView, appTheme,
                appTheme.getTextStyle(loginStyle.companyNameTextStyle));
        themeManager.applyTextStyle(productNameView, appTheme,
                appTheme.getTextStyle(loginStyle.projectNameTextStyle));
    }

    /**
     * StartActivity is not finished here, so backing out of the login screen returns to this one.
     */
    private void openLoginScreen() {
        Intent intent  = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openRegisterScreen() {
        Intent intent  = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    // ==========================================================================================
    // Button listener
    // ==========================================================================================

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and dispatches on the view id. Clicks from any
            // other id do nothing.
            int id = v.getId();

            if (id == R.id.login_button) {
                openLoginScreen();
            } else if (id == R.id.signup_button) {
                openRegisterScreen();
            }
        }
    };

    // ==========================================================================================
    // Overrides
    // ==========================================================================================

    protected void applyStatusBarColor(int color, boolean isLight) {
        // Window.setStatusBarColor only exists from Lollipop, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar colour only takes effect if the translucent-status flag is cleared
            // and the window draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar gets a darkened version of the screen background, not the exact
            // colour.
            color = BitmapUtil.darkenColor(color);
            window.setStatusBarColor(color);
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR was added in API 23 (M), so this part is skipped on
            // Lollipop and Lollipop MR1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                // A light theme sets the light-status-bar flag for dark icons, and a dark theme
                // clears all flags.
                if (isLight) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    decorView.setSystemUiVisibility(0); //View.SYSTEM_UI_FLAG_VISIBLE
                }
            }
        }
    }

    /**
     * Backing out of the start screen is handled as leaving the app. The application's on flag is
     * set to false and CommunicationService is stopped before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ((ZenbefenBaseApp) getApplication()).setAppOn(false);

        stopService(new Intent(this, CommunicationService.class));

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call, or those calls return null.
        setContentView(R.layout.act_start);

        loginButton = (StyledOffsetButton) findViewById(R.id.login_button);
        loginButton.setOnClickListener(buttonClickListener);

        signupButton = (StyledOffsetButton) findViewById(R.id.signup_button);
        signupButton.setOnClickListener(buttonClickListener);

        productNameView = (TextView) findViewById(R.id.text_product);
        Resources resources = getResources();
        // A boolean resource decides, per build, whether the product name appears. GONE also
        // removes the view's space from the layout.
        boolean showName = resources.getBoolean(R.bool.start_show_product_name);
        if (showName) {
            productNameView.setText(getString(R.string.product_name));
        } else {
            productNameView.setVisibility(View.GONE);
        }

        companyNameView = (TextView) findViewById(R.id.text_company);
        showName = resources.getBoolean(R.bool.start_show_company_name);
        if (showName) {
            companyNameView.setText(getString(R.string.company_name));
        } else {
            companyNameView.setVisibility(View.GONE);
        }

        // Runs only after all four views are looked up, because it styles each of them.
        applyStartScreenTheme();

        Intent intent = getIntent();

        // The extra is used as a string resource id, and -1 is the default when it is missing.
        // Both -1 and 1 show nothing.
        int message = intent.getIntExtra("message", -1);
        if (message != -1 && message != 1) {
            // A message equal to the resource id that ServerResponse returns for code 20 opens
            // UpdateAppDialog instead of a snackbar.
            if (message == ServerResponse.getErrorMessageResourceId(20)) {
                FragmentManager fm = getSupportFragmentManager();
                UpdateAppDialog dialog = new UpdateAppDialog();
                dialog.show(fm, "update_app");
            } else {
                // Snackbar.make with an int treats the message as a string resource id.
                Snackbar.make(findViewById(R.id.layout_top),
                        message, Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
