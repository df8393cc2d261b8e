/*
 * Lets the user rename one device of a project and optionally delete it. onCreate takes projectId
 * and deviceId from saved state or launch extras, looks the Device up through the application's
 * project and fills the name field. From then on, nameWatcher writes every edit straight into that
 * Device object. Nothing is sent while editing: back sends an UpdateDeviceAction with the changed
 * Device and returns -1, and a confirmed delete sends a DeleteDeviceAction and returns result code
 * 2. Both results put deviceId in the result Intent, and the extras support_delete and
 * support_resetup decide whether the delete and setup sections are shown.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

public class DeviceTilesDeviceEditActivity extends BaseActivity implements ConfirmDialogFragment.PositiveListener {

    private EditText nameEdit;
    private StyledOffsetButton setupButton;
    private StyledOffsetButton deleteButton;

    /**
     * Live model object from the application's project, changed in place by nameWatcher; it stays
     * null if the project or the device is not found.
     */
    private Device device;
    /**
     * Both ids default to 0 when neither saved state nor extras hold them, and they are written
     * back in onSaveInstanceState so a recreated activity finds the same device.
     */
    private int projectId;
    private int deviceId;

    /**
     * Removes a dialog already shown under the same tag in the same transaction before showing a
     * new one, so repeated taps or a restored dialog do not stack two confirmations; the answer
     * comes back through onPositive with that tag.
     */
    private void showDeleteConfirmation() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("confirm_delete_device");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment.newDialog("confirm_delete_device").show(ft, "confirm_delete_device");
    }

    private void setupDevice() {

    }

    @Override
    public void onPositive(String tag) {
        // Only the delete tag is acted on. The action is sent before finishing, and result code 2
        // with deviceId lets the caller tell a deletion from a plain back, which returns -1.
        if ("confirm_delete_device".equals(tag)) {
            Intent data = new Intent();
            data.putExtra("deviceId", deviceId);

            sendAction(new DeleteDeviceAction(projectId, deviceId));

            setResult(2, data);
            finish();
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        WidgetSettings settings = theme.widgetSettings;

        // The top layout gets the theme's body background, then its children, the name field, the
        // setup button as a primary button and the delete button as a critical button are styled.
        int bgColor = theme.parseColor(settings.body.getBackgroundColor());
        final LinearLayout layoutTop = (LinearLayout) findViewById(AppResources.ViewIds.layout_top);
        layoutTop.setBackgroundColor(bgColor);

        UiUtil.applyThemeToGroup(layoutTop, theme);

        UiUtil.styleEditText(nameEdit, theme);
        UiUtil.styleOffsetButton(setupButton, theme, settings.button.primaryButton);

        UiUtil.styleOffsetButtonWithBackground(deleteButton, theme, settings.button.criticalButton, false);

        int color = theme.parseColor(theme.getTextStyle(settings.button.criticalButton.getLabelTextStyle()));
        // mutate() gives this drawable its own state, so tinting it with the critical button's
        // label color does not change other users of the same trash icon resource.
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), AppResources.DrawableIds.icn_trash_new).mutate();
        drawable.setBounds(0, 0, drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("deviceId", deviceId);

        sendAction(new UpdateDeviceAction(projectId, device));

        setResult(-1, data);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.act_devicetiles_device_edit);
        setupBackNavigation();

        nameEdit = (EditText) findViewById(AppResources.ViewIds.edit_name);
        nameEdit.addTextChangedListener(nameWatcher);

        setupButton = (StyledOffsetButton) findViewById(AppResources.ViewIds.button_setup_device);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDevice();
            }
        });

        deleteButton = (StyledOffsetButton) findViewById(AppResources.ViewIds.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

        Intent intent = getIntent();

        // Saved state wins over launch extras so the ids survive recreation; the support flags
        // below are always read from the launching Intent, which Android hands back again after
        // recreation.
        Bundle arguments = savedInstanceState;
        if (arguments == null) {
            arguments = intent.getExtras();
        }
        if (arguments != null) {
            projectId = arguments.getInt("projectId");
            deviceId = arguments.getInt("deviceId");
        }

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        Project project = app.getProject(projectId);
        if (project != null) {
            device = project.getDevice(deviceId);
        }

        boolean supportDelete = intent.getBooleanExtra("support_delete", false);
        boolean supportResetup = intent.getBooleanExtra("support_resetup", false);

        // An empty name leaves the field empty but titles the screen with the default device name;
        // for example, a device named "" shows a blank field under a default_device_name title.
        if (device != null) {
            String title = device.getName();
            nameEdit.setText(title);
            setTitle(TextUtils.isEmpty(title) ? getString(AppResources.StringIds.default_device_name) : title);
        } else {
            setTitle(AppResources.StringIds.default_device_name);
        }

        // Without support_delete both the separator and the delete section are removed from
        // layout; without support_resetup the setup section is removed too.
        if (!supportDelete) {
            findViewById(AppResources.ViewIds.separator_delete).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.layout_delete).setVisibility(View.GONE);
        }
        if (!supportResetup) {
            findViewById(AppResources.ViewIds.layout_setup_device).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the shared model object once the screen is gone.
        device = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
    }

    // ---------
    // TextWatcher
    // ---------

    private final TextWatcher nameWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Each change overwrites the Device's name in memory, including an empty string when the
        // field is cleared; nothing reaches the model until back is pressed.
        public void afterTextChanged(Editable newValue) {
            if (device != null) {
                device.setName(newValue.toString());
            }
        }
    };
}
