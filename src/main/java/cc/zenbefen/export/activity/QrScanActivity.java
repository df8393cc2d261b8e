/*
 * Abstract base for screens that scan a QR code with the camera. The screen starts with a prompt
 * layout and a button. The button checks the camera permission, shows an explanation dialog when
 * Android asks for one, and otherwise requests the permission with code 104. Once the permission
 * is granted, showScanner adds a scanner fragment tagged "qr" and hides the prompt. Each scanned
 * text goes to the subclass's onQrCodeScanned, and the subclass also decides how to leave through
 * exitScanner. pendingScanStart postpones starting the scanner until fragments are resumed.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.qrscanner.BaseQrScannerFragment;
import com.zenbefen.android.qrscanner.QrResultListener;
import com.zenbefen.android.qrscanner.QrScannerFactory;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

public abstract class QrScanActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        ConfirmDialogFragment.PositiveListener {

    /**
     * Used both as the dialog's fragment tag and as the tag onPositive checks, so the two must
     * stay equal.
     */
    private final static String CAM_REQES_DIALOG_TAG = "cam_req";

    /**
     * Visible while no scanner is shown, invisible while it is.
     */
    private View scanLayout;
    private ImageView coverImage;
    private TextView messageText;
    private StyledOffsetButton actionButton;

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    /**
     * Every scanner fragment created by showScanner is connected here, so results reach
     * onQrCodeScanned.
     */
    protected void attachQrListener(BaseQrScannerFragment qrFragment) {
        qrFragment.addResultListener(qrListener);
    }

    protected abstract void onQrCodeScanned(String result);

    protected abstract void exitScanner(boolean isSuccess);

    /**
     * Set when the permission is granted while fragments are not resumed. onResumeFragments reads
     * it and clears it.
     */
    private boolean pendingScanStart = false;

    private final QrResultListener qrListener = new QrResultListener() {
        @Override
        public boolean handleResult(String result) {
            onQrCodeScanned(result);
            // Every result is passed to the subclass and reported as handled.
            return true;
        }
    };

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // A devices response closes the scanner and brings back the prompt. Other responses get
        // only the base handling.
        if (response instanceof GetDevicesResponse) {
            hideScanner();
        }
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    private final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ContextCompat.checkSelfPermission(QrScanActivity.this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                showScanner();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrScanActivity.this,
                        Manifest.permission.CAMERA)) {
                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    // Any earlier dialog with the same tag is removed in the same transaction, so
                    // repeated taps don't stack dialogs.
                    Fragment fragment = fragmentManager.findFragmentByTag(CAM_REQES_DIALOG_TAG);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                    ConfirmDialogFragment
                            .newDialogWithButtons(CAM_REQES_DIALOG_TAG,
                                    getString(R.string.error_permission_camera),
                                    R.string.action_ok, R.string.action_cancel)
                            .show(transaction, CAM_REQES_DIALOG_TAG);
                } else {
                    // Android asks for no explanation on the first request, and also after the
                    // user has turned off further prompts, so both cases request the permission
                    // directly.
                    ActivityCompat
                            .requestPermissions(QrScanActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    104);
                }
            }
        }
    };

    @Override
    public void onPositive(String tag) {
        // Only the camera dialog's OK triggers a request. Cancel simply leaves the prompt showing.
        if (CAM_REQES_DIALOG_TAG.equals(tag)) {
            ActivityCompat
                    .requestPermissions(QrScanActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            104);
        }
    }

    protected void showScanner() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment frCamera = fragmentManager.findFragmentByTag("qr");
        // If a "qr" fragment already exists, it is reused, so repeated calls never add a second
        // scanner.
        if (frCamera == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseQrScannerFragment frZxing = QrScannerFactory.createScannerFragment(this);
            attachQrListener(frZxing);
            transaction.replace(R.id.layout_fr, frZxing, "qr");
            transaction.commit();
        }

        // INVISIBLE hides the prompt but keeps its space in the layout.
        scanLayout.setVisibility(View.INVISIBLE);
    }

    protected void hideScanner() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment frCamera = fragmentManager.findFragmentByTag("qr");
        if (frCamera != null) {
            fragmentManager.beginTransaction().remove(frCamera).commit();
        }

        scanLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open scanner. Only when no scanner is showing does it leave with
        // exitScanner(false).
        if (getSupportFragmentManager().findFragmentByTag("qr") == null) {
            exitScanner(false);
        } else {
            hideScanner();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_export_qr_project_scan);
        setTitle(R.string.action_add_project);

        setupBackNavigation();

        scanLayout = findViewById(R.id.layout_scan_qr);

        coverImage = (ImageView) findViewById(R.id.img_cover);

        messageText = (TextView) scanLayout.findViewById(R.id.message);

        actionButton = (StyledOffsetButton) scanLayout.findViewById(R.id.action_primary);
        actionButton.setOnClickListener(cameraClickListener);

        // Starts on the prompt. A "qr" fragment that the fragment manager restored during
        // super.onCreate after recreation is removed here too.
        hideScanner();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        // comissioning is the field name used by AppTheme.
        ProvisioningStyle.QRProvisioningStyle style = appTheme.comissioning.getQrProvisioningStyle();

        TextStyle headerTextStyle = appTheme.getTextStyle(appTheme.header.getTextStyle());
        int headerTextColor = appTheme.parseColor(headerTextStyle.getColor());
        // Menu icons take the header text colour so they match the toolbar title.
        setMenuIconColor(headerTextColor);

        UiUtil.setToolbarTitle(toolbar, toolbar.getTitle(), false, appTheme);

        View parent = (View) coverImage.getParent();
        // mutate() gives this screen its own drawable state, so changing the alpha does not alter
        // other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_settings_cover).mutate();
        drawable.setAlpha(120);
        // View.setBackground exists only from API 16 (Jelly Bean), so older versions use the
        // deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            parent.setBackgroundDrawable(drawable);
        } else {
            parent.setBackground(drawable);
        }

        // SRC_ATOP tints the visible pixels of the cover image with the primary colour and keeps
        // its transparency.
        coverImage.setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.content_frame)
                .setBackgroundColor(appTheme.parseColor(style.getBackgroundColor()));

        WidgetSettings widgetSettings = appTheme.widgetSettings;

        UiUtil.styleOffsetButton(actionButton, appTheme, widgetSettings.button.primaryButton);

        TextStyle msgStyle = appTheme.getTextStyle(style.getMessageTextStyle());
        themeManager.applyTextStyle(messageText, appTheme, msgStyle);

        // Rebuilds the options menu so the new icon colour is applied.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow leaves with exitScanner(false), the same as back when no
            // scanner is open.
            case android.R.id.home:
                exitScanner(false);

                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes and empty results are ignored. An empty result comes from an
        // interrupted request. A denial leaves the prompt showing.
        if (requestCode == 104 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A fragment transaction committed after the state is saved would throw
                // IllegalStateException, so starting the scanner waits until fragments are
                // resumed.
                if (fragmentsResumed) {
                    showScanner();
                } else {
                    pendingScanStart = true;
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (pendingScanStart) {
            // The flag is cleared before starting, so the scanner is started only once per grant.
            pendingScanStart = false;
            showScanner();
        }
    }
}
