/*
 * Lets a user provision a project's devices by scanning QR codes. It checks the camera permission,
 * shows a scanner fragment tagged "qr", sends each scanned token to the server, then reloads the
 * device list and shows a summary. Data flows from a button through openCameraListener and
 * showQrScanner to qrCallback, which sends AssignTokenAction; onServerResponse then chains
 * GetDevicesAction, and showScanLayout and updateState redraw the screen from the application's
 * project data. Subclasses supply finishWithResult, which gets devicesSetup: true once any device
 * of the project has a token. projectId survives recreation through the saved-state bundle.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import cc.zenbefen.export.R;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.qrscanner.BaseQrScannerFragment;
import com.zenbefen.android.qrscanner.QrScannerFactory;
import com.zenbefen.android.qrscanner.QrResultListener;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.AssignTokenResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

public abstract class QrProvisioningActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmDialogFragment.PositiveListener {

    /**
     * Read in onCreate from intent extras or the saved bundle, -1 when the key is absent, and
     * written back in onSaveInstanceState.
     */
    private int projectId;

    //ui elements
    private View scanLayout;
    private ImageView cover;
    private TextView message;
    private StyledOffsetButton primaryButton;
    private TextView secondaryButton;

    //color
    private int primaryColor = -1;

    //not saved
    private boolean devicesSetup;
    /**
     * Set when this activity adds the scanner fragment, or when it finds a restored scanner by
     * tag in showQrScanner.
     */
    private BaseQrScannerFragment qrFragment;

    /**
     * Kept so that a rejected assignment can be handed back to the scanner together with the token
     * that failed.
     */
    private String scannedToken;

    /**
     * Put on the primary button in place of openCameraListener once updateState finds a device
     * with a token.
     */
    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult(devicesSetup);
        }
    };

    /**
     * Stores the token and asks the server to assign it to this project; the reply is handled in
     * onServerResponse.
     */
    private final QrResultListener qrCallback = new QrResultListener() {
        @Override
        public boolean handleResult(String token) {
            scannedToken = token;
            sendAction(new AssignTokenAction(getProjectId(), token));
            return true;
        }
    };
    /**
     * Three paths: permission granted opens the scanner; an earlier denial with a rationale shows
     * the "cam_req" dialog, whose OK reaches onPositive; otherwise the permission is requested
     * directly with code 104, the code onRequestPermissionsResult checks.
     */
    private final View.OnClickListener openCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(QrProvisioningActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrProvisioningActivity.this,
                        Manifest.permission.CAMERA)) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentByTag("cam_req");

                    // Any earlier "cam_req" dialog is removed in the same transaction, so only one
                    // rationale dialog is on screen.
                    FragmentTransaction ft = fm.beginTransaction();

                    if (fragment != null) {
                        ft.remove(fragment);
                    }

                    ConfirmDialogFragment.newDialogWithButtons("cam_req",
                            getString(R.string.error_permission_camera),
                            R.string.action_ok, R.string.action_cancel).show(ft, "cam_req");
                } else {
                    ActivityCompat.requestPermissions(QrProvisioningActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            104);
                }
            }
        }
    };

    /**
     * Set when the grant arrives before fragments are resumed; the scanner is then added in
     * onResumeFragments, where a fragment transaction can be committed.
     */
    private boolean pendingCameraStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_export_provisioning_qr);
        setTitle(R.string.action_scan_qr);
        setupBackNavigation();

        scanLayout = findViewById(R.id.layout_scan_qr);

        cover = (ImageView) findViewById(R.id.img_cover);

        message = (TextView) scanLayout.findViewById(R.id.message);

        primaryButton = (StyledOffsetButton) scanLayout.findViewById(R.id.action_primary);
        primaryButton.setOnClickListener(openCameraListener);
        secondaryButton = (TextView) scanLayout.findViewById(R.id.action_secondary);
        secondaryButton.setOnClickListener(openCameraListener);

        // A recreated activity reads the saved bundle; on first start the launch intent's extras
        // are used.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        projectId = args.getInt("projectId", -1);

        //if QR scan action requested - open camera when permission is already granted
        if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                showScanLayout();
            }
        } else {
            showScanLayout();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 104 is handled. A denial or an empty result array leaves the screen as it is.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fragmentsResumed) {
                    showQrScanner();
                } else {
                    pendingCameraStart = true;
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (pendingCameraStart) {
            // Cleared before the call so the deferred start happens once.
            pendingCameraStart = false;
            showQrScanner();
        }
    }

    private void showQrScanner() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment qr = fragmentManager.findFragmentByTag("qr");

        // The scanner is added only once. If it already exists, its result listener is set
        // again and the scan layout is hidden.
        if (qr == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            qrFragment = QrScannerFactory.createScannerFragment(this);
            setScannerCallback(qrFragment);
            fragmentTransaction.replace(R.id.layout_fr, qrFragment, "qr");
            fragmentTransaction.commit();
        } else if (qrFragment != qr) {
            qrFragment = (BaseQrScannerFragment) qr;
            setScannerCallback(qrFragment);
        }

        // INVISIBLE hides the summary but keeps its layout space.
        scanLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The reply comes back as a GetDevicesResponse, which closes the scanner and redraws the
     * summary.
     */
    public void requestDevices() {
        sendAction(new GetDevicesAction(projectId));
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
    }

    /**
     * Subclasses may override this to attach other listeners; each call adds qrCallback again.
     */
    protected void setScannerCallback(BaseQrScannerFragment scanner) {
        scanner.addResultListener(qrCallback);
    }

    /**
     * setup is the current devicesSetup value at the moment the activity is left.
     */
    protected abstract void finishWithResult(boolean setup);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow always finishes, even while the scanner is shown, unlike
            // onBackPressed.
            case android.R.id.home: {
                finishWithResult(devicesSetup);
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response instanceof AssignTokenResponse) {
            // On success the scanner stays open until the device list arrives; on failure the
            // token goes back to the scanner with an error text and a snackbar repeats the
            // message.
            if (response.getCode() == ServerResponse.OK) {
                requestDevices();
            } else {
                // Relies on qrFragment set in showQrScanner, which also picks up a scanner
                // restored by the framework.
                qrFragment.putResult(scannedToken, getString(R.string.error_qr_not_valid));
                Snackbar.make(findViewById(R.id.layout_fr), R.string.error_qr_not_valid, Snackbar.LENGTH_LONG).show();
            }
        } else if (response instanceof GetDevicesResponse) {
            showScanLayout();
        }
    }

    protected int getProjectId() {
        return projectId;
    }

    protected void showScanLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment qr = fragmentManager.findFragmentByTag("qr");

        // The scanner is removed only if present, so this is also called on first start when no
        // scanner exists.
        if (qr != null) {
            fragmentManager.beginTransaction().remove(qr).commit();
        }

        scanLayout.setVisibility(View.VISIBLE);

        updateState();
    }

    /**
     * For example, three devices with two tokens give setupAll false and devicesSetup true, so the
     * partial branch runs; three tokens give the full-success branch; no tokens, no project or an
     * empty device list give the setup prompt.
     */
    private void updateState() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        Project project = app.getProject(projectId);

        if (project != null && !project.getDevices().isEmpty()) {
            boolean setupAll = true;
            Iterator<Device> deviceIterator = project.getDevices().iterator();
            while (deviceIterator.hasNext()) {
                Device device = deviceIterator.next();
                if (TextUtils.isEmpty(device.getToken())) {
                    setupAll = false;
                } else {
                    devicesSetup = true;
                }
            }

            if (setupAll) {
                // The message picks the single-device string when the list has exactly one entry
                // and the plural string otherwise.
                message.setText(project.getDevices().size() == 1 ? R.string.alert_setuped_device_success :
                        R.string.alert_setuped_devices_success);
                secondaryButton.setVisibility(View.GONE);


                primaryButton.setText(R.string.action_continue);
                primaryButton.setOnClickListener(continueClickListener);

                // The cover stops opening the camera once a device is set up.
                cover.setImageResource(R.drawable.icn_connected_provision);
                cover.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                cover.setOnClickListener(null);
            } else if (devicesSetup) {
                // For partial setup the secondary "add another device" button, wired to
                // openCameraListener in onCreate, stays available for scanning more devices.
                message.setText(R.string.alert_setuped_device_success);
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.action_continue);
                primaryButton.setOnClickListener(continueClickListener);

                cover.setImageResource(R.drawable.icn_connected_provision);
                cover.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                cover.setOnClickListener(null);
            } else {
                showSetupPrompt();
            }
        } else {
            showSetupPrompt();
        }
    }

    /**
     * Restores the initial state: the primary button and the cover both open the camera, undoing
     * any continue state.
     */
    private void showSetupPrompt() {
        message.setText(R.string.prompt_setup_device_via_qr);
        secondaryButton.setVisibility(View.GONE);

        primaryButton.setText(R.string.action_open_camera);
        primaryButton.setOnClickListener(openCameraListener);

        cover.setImageResource(R.drawable.icn_qr);
        cover.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        cover.setOnClickListener(openCameraListener);
    }

    @Override
    public void onBackPressed() {
        // While the scanner is shown, back finishes the activity if it was launched straight into
        // scanning, and otherwise returns to the summary; with no scanner it finishes.
        if (getSupportFragmentManager().findFragmentByTag("qr") != null) {
            if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
                finishWithResult(devicesSetup);
            } else {
                showScanLayout();
            }
        } else {
            finishWithResult(devicesSetup);
        }
    }

    @Override
    public void onPositive(String tag) {
        if ("cam_req".equals(tag)) {
            ActivityCompat.requestPermissions(QrProvisioningActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    104);
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        ThemeManager themeManager = ThemeManager.getInstance();

        ProvisioningStyle.QRProvisioningStyle provisioningStyle = appTheme.comissioning.getQrProvisioningStyle();

        // Kept for the tints that updateState and showSetupPrompt apply later.
        primaryColor = appTheme.getPrimaryColor();
        setMenuIconColor(appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor()));

        UiUtil.setToolbarTitle(toolbar, toolbar.getTitle(), false, appTheme);

        View parent = (View) cover.getParent();
        // mutate gives this view its own drawable state, so the alpha change does not reach other
        // users of the same resource.
        Drawable bg = ContextCompat.getDrawable(this, R.drawable.bg_settings_cover).mutate();
        bg.setAlpha(120);
        // setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            parent.setBackgroundDrawable(bg);
        } else {
            parent.setBackground(bg);
        }

        // This uses SRC_ATOP, while updateState and showSetupPrompt later tint with SRC_IN.
        cover.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.content_frame).setBackgroundColor(appTheme.parseColor(provisioningStyle.getBackgroundColor()));

        UiUtil.styleOffsetButton(primaryButton, appTheme, appTheme.widgetSettings.button.primaryButton);

        TextStyle messageTextStyle = appTheme.getTextStyle(provisioningStyle.getMessageTextStyle());
        themeManager.applyTextStyle(message, appTheme, messageTextStyle);

        //apply text color to QR icon
        TextStyle addDevicesTextStyle = appTheme.getTextStyle(provisioningStyle.getAddDeviceTextStyle());
        int textColor = appTheme.parseColor(addDevicesTextStyle);
        // The icon is sized to the text style's size converted from dp to pixels, so it matches
        // the label height.
        int iconSize = (int) UiUtil.dpToPx(addDevicesTextStyle.getSize(), this);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icn_qr).mutate();
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // The text starts with two spaces: the first is covered by the image span on range 0 to 1
        // and the second leaves a gap before the label.
        SpannableStringBuilder spannable = new SpannableStringBuilder("  " + getString(R.string.action_add_another_device));
        spannable.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryButton.setText(spannable);
        themeManager.applyTextStyle(secondaryButton, appTheme, addDevicesTextStyle);

        // Rebuilds the options menu so it picks up the menu icon color set above.
        invalidateOptionsMenu();
    }

    /**
     * Always returns the ThemeManager singleton's current theme, which applyTheme reads.
     */
    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }
}
