/*
 * Shows the widgets of one device tile from a device tiles widget on its own dashboard screen, and
 * tints the toolbar and status bar to match the tile's template. The project, widget and tile ids
 * come from the launch intent or from saved state. setProject looks up the widget, tile and
 * template, sets the title, clears and reapplies the inner widgets' values, requests a sync for
 * the device and marks the project active. Sync responses for this widget recolor both bars when
 * the template uses a special gradient color. The info menu opens a device view screen; if that
 * screen returns code 2, this screen passes the code back with the ids and closes.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * DeviceTilesTileActivity for tiles devices
 */
public class DeviceTilesTileActivity extends BaseDashboardActivity {

    /**
     * The device tiles widget, this device's tile in it and that tile's template are all resolved
     * in setProject and cleared in onDestroy; they stay null until a project with a matching
     * widget and tile is set.
     */
    private DeviceTiles deviceTiles;
    private Tile tile;
    private TileTemplate tileTemplate;

    /**
     * Both ids come from the intent extras or from saved state; tileId holds a device id, since
     * the tile is looked up with getTileByDeviceId.
     */
    private int widgetId;
    private int tileId;

    private View contentFrame;

    /**
     * These flags are read only from the launch intent and are passed unchanged to the device view
     * screen.
     */
    private boolean supportDelete;
    private boolean supportEdit;

    public DeviceTilesTileActivity() {
    }

    /**
     * The device id is stored under the tile_id key, which onCreate reads back into tileId.
     */
    public static Intent createIntent(Context context, int projectId, int widgetId, int deviceId) {
        Intent intent = new Intent(context, DeviceTilesTileActivity.class);
        intent.putExtra("id", projectId);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("tile_id", deviceId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the widget's active tile after going back; the null check covers a screen that
        // closes before setProject has resolved the widget.
        if (deviceTiles != null) {
            deviceTiles.setActiveTile(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AppResources.menu.devicetiles_tile, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result;
        // The info action opens the device view for this device with request code 200, and
        // onActivityResult checks for that code.
        if (id == AppResources.ViewIds.action_info) {
            Intent intent = new Intent(this, DeviceTilesDeviceViewActivity.class);
            intent.putExtra("projectId", projectId);
            intent.putExtra("deviceId", tileId);

            intent.putExtra("support_edit", supportEdit);
            intent.putExtra("support_delete", supportDelete);
            startActivityForResult(intent, 200);

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.act_devicetiles_tile);
        setupBackNavigation();

        contentFrame = findViewById(AppResources.ViewIds.content_frame);

        DashboardLayout dashboardLayout = (DashboardLayout) findViewById(AppResources.ViewIds.layout_dashboard);
        setDashboardLayout(dashboardLayout);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(AppResources.ViewIds.layout_coordinator);
        setCoordinatorLayout(coordinatorLayout);

        Intent intent = getIntent();
        // The edit and delete flags always come from the launch intent, because
        // onSaveInstanceState does not store them.
        supportDelete = intent.getBooleanExtra("support_delete", false);
        supportEdit = intent.getBooleanExtra("support_edit", false);

        Bundle extras = intent.getExtras();
        // On recreation the saved bundle replaces the intent extras; both use the same id,
        // widget_id and tile_id keys.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        projectId = extras.getInt("id");
        widgetId = extras.getInt("widget_id");
        tileId = extras.getInt("tile_id");

        // RESULT_OK with both ids is set up front, so the caller receives them on a normal exit;
        // onActivityResult may replace it with code 2.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("widget_id", widgetId);
        resultIntent.putExtra("tile_id", tileId);
        setResult(Activity.RESULT_OK, resultIntent);

        refreshProject();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceTiles = null;
        tileTemplate = null;

        tile = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the inner widgets through their helpers on pause; the checks skip this if
        // setProject never resolved the widget.
        if (project != null && deviceTiles != null && deviceTiles.getWidgets() != null) {
            HelperRegistry.getInstance().applyToWidgetsActive(this, project, deviceTiles.getWidgets(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh values for this device each time the screen comes back to the foreground.
        sendAction(new SyncAction(projectId, tileId));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", projectId);
        outState.putInt("widget_id", widgetId);
        outState.putInt("tile_id", tileId);
    }

    @Override
    public void setProject(Project project) {
        // The screen closes when the id does not point to a device tiles widget or when that
        // widget has no tile for this device, so the code below can rely on deviceTiles and tile
        // being set.
        Widget widget = project.getWidget(widgetId);
        if (!(widget instanceof DeviceTiles)) {
            finish();
            return;
        }

        deviceTiles = (DeviceTiles) widget;
        tile = deviceTiles.getTileByDeviceId(tileId);
        if (tile == null) {
            finish();
            return;
        }
        tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());

        // An active project takes the title from the device name, or a default name when that is
        // blank; an inactive one uses the template name, or a template hint. If neither source
        // exists, the title stays as it was.
        if (project.isActive()) {
            if (project.containsDevice(tileId)) {
                String name = project.getDevice(tileId).getName();
                setTitle(TextUtils.isEmpty(name) ? getString(AppResources.Strings.default_device_name) : name);
            }
        } else {
            if (tileTemplate != null) {
                String name = tileTemplate.getName();
                setTitle(TextUtils.isEmpty(name) ? getString(AppResources.Strings.hint_template) : name);
            }
        }

        // The tile is marked active before the widget values are cleared and reapplied below.
        deviceTiles.setActiveTile(tile);

        List<Widget> widgets = deviceTiles.getWidgets();
        if (widgets != null) {
            HelperRegistry helperRegistry = HelperRegistry.getInstance();
            // Clears each inner widget's value through its helper, so the widgets start empty
            // until the sync requested below brings in this device's values.
            for (Widget innerWidget : widgets) {
                helperRegistry.getHelperFor(innerWidget).clearWidgetValue(project, innerWidget);
            }
        }

        sendAction(new SyncAction(projectId, tileId));

        if (deviceTiles != null && deviceTiles.getWidgets() != null) {
            HelperRegistry.getInstance().applyToWidgets(this, project, deviceTiles.getWidgets());
        }

        // The base class gets the project only after the fields above are set, and the project is
        // then marked active.
        super.setProject(project);
        setProjectActive(true);
    }

    @Override
    protected void onProjectLoaded(Project project) {

    }

    @Override
    protected void onProjectActivated(Project project) {

    }

    @Override
    protected void onProjectDeactivated(Project project) {

    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();

        // The menu icon color defaults to the header text color and changes only for the style's
        // light or dark template colors.
        int menuIconColor = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());
        if (tileTemplate != null) {
            int templateColor = tileTemplate.getColor();

            DeviceTilesStyle style = appTheme.widget.deviceTiles;
            // A template in the style's light color gets the dark menu icon color, and one in the
            // dark color gets the light menu icon color; any other color keeps the header text
            // color.
            if (templateColor == style.getLightColor(appTheme)) {
                menuIconColor = style.getDarkColor(appTheme);
            } else if (templateColor == style.getDarkColor(appTheme)) {
                menuIconColor = style.getLightColor(appTheme);
            }
        }

        // Stores the chosen color before applyToolbarTheme, which tints the title and the
        // navigation icon with it.
        setMenuIconColor(menuIconColor);
        applyToolbarTheme();

        ProjectStyle projectStyle = appTheme.projectStyle;

        // The content frame and the coordinator both take the project background color.
        contentFrame.setBackgroundColor(appTheme.parseColor(projectStyle.getBackgroundColor()));
        getCoordinatorLayout().setBackgroundColor(appTheme.parseColor(projectStyle.getBackgroundColor()));
    }

    @Override
    protected void applyToolbarTheme() {
        super.applyToolbarTheme();

        TextView titleTextView = (TextView) toolbar.findViewById(AppResources.ViewIds.toolbar_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(menuIconColor);
        }
        toolbar.getNavigationIcon().setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);

        // The toolbar background follows the tile's template color; a special color is first
        // resolved to a gradient color from the tile's current pin value.
        if (tile != null) {
            TileTemplate tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());
            if (tileTemplate != null) {
                int templateColor = tileTemplate.getColor();
                if (BitmapUtil.isSpecialColor(templateColor)) {
                    SplitPin splitPin = tile.getSplitPin();
                    Pin pin = splitPin.getUiPin();
                    String pinValue = splitPin.getValue();

                    ThemePalette palette = getAppTheme().getPalette();

                    // With no value or no UI pin, the gradient edge color is used. A long or float
                    // value is first mapped for this device with PinValueMapper and then resolved
                    // within the split pin's min and max. Values of other types also fall back to
                    // the edge color.
                    if (TextUtils.isEmpty(pinValue) || pin == null) {
                        templateColor = BitmapUtil.getGradientEdgeColor(palette, templateColor, true);
                    } else {
                        Value value = new Value(pinValue, pin.getType());
                        if (value.isLong()) {
                            long valueNumber = PinValueMapper.getPinMappedLong(project, tile.getDeviceId(), splitPin, value.getLong());
                            templateColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), valueNumber, templateColor, palette);
                        } else if (value.isFloat()) {
                            float valueNumber = PinValueMapper.getPinMappedFloat(project, tile.getDeviceId(), splitPin, value);
                            templateColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), valueNumber, templateColor, palette);
                        } else {
                            templateColor = BitmapUtil.getGradientEdgeColor(palette, templateColor, true);
                        }
                    }
                }

                // The background is set for any template color, not only special ones, so the
                // toolbar matches the template whenever a template is found.
                toolbar.setBackgroundColor(templateColor);
            }
        }
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        super.onServerResponse(serverResponse);
        // Responses with no project id or with this project's id are accepted. Only sync values
        // for this widget cause a recolor, and only when the template uses a special color, since
        // other colors do not depend on pin values.
        if (serverResponse.getProjectId() == ServerResponse.NO_PROJECT || projectId == serverResponse.getProjectId()) {
            if (serverResponse instanceof SyncValueResponse) {
                SyncValueResponse valueResponse = (SyncValueResponse) serverResponse;
                if (deviceTiles != null
                        && valueResponse.getWidgetId() == deviceTiles.getId()
                        && tileTemplate != null) {

                    if (BitmapUtil.isSpecialColor(tileTemplate.getColor())) {
                        applyToolbarTheme();
                        applyWindowTheme();
                    }
                }
            }
        }
    }

    @Override
    protected void applyWindowTheme() {
        AppTheme appTheme = getAppTheme();
        if (appTheme != null) {
            int color = appTheme.getPrimaryColor();
            boolean isLight = appTheme.isLight();

            // Starts from the theme's primary color and light flag. A template that is found
            // replaces the color, and for special colors the same pin-value gradient used in
            // applyToolbarTheme picks it.
            if (tile != null) {
                TileTemplate tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());
                if (tileTemplate != null) {
                    int templateColor = tileTemplate.getColor();

                    DeviceTilesStyle style = appTheme.widget.deviceTiles;
                    // These branches mirror applyTheme. A light template color means dark status
                    // bar icons are needed (isLight true), and a dark one means light icons.
                    if (templateColor == style.getLightColor(appTheme)) {
                        isLight = true;
                    } else if (templateColor == style.getDarkColor(appTheme)) {
                        isLight = false;
                    } else if (BitmapUtil.isSpecialColor(templateColor)) {
                        SplitPin splitPin = tile.getSplitPin();
                        Pin pin = splitPin.getUiPin();
                        String pinValue = splitPin.getValue();

                        ThemePalette palette = getAppTheme().getPalette();

                        if (TextUtils.isEmpty(pinValue) || pin == null) {
                            templateColor = BitmapUtil.getGradientEdgeColor(palette, templateColor, true);
                        } else {
                            Value value = new Value(pinValue, pin.getType());
                            if (value.isLong()) {
                                long valueNumber = PinValueMapper.getPinMappedLong(project, tile.getDeviceId(), splitPin, value.getLong());
                                templateColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), valueNumber, templateColor, palette);
                            } else if (value.isFloat()) {
                                float valueNumber = PinValueMapper.getPinMappedFloat(project, tile.getDeviceId(), splitPin, value);
                                templateColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), valueNumber, templateColor, palette);
                            } else {
                                templateColor = BitmapUtil.getGradientEdgeColor(palette, templateColor, true);
                            }
                        }
                    }

                    // For the style's light and dark colors the template color is used as it is;
                    // for any other color the theme's own isLight value is kept.
                    color = templateColor;
                }
            }

            applyStatusBarColor(color, isLight);
        }
    }

    @Override
    protected List<WidgetType> getWidgetTypes() {
        // This screen offers no widget types to add and never reports edit mode.
        return new LinkedList<>();
    }

    @Override
    protected boolean isEditMode() {
        return false;
    }

    @Override
    protected void updateDashboardProject(Project project) {
        // Draws the dashboard from the tile's template inside the device tiles widget.
        getDashboardLayout().loadTemplate(project, deviceTiles, tile.getTemplateId());
    }

    @Override
    protected void onWidgetClicked(Widget widget) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 from the device view is passed on with both ids, replacing the earlier
        // RESULT_OK, and this screen then closes.
        if (requestCode == 200) {
            if (resultCode == 2) {
                Intent intent = new Intent();
                intent.putExtra("widget_id", widgetId);
                intent.putExtra("tile_id", tileId);
                setResult(2, intent);
                finish();
            }
        }
    }
}
