/*
 * Holds stateless helpers over the project model: random ids in fixed ranges, linear lookups of
 * apps, projects and widgets, connection checks on devices, and the pass that attaches hardware
 * models and repairs stored widget settings. The update path runs from updateProfileModels through
 * updateProjectModels, which resolves the project's theme, to updateProjectWithModels. That method
 * attaches models to devices by board name and refreshes widgets bound to devices, tags and device
 * selectors. It then sets default colors and calls applyWidgetFixes on every widget.
 * updateWidgetModel does the same for one widget, and all of these change the objects passed in.
 */
package com.zenbefen.android.utils;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.helpers.widgets.devicemanagement.DeviceTilesSync;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.eventor.Rule;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public final class ProjectUtils {

    // Ids fall in [0, 100000), and the second and third ranges give [100000, 200000) and [200000,
    // 300000). Ids drawn from different ranges can't collide, but two draws from the same range
    // can repeat.
    public static int randomId() {
        return randomInRange(0, 100000);
    }

    public static int randomIdInSecondRange() {
        return randomInRange(100000, 200000);
    }

    public static int randomIdInThirdRange() {
        return randomInRange(200000, 300000);
    }

    public static int randomIdUpTo100000() {
        return randomInRange(0, 100000);
    }

    // Covers the first and second ranges together, 0 to 199999.
    public static int randomIdUpTo200000() {
        return randomInRange(0, 200000);
    }

    private static final Random GENERATOR = new Random();

    // A single shared generator serves every call. The result lies in [min, max); for example
    // (100000, 200000) gives 100000 to 199999.
    private static int randomInRange(int inclusiveMin, int exclusiveMax) {
        return inclusiveMin + GENERATOR.nextInt(exclusiveMax - inclusiveMin);
    }

    public static int randomNonNegativeInt() {
        // Gives 0 to Integer.MAX_VALUE - 1.
        return randomInRange(0, Integer.MAX_VALUE);
    }

    // Returns the first app in list order whose project ids include projectId, or null when no app
    // does.
    public static App findAppByProjectId(List<App> apps, int projectId) {
        for (App app : apps) {
            for (int id : app.getProjectIds()) {
                if (id == projectId) {
                    return app;
                }
            }
        }

        return null;
    }

    // Scans linearly; if several projects share the id, which one is returned depends on the set's
    // iteration order. Returns null when none match.
    public static Project findProjectById(Set<Project> projects, int projectId) {
        for (Project project : projects) {
            if (project.getId() == projectId) {
                return project;
            }
        }

        return null;
    }

    public static Widget findWidgetById(List<Widget> widgets, int id) {
        for (Widget widget : widgets) {
            if (widget.getId() == id) {
                return widget;
            }
        }

        return null;
    }

    // Returns the first widget of the type in list order, or null.
    public static Widget findWidgetByTypeAny(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return widget;
            }
        }

        return null;
    }

    // Returns null, not an empty list, when no widget matches, so callers must check for null;
    // matches keep their list order.
    public static List<Widget> filterWidgetsByType(List<Widget> widgets, WidgetType type) {
        List<Widget> filtered = null;
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                if (filtered == null) {
                    filtered = new LinkedList<>();
                }
                filtered.add(widget);
            }
        }
        return filtered;
    }

    public static Widget findFirstWidgetByType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    public static boolean hasWidgetOfType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return true;
            }
        }
        return false;
    }

    //--------------------------------------------- Updates objects

    public static void updateProfileModels(UserProfile userProfile, List<HardwareModel> models) {
        // A profile with no project list is left unchanged.
        List<Project> projectList = userProfile.getProjects();
        if (projectList != null) {
            for (Project project : projectList) {
                updateProjectModels(project, models);
            }
        }
    }

    // Repairs a widget's stored settings in place. The model may be null, and every step that
    // reads it is then skipped. MultiPinWidget pin counts are checked against the model, and a
    // write frequency of zero becomes 100.
    private static void applyWidgetFixes(Project project, Widget widget, HardwareModel model) {
        if (widget instanceof MultiPinWidget && model != null) {
            MultiPinWidget multiPinWidget = (MultiPinWidget) widget;
            multiPinWidget.checkForWrongPinsCount(model);
        }
        if (widget instanceof WriteFrequencyWidget) {
            WriteFrequencyWidget writeWidget = (WriteFrequencyWidget) widget;
            if (writeWidget.getFrequency() == 0) {
                writeWidget.setFrequency(100);
            }
        }

        //correcting invalid or missing widget settings
        switch (widget.getType()) {
            case DEVICE_TILES:
                DeviceTiles tiles = (DeviceTiles) widget;
                for (Tile tile : tiles.getTiles()) {
                    // If the template is missing, the tile keeps its null ui pin.
                    TileTemplate template = tiles.getTemplateById(tile.getTemplateId());
                    //tile without its own ui pin takes the one of its template
                    if (tile.getSplitPin().getUiPin() == null && template != null &&
                            template.getSplitPin().getUiPin() != null) {
                        tile.getSplitPin().setUiPin(template.getSplitPin().getUiPin());
                    }
                }
                // The tile order cached for this project is reconciled with the tiles. Device ids
                // are rewritten from that cache only when the sync reports a change, but the tiles
                // are sorted in every case.
                SparseIntArray tilesSorting = AppCache.getInstance().getTilesSort(project.getId());
                if (tilesSorting != null) {
                    boolean dirty = DeviceTilesSync.syncTileDeviceIds(tiles, tilesSorting);
                    if (dirty) {
                        tiles.setDeviceIds(tilesSorting);
                    }
                }

                DeviceTilesSync.sortTiles(project, tiles);
                break;
            case LOGGER:
                HistoryGraph graph = (HistoryGraph) widget;
                for (int i = 0, size = graph.getPinsCount(); i < size; i++) {
                    SplitPin pin = graph.getPin(i);
                    //moving value into an empty label
                    if (!TextUtils.isEmpty(pin.getValue()) && TextUtils.isEmpty(pin.getLabel())) {
                        pin.setLabel(pin.getValue());
                        pin.setValue(null);
                    }
                }
                // Equal min and max leave no usable range, so auto Y scaling is switched on; when
                // a model is known, the range is also reset to the model's PWM min and max.
                if (graph.getMin() == graph.getMax()) {
                    graph.setAutoYCoords(true);
                    //set current default values for graph
                    if (model != null) {
                        graph.setMin(model.getPwmMin());
                        graph.setMax(model.getPwmMax());
                    }
                }
                // ALL is replaced with THREE_MONTHS; other periods stay as they are.
                if (graph.getPeriod() == GraphPeriod.ALL) {
                    graph.setPeriod(GraphPeriod.THREE_MONTHS);
                }
                break;
            case TABLE:
                Table table = (Table) widget;
                Table.Column[] columns = table.getColumns();
                if (columns != null) {
                    // i counts columns up to the first one named "indicator". For columns [name,
                    // indicator, value] the loop stops at i = 1, and that slot gets a new "icon"
                    // column. Only the first match is replaced, and when none matches, needReplace
                    // stays false and nothing is written.
                    int i = 0;
                    boolean needReplace = false;

                    for (Table.Column column : columns) {
                        needReplace = "indicator".equals(column.getName());
                        if (needReplace) {
                            break;
                        }
                        i++;
                    }

                    if (needReplace) {
                        columns[i] = new Table.Column("icon");
                    }
                }
                // Rows with a repeated id are dropped and the first occurrence is kept; removal
                // goes through the iterator so the list can change during the walk.
                Set<Integer> ids = new HashSet<>();
                Iterator<Table.Row> iterator = table.getRows().iterator();
                while (iterator.hasNext()) {
                    Integer id = iterator.next().getId();
                    if (ids.contains(id)) {
                        iterator.remove();
                    } else {
                        ids.add(id);
                    }
                }
                break;
            case BUTTON:
                Button button = (Button) widget;
                // Equal high and low are reset to 1 and 0: 5 and 5 become 1 and 0, while 0 and 255
                // are left alone.
                if (button.getHigh() == button.getLow()) {
                    button.setHigh(1);
                    button.setLow(0);
                }
                break;
            case TIMER:
                Timer timer = (Timer) widget;
                if (timer.getHigh() == timer.getLow()) {
                    timer.setHigh(1);
                    timer.setLow(0);
                }
                break;
            case RTC:
                RTC rtc = (RTC) widget;
                // An empty time zone name is filled with the id of the device's current default
                // zone.
                if (TextUtils.isEmpty(rtc.getTzName())) {
                    rtc.setTzName(TimeZone.getDefault().getID());
                }
                break;
            case TIME_INPUT:
                TimeInput timeInput = (TimeInput) widget;
                if (TextUtils.isEmpty(timeInput.getTzName())) {
                    timeInput.setTzName(TimeZone.getDefault().getID());
                }
                break;
            case EVENTOR:
                Eventor eventor = (Eventor) widget;
                List<Rule> rules = eventor.getRules();
                // Only the first action of each rule is examined, and only a SetPin whose type is
                // still null gets one. A virtual pin makes it CUSTOM. Otherwise a value of "1", or
                // the model's PWM max written as a string, makes it ON, and anything else makes it
                // OFF. With a PWM max of 255, "255" gives ON and "128" gives OFF.
                for (int i = 0, size = rules.size(); i < size; i++) {
                    Rule rule = rules.get(i);
                    List<BaseAction> actions = rule.actions;
                    if (actions != null && !actions.isEmpty()) {
                        BaseAction action = actions.get(0);
                        if (action instanceof SetPin) {
                            SetPin setAction = (SetPin) action;
                            if (setAction.setPinType == null) {
                                if (setAction.pin != null && setAction.pin.getPinType() == PinType.VIRTUAL) {
                                    setAction.setPinType = SetPin.SetPinActionType.CUSTOM;
                                } else {
                                    if ("1".equals(setAction.value) ||
                                            (model != null &&
                                                    String.valueOf(model.getPwmMax()).equals(setAction.value))) {
                                        setAction.setPinType = SetPin.SetPinActionType.ON;
                                    } else {
                                        setAction.setPinType = SetPin.SetPinActionType.OFF;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    public static void updateWidgetModel(Project project, Widget widget, List<HardwareModel> models) {
        // A color still at its default is replaced with the default for this widget type in the
        // project's theme.
        if (widget instanceof ColorWidget) {
            ColorWidget colorWidget = (ColorWidget) widget;
            if (colorWidget.isDefaultColor()) {
                colorWidget.setColor(ThemeManager
                        .getInstance()
                        .getTheme(project.getTheme())
                        .getDefaultColor(widget.getType()));
            }
        }

        // For a MultiTargetWidget, each target that has a model is updated, but model ends up
        // holding the lookup for the last target, possibly null, and applyWidgetFixes receives
        // that value. For targets [1, 2] where only 1 has a model, model ends as null.
        HardwareModel model = null;
        if (widget instanceof TargetWidget) {
            TargetWidget targetWidget = (TargetWidget) widget;
            model = project.getModelByTargetId(targetWidget.getTargetId());
            if (model != null) {
                targetWidget.update(model);
            }
        } else if (widget instanceof MultiTargetWidget) {
            MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
            int[] targetIds = multiTargetWidget.getTargets();
            for (int targetId : targetIds) {
                model = project.getModelByTargetId(targetId);
                if (model != null) {
                    multiTargetWidget.updateByTargetId(targetId, model);
                }
            }
        }

        applyWidgetFixes(project, widget, model);
    }

    /**
     * updates project with real hardware models
     *
     * @param project a project to update
     * @param models  hardware models availiable
     */
    public static void updateProjectModels(Project project, List<HardwareModel> models) {
        // Resolves the project's theme and delegates; nothing happens when models is null.
        updateProjectWithModels(project, models, ThemeManager.getInstance().getTheme(project.getTheme()));
    }

    /* updates project with real hardware models */
    public static void updateProjectWithModels(Project project, List<HardwareModel> models, AppTheme theme) {
        // A null list returns before any change, so default colors and widget fixes are skipped
        // too.
        if (models == null) {
            return;
        }

        //assigning models to devices
        for (Device device : project.getDevices()) {
            String boardType = device.getBoardType();
            HardwareModel model = null;
            // The first model whose name equals the device's board type is attached;
            // TextUtils.equals treats two nulls as equal.
            for (HardwareModel m : models) {
                if (TextUtils.equals(boardType, m.getName())) {
                    model = m;
                    device.setModel(model);
                    break;
                }
            }
            // A device with no matching model is logged and skipped; it keeps any model it had
            // before, and its widgets are not refreshed.
            if (model == null) {
                AppLog.logError("ProjectUtil", "update with models on devices", new NullPointerException("model is null"));
                continue;
            }
            int deviceId = device.getId();
            //updating devices widgets
            for (Widget widget : project.getWidgetsByTargetId(deviceId)) {
                if (widget instanceof TargetWidget) {
                    TargetWidget targetWidget = (TargetWidget) widget;
                    targetWidget.update(model);
                } else if (widget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                    multiTargetWidget.updateByTargetId(deviceId, model);
                }
            }
        }

        //updating tags
        for (Tag tag : project.getTags()) {
            int tagId = tag.getId();

            // Tags, and the device selectors below, have no board type. Their model comes from the
            // project's lookup by target id, and when the lookup finds nothing, the miss is logged
            // and that target's widgets are skipped.
            HardwareModel model = project.getModelByTargetId(tagId);
            if (model == null) {
                AppLog.logError("ProjectUtil", "update with models on tags", new NullPointerException("model is null"));
                continue;
            }

            List<Widget> tagWidgets = project.getWidgetsByTargetId(tagId);
            for (Widget widget : tagWidgets) {
                if (widget instanceof TargetWidget) {
                    TargetWidget targetWidget = (TargetWidget) widget;
                    targetWidget.update(model);
                } else if (widget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                    multiTargetWidget.updateByTargetId(tagId, model);
                }
            }
        }

        //updating selectors
        List<Widget> selectors = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
        // Each selector's own widget id is used as the target id that its bound widgets are looked
        // up by.
        if (selectors != null) {
            for (Widget selectorWidget : selectors) {
                int selectorId = selectorWidget.getId();

                HardwareModel model = project.getModelByTargetId(selectorId);
                if (model == null) {
                    AppLog.logError("ProjectUtil", "update with models on selectors", new NullPointerException("model is null"));
                    continue;
                }

                List<Widget> selectorWidgets = project.getWidgetsByTargetId(selectorId);
                for (Widget widget : selectorWidgets) {
                    if (widget instanceof TargetWidget) {
                        TargetWidget targetWidget = (TargetWidget) widget;
                        targetWidget.update(model);
                    } else if (widget instanceof MultiTargetWidget) {
                        MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                        multiTargetWidget.updateByTargetId(selectorId, model);
                    }
                }
            }
        }

        // Final pass over all widgets: default colors follow the given theme, then settings are
        // repaired. Only a TargetWidget passes a model to applyWidgetFixes; the others get null,
        // so the model-dependent fixes are skipped for them.
        for (Widget widget : project.getWidgets()) {
            if (widget instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) widget;
                if (colorWidget.isDefaultColor()) {
                    colorWidget.setColor(theme.getDefaultColor(widget.getType()));
                }
            }

            applyWidgetFixes(project,
                    widget,
                    widget instanceof TargetWidget ?
                            project.getModelByTargetId(((TargetWidget) widget).getTargetId()) : null);
        }
    }

    public static boolean hasAnyDeviceConnection(Project project, boolean local) {
        for (Device device : project.getDevices()) {
            if (hasDeviceConnection(device, local)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasDeviceConnection(Device device, boolean local) {
        // Local mode needs a non-empty last logged IP. Remote mode needs only a non-null token, so
        // an empty token still counts as connected.
        return local ? (!TextUtils.isEmpty(device.getLastLoggedIP())) : device.getToken() != null;
    }

    /* Assign real hardware models to devices */
    public static void assignDeviceModels(ArrayList<Device> devices, List<HardwareModel> models) {
        // Matches the device step of updateProjectWithModels but does not log. Unmatched devices
        // keep their current model, and a null device list or model list does nothing.
        if (models == null) {
            return;
        }

        if (devices != null) {
            //assigning models to devices
            for (Device device : devices) {
                String boardType = device.getBoardType();
                for (HardwareModel model : models) {
                    if (TextUtils.equals(boardType, model.getName())) {
                        device.setModel(model);
                        break;
                    }
                }
            }
        }
    }

    public static ArrayList<Integer> getConnectedDeviceIds(Project project, boolean local) {
        // Ids follow the project's device order; when no device qualifies, the result is an empty
        // list, never null.
        ArrayList<Integer> devices = new ArrayList<>();
        for (Device device : project.getDevices()) {
            if (hasDeviceConnection(device, local)) {
                devices.add(device.getId());
            }
        }
        return devices;
    }

}
