/*
 * Supplies the behaviour of the device tiles widget: its default size, a copy that rebuilds every
 * template and tile, a reset of child widget values on activation, a theme remap of template
 * colours, and the handling of a removed device. When a device is removed, the first template that
 * listed it is updated on the server and the widget is fetched again. The static sortTiles
 * reorders the tile list in place by device name, by template position or by a custom device
 * order. The static syncTileDeviceIds checks a sorted id map against the tiles and refreshes the
 * widget's own ids when they disagree.
 */
package com.zenbefen.android.communication.helpers.widgets.devicemanagement;

import android.content.Context;
import android.util.SparseIntArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DeviceTilesSync extends WidgetHelper {

    @Override
    public Size getSize() {
        // A new Size object is built on every call, so callers may change the result without
        // affecting later calls.
        return new Size(8, 6);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // The cast assumes the widget passed in is a DeviceTiles; any other type throws
        // ClassCastException.
        DeviceTiles source = (DeviceTiles) widget;
        DeviceTiles dest = new DeviceTiles();
        WidgetCopier.copySettings(source, dest);
        dest.setColumns(source.getColumns());
        dest.setRows(source.getRows());

        // The copies are appended to the lists the new widget already owns. Each template and tile
        // is rebuilt from the source element through its own constructor, so the two widgets never
        // hold the same element objects.
        ArrayList<TileTemplate> templates = dest.getTemplates();
        for (TileTemplate template : source.getTemplates()) {
            templates.add(new TileTemplate(template));
        }
        ArrayList<Tile> tiles = dest.getTiles();
        for (Tile tile : source.getTiles()) {
            tiles.add(new Tile(tile));
        }

        return dest;
    }

    @Override
    public void onWidgetActivated(Context context, Project project, Widget widget, boolean forceRefresh) {
        super.onWidgetActivated(context, project, widget, forceRefresh);

        DeviceTiles dt = (DeviceTiles) widget;
        List<Widget> widgets = dt.getWidgets();
        // The child widget list may be null, and then nothing is cleared. Each child is cleared by
        // the helper registered for its own type. The active tile is reset afterwards either way,
        // so no tile stays selected after activation.
        if (widgets != null) {
            HelperRegistry helperRegistry = HelperRegistry.getInstance();
            for (Widget w : widgets) {
                helperRegistry.getHelperFor(w).clearWidgetValue(project, w);
            }
        }
        dt.setActiveTile(null);
    }

    @Override
    public boolean applyThemeToWidget(Widget widget, AppTheme oldTheme, AppTheme appTheme) {
        boolean updated = false;
        DeviceTiles dt = (DeviceTiles) widget;

        for (TileTemplate tileTemplate : dt.getTemplates()) {
            // mapColor returns -1 when the old colour has no counterpart in the new theme, and
            // that template keeps its colour. The result is true if at least one template was
            // recoloured.
            int newColor = mapColor(tileTemplate.getColor(), oldTheme, appTheme);
            if (newColor != -1) {
                tileTemplate.setColor(newColor);
                updated = true;
            }
        }

        return updated;
    }

    @Override
    public void onTargetRemoved(Context context, Project project, Widget widget, int targetId) {
        DeviceTiles tiles = (DeviceTiles) widget;
        for (TileTemplate template : tiles.getTemplates()) {
            // The cast to Integer selects List.remove(Object), so the device id is removed as a
            // value rather than used as an index. Only the first template that held the id is
            // changed, because the loop breaks. For that template two actions are sent in order:
            // the template update, then a fetch of the whole widget.
            if (template.getDeviceIds().remove((Integer) targetId)) {
                CommunicationService.startSendAction(context,
                        new UpdateDeviceTilesTemplateAction(project.getId(), widget.getId(), template));
                CommunicationService.startSendAction(context,
                        new GetWidgetAction(project.getId(), widget.getId()));
                break;
            }
        }
    }

    /**
     * Sorts the widget's tile list in place; any sort type other than the five handled here leaves
     * the order unchanged. The name and template comparators drop their list references once the
     * sort is done.
     */
    public static void sortTiles(Project project, DeviceTiles deviceTiles) {
        SortType sortType = deviceTiles.getSortType();
        if (sortType == SortType.DEVICE_NAME_ASC
                || sortType == SortType.DEVICE_NAME_DESC) {
            DeviceNameComparator comparator = new DeviceNameComparator(project.getDevices(), sortType == SortType.DEVICE_NAME_DESC);
            Collections.sort(deviceTiles.getTiles(), comparator);
            comparator.clearDevices();
        } else if (sortType == SortType.TEMPLATE_NAME_ASC
                || sortType == SortType.TEMPLATE_NAME_DESC) {
            TemplateOrderComparator comparator = new TemplateOrderComparator(deviceTiles.getTemplates(), sortType == SortType.TEMPLATE_NAME_DESC);
            Collections.sort(deviceTiles.getTiles(), comparator);
            comparator.clearTemplates();
        } else if (sortType == SortType.CUSTOM) {
            // The map's keys give the custom positions and its values the device ids. The
            // comparator works on a clone of this map.
            SparseIntArray deviceIds = deviceTiles.getDeviceIds();
            DeviceOrderComparator comparator = new DeviceOrderComparator(deviceIds);
            Collections.sort(deviceTiles.getTiles(), comparator);
        }
    }

    /**
     * Returns true only when the map and the tile list are the same size and every tile's device
     * id appears among the map's values. Example: tiles with devices 5, 7 and 9 against {0:5, 1:7}
     * fail the size test, so the ids are refreshed and false is returned. The check does not
     * require a one-to-one match: tiles 5 and 5 against {0:5, 1:7} pass.
     */
    public static boolean syncTileDeviceIds(DeviceTiles deviceTiles, SparseIntArray sortedDeviceIds) {
        ArrayList<Tile> tiles = deviceTiles.getTiles();
        if (sortedDeviceIds.size() != tiles.size()) {
            deviceTiles.refreshDeviceIds();
            return false;
        }

        for (Tile tile : tiles) {
            if (sortedDeviceIds.indexOfValue(tile.getDeviceId()) < 0) {
                deviceTiles.refreshDeviceIds();
                return false;
            }
        }

        return true;
    }

    /**
     * Orders tiles by the name of their device, using a linear search of the project's devices for
     * each tile in every comparison. An unknown device or a null name counts as the empty string,
     * so such tiles come first in ascending order. String.compareTo compares by character code, so
     * the order is case-sensitive, and desc negates the result.
     */
    private static final class DeviceNameComparator implements Comparator {

        private ArrayList<Device> devices;
        private boolean desc;

        DeviceNameComparator(ArrayList<Device> devices, boolean desc) {
            this.devices = devices;
            this.desc = desc;
        }

        private String getDeviceName(int deviceId) {
            for (Device device : devices) {
                if (device.getId() == deviceId) {
                    String name = device.getName();
                    if (name == null) {
                        name = "";
                    }
                    return name;
                }
            }
            return "";
        }

        public int compareByDeviceName(Tile tile1, Tile tile2) {
            int deviceId1 = tile1.getDeviceId();
            int deviceId2 = tile2.getDeviceId();

            String name1 = getDeviceName(deviceId1);
            String name2 = getDeviceName(deviceId2);

            int comp = name1.compareTo(name2);
            if (desc) {
                comp *= -1;
            }
            return comp;
        }

        void clearDevices() {
            devices = null;
        }

        @Override
        public int compare(Object object, Object t1) {
            return compareByDeviceName((Tile) object, (Tile) t1);
        }
    }

    /**
     * Orders tiles by the position of their template in the widget's template list, so "name" in
     * the sort type maps to list order here.
     */
    private static final class TemplateOrderComparator implements Comparator {

        private ArrayList<TileTemplate> templates;
        private boolean desc;

        TemplateOrderComparator(ArrayList<TileTemplate> templates, boolean desc) {
            this.templates = templates;
            this.desc = desc;
        }

        /**
         * Returns the template's index in the list. An id that matches no template yields the list
         * size, so those tiles sort after all known templates in ascending order. Example:
         * templates with ids [4, 9]; a tile with template 9 gets 1, and one with template 7 gets
         * 2.
         */
        private Integer indexOfTemplate(int templateId) {
            int i = 0;
            for (TileTemplate template : templates) {
                if (template.getId() == templateId) {
                    return i;
                }
                i++;
            }

            return i;
        }

        public int compareByTemplate(Tile tile1, Tile tile2) {
            int templateId1 = tile1.getTemplateId();
            int templateId2 = tile2.getTemplateId();

            int comp = indexOfTemplate(templateId1).compareTo(indexOfTemplate(templateId2));
            if (desc) {
                comp *= -1;
            } else {
                comp *= 1;
            }

            return comp;
        }

        void clearTemplates() {
            templates = null;
        }

        @Override
        public int compare(Object object, Object t1) {
            return compareByTemplate((Tile) object, (Tile) t1);
        }
    }

    /**
     * Orders tiles by the custom position key that maps to their device id. It works on a clone,
     * so changes to the widget's map during a sort have no effect on it.
     */
    private static final class DeviceOrderComparator implements Comparator {

        private SparseIntArray deviceOrder;

        DeviceOrderComparator(SparseIntArray deviceOrder) {
            this.deviceOrder = deviceOrder.clone();
        }

        /**
         * SparseIntArray.indexOfValue returns a negative number for a missing value, and that
         * number is returned as is. Example: with {0:12, 1:5}, device 5 gives 1, device 12 gives
         * 0, and device 3 gives -1.
         */
        private Integer indexOfDevice(int deviceId) {
            int index = deviceOrder.indexOfValue(deviceId);
            if (index >= 0) {
                return deviceOrder.keyAt(index);
            }
            return index;
        }

        public int compareByDeviceId(Tile tile1, Tile tile2) {
            int deviceId1 = tile1.getDeviceId();
            int deviceId2 = tile2.getDeviceId();

            return indexOfDevice(deviceId1).compareTo(indexOfDevice(deviceId2));
        }

        @Override
        public int compare(Object object, Object t1) {
            return compareByDeviceId((Tile) object, (Tile) t1);
        }
    }
}
