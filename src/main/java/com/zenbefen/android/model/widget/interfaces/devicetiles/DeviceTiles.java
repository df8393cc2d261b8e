/*
 * Holds a grid of device tiles and the templates behind them. Each Tile pairs a device id with a
 * template id and has its own split pin, and each TileTemplate owns a widget list and the ids of
 * the devices that use it. setValue and the update methods route incoming values and hardware
 * models by device id to the matching tiles, and the update methods also refresh every template
 * that lists that device. The transient activeTemplateId is set through setActiveTemplate or
 * setActiveTile; it decides what getWidgets returns and which target the template widgets point
 * at. The deviceIds map from position to device is not serialized: refreshDeviceIds rebuilds it
 * from tile order, and swapDeviceIds reorders it.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.util.SparseIntArray;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetsGroup;
import com.zenbefen.android.utils.ProjectUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * As a WidgetsGroup, it exposes only the active template's widgets through getWidgets, while
 * contains searches every template.
 */
public class DeviceTiles extends MultiTargetWidget implements WidgetsGroup {

    /**
     * Rows may go as low as 0, but columns stay at least 1; the setters below do not enforce these
     * ranges.
     */
    public static final int MIN_COLUMNS = 1;
    public static final int MAX_COLUMNS = 8;
    public static final int DEFAULT_COLUMNS = 3;
    public static final int MIN_ROWS = 0;
    public static final int MAX_ROWS = 8;
    public static final int DEFAULT_ROWS = 3;

    /**
     * Format pattern that takes one string argument.
     */
    public static final String FORMAT_TEMPLATE_NAME = "Template %s";

    //Convenient variables
    public static final int TILES_DEVICE_AND_VALUE_MAX_COLUMNS = 5;
    public static final int TILES_ALL_DATA_MAX_COLUMNS = 3;

    /**
     * Maps a display position to a device id; because it is transient it holds nothing after
     * loading until refreshDeviceIds or setDeviceIds fills it.
     */
    private final transient SparseIntArray deviceIds = new SparseIntArray();

    /**
     * Serialized; each template owns its widget list and the ids of the devices that use it.
     */
    @Expose
    private ArrayList<TileTemplate> templates = new ArrayList<>();

    /**
     * Serialized; getTargets and refreshDeviceIds walk this list in its stored order.
     */
    @Expose
    private ArrayList<Tile> tiles = new ArrayList<>();

    private int rows = DEFAULT_ROWS;
    private int columns = DEFAULT_COLUMNS;

    private SortType sortType = SortType.CUSTOM;

    /**
     * Id of the template whose widgets are currently active; -1 when none is active.
     */
    private transient int activeTemplateId = -1;

    /**
     * Starts as an 8 by 6 widget that reads pins in IN mode.
     */
    public DeviceTiles() {
        super(WidgetType.DEVICE_TILES, PinMode.IN);
        setWidth(8);
        setHeight(6);

        enablePinsTransparency();
    }

    //---------------
    // WidgetsGroup
    //---------------
    @Override
    public boolean contains(Widget widget) {
        // Checks all templates, not just the active one, using each widget list's equals-based
        // contains.
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return true;
            }
        }

        return false;
    }

    public int getColumns() {
        return columns;
    }

    public SparseIntArray getDeviceIds() {
        return deviceIds;
    }

    /**
     * Returns the live device id list of the first template that holds the widget, so edits to it
     * change that template; returns null when no template holds the widget.
     */
    public ArrayList<Integer> getDeviceIds(Widget widget) {
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return template.getDeviceIds();
            }
        }

        return null;
    }

    /**
     * Draws random ids and recurses on each collision until it finds an id that no template uses.
     */
    public int getNextTileTemplateId() {
        int id = ProjectUtils.randomId();
        for (TileTemplate template : templates) {
            if (id == template.getId()) {
                return getNextTileTemplateId();
            }
        }
        return id;
    }

    @Override
    public Pin[] getPins(int deviceId) {
        LinkedList<Pin> uiPins = new LinkedList<>();

        // Collects the resolved UI pin of each tile for this device; tiles with no split pin or a
        // null UI pin add nothing, so an unknown device gives an empty array.
        for (Tile tile : tiles) {
            if (tile.getSplitPin() != null) {
                if (tile.getDeviceId() == deviceId) {
                    Pin uiPin = tile.getSplitPin().getUiPin();
                    if (uiPin != null) {
                        uiPins.add(uiPin);
                    }
                }
            }
        }

        return uiPins.toArray(new Pin[uiPins.size()]);
    }

    public int getRows() {
        return rows;
    }

    public SortType getSortType() {
        return sortType;
    }

    @Override
    public int[] getTargets() {
        // Has one slot per tile in list order, so a device shown by two tiles appears twice.
        int[] targets = new int[tiles.size()];

        int i = 0;
        for (Tile tile : tiles) {
            targets[i] = tile.getDeviceId();
            i++;
        }

        return targets;
    }

    /**
     * Linear scan where the first match wins; returns null when no template has the id.
     */
    public TileTemplate getTemplateById(int id) {
        for (TileTemplate template : templates) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }

    public ArrayList<TileTemplate> getTemplates() {
        return templates;
    }

    /**
     * Returns the first tile for the device even if more tiles share it, or null if none does.
     */
    public Tile getTileByDeviceId(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return tile;
            }
        }

        return null;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    @Override
    public List<Widget> getWidgets() {
        // -1 means no template is active; an id that no longer matches any template also gives
        // null, so callers get null rather than an empty list.
        if (activeTemplateId != -1) {
            TileTemplate template = getTemplateById(activeTemplateId);
            if (template != null) {
                return template.getWidgets();
            }
        }
        return null;
    }

    @Override
    public boolean isSame(final int deviceId, final PinType pinType, final int pin, boolean isOnPremise) {
        // isOnPremise is not used; returns true as soon as any tile of this device has a split pin
        // with the same pin number and type.
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != deviceId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin != null) {
                if (splitPin.getPin() == pin && splitPin.getPinType() == pinType) {
                    return true;
                }
            }
        }

        return false;
    }

    public void refreshDeviceIds() {
        // Rebuilds the position map from tile order: tiles for devices 11, 22, 11 give {0:11,
        // 1:22, 2:11}.
        deviceIds.clear();

        int i = 0;
        for (Tile tile : tiles) {
            deviceIds.put(i, tile.getDeviceId());
            i++;
        }
    }

    @Override
    public void reset(int targetId, HardwareModel targetModel) {
        // Only tiles with a split pin for this device change: a null model clears their UI pin,
        // and any other model re-resolves it; templates are not touched.
        for (Tile tile : tiles) {
            if (tile.getSplitPin() != null && tile.getDeviceId() == targetId) {
                if (targetModel == null) {
                    tile.getSplitPin().setUiPin(null);
                } else {
                    tile.update(targetModel);
                }
            }
        }
    }

    public void setActiveTemplate(TileTemplate compatWidget) {
        // The old template must be looked up before the id is reset to -1; its widgets are then
        // retargeted to -1.
        if (compatWidget == null) {
            TileTemplate template = getTemplateById(activeTemplateId);

            activeTemplateId = -1;

            if (template != null) {
                for (Widget widget : template.getWidgets()) {
                    if (widget instanceof TargetWidget) {
                        ((TargetWidget) widget).setTargetId(-1);
                    } else if (widget instanceof MultiTargetWidget) {
                        ((MultiTargetWidget) widget).setTargetId(-1);
                    }
                }
            }
        } else {
            // Activating a template with no tile points its widgets at target 0 rather than at a
            // device id.
            activeTemplateId = compatWidget.getId();

            for (Widget widget : compatWidget.getWidgets()) {
                if (widget instanceof TargetWidget) {
                    ((TargetWidget) widget).setTargetId(0);
                } else if (widget instanceof MultiTargetWidget) {
                    ((MultiTargetWidget) widget).setTargetId(0);
                }
            }
        }
    }

    /**
     * Works like setActiveTemplate, but points the template widgets at the tile's device id.
     */
    public void setActiveTile(Tile tile) {
        if (tile == null) {
            TileTemplate template = getTemplateById(activeTemplateId);

            activeTemplateId = -1;

            if (template != null) {
                for (Widget widget : template.getWidgets()) {
                    if (widget instanceof TargetWidget) {
                        ((TargetWidget) widget).setTargetId(-1);
                    } else if (widget instanceof MultiTargetWidget) {
                        ((MultiTargetWidget) widget).setTargetId(-1);
                    }
                }
            }
        } else {
            // If the tile's template id matches no template, the active id still changes but no
            // widget is retargeted.
            activeTemplateId = tile.getTemplateId();
            TileTemplate template = getTemplateById(activeTemplateId);
            if (template != null) {
                int deviceId = tile.getDeviceId();
                for (Widget widget : template.getWidgets()) {
                    if (widget instanceof TargetWidget) {
                        ((TargetWidget) widget).setTargetId(deviceId);
                    } else if (widget instanceof MultiTargetWidget) {
                        ((MultiTargetWidget) widget).setTargetId(deviceId);
                    }
                }
            }
        }
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Copies the entries so the final field keeps its own instance and later changes to the
     * argument do not show up here.
     */
    public void setDeviceIds(SparseIntArray deviceIds) {
        this.deviceIds.clear();
        int size = deviceIds.size();
        for (int i = 0; i < size; i++) {
            this.deviceIds.put(deviceIds.keyAt(i), deviceIds.valueAt(i));
        }
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean isOnPremise) {
        // Updates every matching tile, not just the first, so two tiles that share a device and
        // pin both get the value.
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != deviceId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin != null) {
                if (splitPin.getPin() == pin && splitPin.getPinType() == pinType) {
                    splitPin.setValue(value);
                }
            }
        }
    }

    public void swapDeviceIds(int index1, int index2) {
        // -1 marks a missing position, so a swap only happens when both positions exist: with
        // {0:11, 1:22}, swap(0,1) gives {0:22, 1:11}, and swap(0,5) changes nothing.
        final int deviceId1 = deviceIds.get(index1, -1);
        final int deviceId2 = deviceIds.get(index2, -1);

        if (deviceId1 != -1 && deviceId2 != -1) {
            deviceIds.put(index1, deviceId2);
            deviceIds.put(index2, deviceId1);
        }
    }

    @Override
    public void updateByTargetId(int targetId, HardwareModel targetModel) {
        // Re-resolves each tile of this device against the new model; the UI pin is set to
        // whatever the model returns.
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == targetId) {
                tile.update(targetModel);
            }
        }

        for (TileTemplate template : templates) {
            // Then refreshes every template this device uses: a set split pin (-1 means unset) is
            // always looked up as a virtual pin, and each widget is updated from the model.
            if (template.getDeviceIds().contains(targetId)) {
                SplitPin splitPin = template.getSplitPin();
                if (splitPin.getPin() != -1) {
                    splitPin.setUiPin(targetModel.getPin(template.getSplitPin().getPin(), PinType.VIRTUAL));
                }

                for (Widget widget : template.getWidgets()) {
                    if (widget instanceof TargetWidget) {
                        ((TargetWidget) widget).update(targetModel);
                    } else if (widget instanceof MultiTargetWidget) {
                        ((MultiTargetWidget) widget).updateByTargetId(targetId, targetModel);
                    }
                }
            }
        }
    }

    @Override
    public void updateByTargetIdAndPinType(int targetId, HardwareModel targetModel, PinType pinType) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == targetId) {
                tile.updateByPinType(targetModel, pinType);
            }
        }

        for (TileTemplate template : templates) {
            if (template.getDeviceIds().contains(targetId)) {
                SplitPin splitPin = template.getSplitPin();
                if (splitPin.getPin() != -1) {
                    if (pinType == PinType.VIRTUAL) {
                        splitPin.setUiPin(targetModel.getPin(template.getSplitPin().getPin(), PinType.VIRTUAL));
                    }
                }

                for (Widget widget : template.getWidgets()) {
                    if (widget instanceof TargetWidget) {
                        ((TargetWidget) widget).update(targetModel);
                    } else if (widget instanceof MultiTargetWidget) {
                        ((MultiTargetWidget) widget).updateByTargetId(targetId, targetModel);
                    }
                }
            }
        }
    }
}
