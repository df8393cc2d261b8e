/*
 * Shows one device's name read-only, with optional edit and delete. onCreate takes the ids from
 * saved state or extras and loads the Device from the application's project. The toolbar's edit
 * item is shown only when support_edit is set, and it starts DeviceTilesDeviceEditActivity for
 * request code 200. When that screen returns result code 2, the device was deleted there, so this
 * activity passes the same result on and finishes. Any other result reloads the Device and redraws
 * its name. Deleting here sends a DeleteDeviceAction and returns 2, and back sends an
 * UpdateDeviceAction and returns -1, each with deviceId.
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
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class DeviceTilesDeviceViewActivity extends BaseActivity implements ConfirmDialogFragment.PositiveListener {

    private TextView nameView;
    private StyledOffsetButton deleteButton;

    private Device device;
    private int projectId;
    private int deviceId;
    /**
     * Both flags come only from the launching Intent and are not saved in onSaveInstanceState;
     * supportEdit controls the edit menu item and supportDelete is also passed on to the edit
     * screen.
     */
    private boolean supportEdit;
    private boolean supportDelete;

    /**
     * A null or empty name is replaced by the default name string, so the label and the title
     * always show text; for example, a device named "" displays default_device_name in both.
     */
    private void showDevice(Device device) {
        String title = device.getName();
        if (TextUtils.isEmpty(title)) {
            title = getString(AppResources.StringIds.default_device_name);
        }
        nameView.setText(title);
        setTitle(TextUtils.isEmpty(title) ? getString(AppResources.StringIds.default_device_name) : title);
    }


    /**
     * Removes any confirmation already shown under the same tag before showing a new one, so two
     * dialogs never stack; the answer arrives in onPositive.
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

    @Override
    public void onPositive(String tag) {
        // Sends the delete and returns result code 2 with deviceId, so the caller can tell a
        // deletion from a plain back (-1); unlike the edit screen, the default exit animation
        // runs.
        if ("confirm_delete_device".equals(tag)) {
            Intent data = new Intent();
            data.putExtra("deviceId", deviceId);

            sendAction(new DeleteDeviceAction(projectId, deviceId));

            setResult(2, data);
            finish();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        WidgetSettings settings = theme.widgetSettings;

        int bgColor = theme.parseColor(settings.body.getBackgroundColor());
        final LinearLayout layoutTop = (LinearLayout) findViewById(AppResources.ViewIds.layout_top);
        layoutTop.setBackgroundColor(bgColor);

        UiUtil.applyThemeToGroup(layoutTop, theme);

        // The read-only name uses the input field text style, so it looks like the editable field
        // on the edit screen.
        themeManager.applyTextStyle(nameView, theme, theme.getTextStyle(theme.widgetSettings.inputField.getTextStyle()));

        UiUtil.styleOffsetButtonWithBackground(deleteButton, theme, settings.button.criticalButton, false);

        int color = theme.parseColor(theme.getTextStyle(settings.button.criticalButton.getLabelTextStyle()));
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), AppResources.DrawableIds.icn_trash_new).mutate();
        drawable.setBounds(0, 0, drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // The edit action's view is looked up inside the toolbar and can be absent, in which case
        // the lookup returns null and its header text styling is skipped.
        ActionMenuItemView menuItem = (ActionMenuItemView) toolbar.findViewById(AppResources.ViewIds.action_edit);
        if (menuItem != null) {
            UiUtil.styleHeaderText(menuItem, theme);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // A deletion on the edit screen is passed on with the same data, which holds deviceId,
            // so the caller sees it just as if the delete had happened here.
            if (resultCode == 2) {
                setResult(2, data);
                finish();
            } else {
                // Any other result, including a cancel, re-reads the device from the project so a
                // name changed on the edit screen appears here.
                ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
                Project project = app.getProject(projectId);
                if (project != null) {
                    device = project.getDevice(deviceId);
                }
                if (device != null) {
                    showDevice(device);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("deviceId", deviceId);

        // Back sends the current Device in an UpdateDeviceAction before returning -1 with
        // deviceId.
        sendAction(new UpdateDeviceAction(projectId, device));

        setResult(-1, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.act_devicetiles_device_view);
        setupBackNavigation();

        nameView = (TextView) findViewById(AppResources.ViewIds.device_name);

        deleteButton = (StyledOffsetButton) findViewById(AppResources.ViewIds.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

        Intent intent = getIntent();

        // Saved state takes priority over extras for the ids, while both support flags are always
        // read from the launching Intent.
        Bundle arguments = savedInstanceState;
        if (arguments == null) {
            arguments = intent.getExtras();
        }

        supportEdit = intent.getBooleanExtra("support_edit", false);
        supportDelete = intent.getBooleanExtra("support_delete", false);

        if (arguments != null) {
            projectId = arguments.getInt("projectId");
            deviceId = arguments.getInt("deviceId");
        }

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        Project project = app.getProject(projectId);
        if (project != null) {
            device = project.getDevice(deviceId);
        }

        if (device != null) {
            showDevice(device);
        }

        // Without support_delete, the separator and the delete section are taken out of the
        // layout.
        if (!supportDelete) {
            findViewById(AppResources.ViewIds.separator_delete).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.layout_delete).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated menu show; whether the edit item is visible is decided
        // later in onPrepareOptionsMenu.
        getMenuInflater().inflate(AppResources.menu.devicetiles_device, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the shared model object once the screen is destroyed.
        device = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        // Opens the edit screen for request code 200, which onActivityResult checks. Only
        // support_delete is passed on and support_resetup is not, so the edit screen opened from
        // here always hides its setup section.
        if (id == AppResources.ViewIds.action_edit) {
            Intent intent = new Intent(DeviceTilesDeviceViewActivity.this, DeviceTilesDeviceEditActivity.class);
            intent.putExtra("projectId", projectId);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("support_delete", supportDelete);
            startActivityForResult(intent, 200);
            overridePendingTransition(0, 0);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit item is shown only when the launching Intent set support_edit.
        menu.findItem(AppResources.ViewIds.action_edit).setVisible(supportEdit);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids are saved; the support flags are read again from the Intent after
        // recreation.
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
    }

}
