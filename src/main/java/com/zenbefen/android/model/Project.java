/*
 * Models one project: a top-level widget list (group widgets hold one further level of members),
 * its devices and tags, display settings and a per-device scroll position cache. Most lookups read
 * a target id by range: below 100000 it is a device id, from 100000 to 199999 it is a tag that
 * stands for its first listed device, and from 200000 up it is a device selector widget whose
 * value holds a device id as text. The id generators draw random ids and retry until none is in
 * use. Removing a tabs widget or a device selector also changes the widgets that depended on it.
 * Equality and hashing use the id alone, and ordering uses the creation time.
 */
package com.zenbefen.android.model;

import android.util.SparseIntArray;

import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetsGroup;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Project implements Comparable<Project> {

    /**
     * Scroll offsets keyed by device id, read through getScrollY and written through setScrollY;
     * the field is transient, so serializers that honor the keyword skip it.
     */
    private final transient SparseIntArray scrollCache = new SparseIntArray();
    private boolean isPreview;
    private int id;
    /**
     * Holds -1 until setParentId is called; this class only stores and returns it.
     */
    private int parentId = -1;
    private String name;
    private long createdAt;
    private long updatedAt;
    /**
     * Holds top-level widgets only; group members live inside their WidgetsGroup and are reached
     * by the one-level walks in the lookups below.
     */
    private ArrayList<Widget> widgets = new ArrayList<>();
    private ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();
    private String theme = "Zenbefen";
    private boolean keepScreenOn = false;
    private boolean isActive = false;
    private boolean isAppConnectedOn = false;
    /**
     * Cleared by addWidget whenever a Bluetooth widget joins the project.
     */
    private boolean isShared = false;

    /**
     * Draws a random id and calls itself for a fresh draw while any top-level widget with an id of
     * 200000 or more already uses it; members of groups are not compared here.
     */
    private int getNextDeviceSelectorId() {
        final int id = ProjectUtils.randomIdInThirdRange();
        for (Widget widget : widgets) {
            int widgetId = widget.getId();
            if (widgetId >= 200000) {
                if (widgetId == id) {
                    //need to try another id
                    return getNextDeviceSelectorId();
                }
            }
        }
        return id;
    }

    /**
     * Removing an equal device before appending makes the new instance replace the old one and
     * moves it to the end, so re-adding a present device adds no second copy.
     */
    public void addDevice(Device device) {
        if (devices.contains(device)) {
            devices.remove(device);
        }
        devices.add(device);
    }

    /**
     * Same replace-and-append rule as addDevice, applied to tags.
     */
    public void addTag(Tag tag) {
        if (tags.contains(tag)) {
            tags.remove(tag);
        }
        tags.add(tag);
    }

    public void addWidget(Widget widget) {
        WidgetType type = widget.getType();
        //when a bluetooth widget is added, frequency widgets are raised to at least 1000
        if (type == WidgetType.BLUETOOTH || type == WidgetType.BLUETOOTH_SERIAL) {
            // Only top-level frequency widgets are raised; widgets inside groups keep their
            // frequency. For example, 500 becomes 1000 while 2000 stays as it is.
            for (Widget wgt : widgets) {
                if (wgt instanceof FrequencyWidget) {
                    FrequencyWidget displayWidget = (FrequencyWidget) wgt;
                    if (displayWidget.getFrequency() < 1000) {
                        displayWidget.setFrequency(1000);
                    }
                }
            }

            isShared = false;
        }

        widgets.add(widget);
    }

    @Override
    public int compareTo(Project another) {
        // Orders oldest first by createdAt; comparing instead of subtracting avoids overflow when
        // the long difference doesn't fit an int. Equal times give 0 even when ids differ, so this
        // ordering does not agree with equals.
        return createdAt < another.createdAt ? -1 : (createdAt == another.createdAt ? 0 : 1);
    }

    public boolean containsDevice(int deviceId) {
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return true;
            }
        }
        return false;
    }

    public boolean containsDeviceWithAnyConnection(ConnectionType... types) {
        for (Device device : devices) {
            ConnectionType connectionType = device.getConnectionType();
            for (ConnectionType type : types) {
                if (connectionType == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsDeviceWithConnection(ConnectionType type) {
        for (Device device : devices) {
            if (device.getConnectionType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean containsTag(int tagId) {
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return true;
            }
        }
        return false;
    }

    public boolean containsWidgetType(WidgetType type) {
        return ProjectUtils.hasWidgetOfType(widgets, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Project project = (Project) o;

        // Only the id is compared, matching hashCode, so two projects with the same id but
        // different contents are equal.
        return id == project.id;

    }

    /**
     * Returns the first top-level widget whose pin matches and whose target includes deviceId;
     * when the match is a group member, the enclosing group is returned instead of the member. Pin
     * matching here always uses cutPinMode false, and null comes back when nothing matches.
     */
    public Widget findWidgetByPinAndTargetId(int deviceId, PinType type, int pin) {
        for (Widget widget : widgets) {
            if (widget.isSame(deviceId, type, pin, false)) {
                // A single-target widget must aim at deviceId itself; a pin match alone is not
                // enough.
                if (widget instanceof TargetWidget) {
                    if (((TargetWidget) widget).getTargetId() == deviceId) {
                        return widget;
                    }
                } else if (widget instanceof MultiTargetWidget) {
                    if (((MultiTargetWidget) widget).hasTarget(deviceId)) {
                        return widget;
                    }
                } else {
                    // Widgets that are neither single- nor multi-target match on the pin alone.
                    return widget;
                }
            }
            // This runs even after a failed top-level check, so the members of a group are
            // searched whether or not the group itself matched.
            if (widget instanceof WidgetsGroup) {
                List<Widget> groupWidgets = ((WidgetsGroup) widget).getWidgets();
                if (groupWidgets == null) {
                    continue;
                }
                for (Widget wgt : groupWidgets) {
                    if (wgt.isSame(deviceId, type, pin, false)) {
                        if (wgt instanceof TargetWidget) {
                            if (((TargetWidget) wgt).getTargetId() == deviceId) {
                                // The group, not wgt, is returned, so callers get the container of
                                // the matching member.
                                return widget;
                            }
                        } else if (wgt instanceof MultiTargetWidget) {
                            if (((MultiTargetWidget) wgt).hasTarget(deviceId)) {
                                return widget;
                            }
                        } else {
                            return widget;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Delegates with cutPinMode false.
     */
    public List<Widget> findWidgetsByPinAndDeviceId(int deviceId, PinType type, int pin) {
        return findWidgetsByPinAndDeviceId(deviceId, type, pin, false);
    }

    /**
     * Collects matches in three passes: widgets bound to the device directly, widgets bound to a
     * device selector whose value names this device, and widgets bound to a tag that lists this
     * device. cutPinMode applies only to top-level widgets; group members are always checked with
     * false. Unlike findWidgetByPinAndTargetId, a grouped match adds the member itself. The result
     * is a new list, empty when nothing matches.
     */
    public List<Widget> findWidgetsByPinAndDeviceId(int deviceId, PinType type, int pin, boolean cutPinMode) {
        List<Widget> widgets = new LinkedList<>();

        for (Widget widget : this.widgets) {
            // A top-level match is added on the pin test alone, without the target checks that
            // group members get below.
            if (widget.isSame(deviceId, type, pin, cutPinMode)) {
                widgets.add(widget);
            }
            if (widget instanceof WidgetsGroup) {
                List<Widget> widgetList = ((WidgetsGroup) widget).getWidgets();
                if (widgetList == null) {
                    continue;
                }
                for (Widget wgt : widgetList) {
                    if (wgt.isSame(deviceId, type, pin, false)) {
                        if (wgt instanceof TargetWidget) {
                            if (((TargetWidget) wgt).getTargetId() == deviceId) {
                                widgets.add(wgt);
                            }
                        } else if (wgt instanceof MultiTargetWidget) {
                            if (((MultiTargetWidget) wgt).hasTarget(deviceId)) {
                                widgets.add(wgt);
                            }
                        } else {
                            widgets.add(wgt);
                        }
                    }
                }
            }
        }

        //Search device selectors pointing to this device
        List<Widget> selectors = getWidgetsByType(WidgetType.DEVICE_SELECTOR);
        if (selectors != null) {
            // The selector stores its chosen device as text, so the ids are compared as strings:
            // device 5 matches the value "5" but not "05".
            String _deviceIdString = String.valueOf(deviceId);
            for (Widget widget : selectors) {
                DeviceSelector widgetDS = (DeviceSelector) widget;
                if (_deviceIdString.equals(widgetDS.getValue())) {
                    // Widgets bound to this selector carry the selector's widget id as their
                    // target, so the same walk is repeated with that id in place of the device id.
                    int dsWidgetId = widgetDS.getId();

                    for (Widget wgt : this.widgets) {
                        if (wgt.isSame(dsWidgetId, type, pin, cutPinMode)) {
                            widgets.add(wgt);
                        }
                        if (wgt instanceof WidgetsGroup) {
                            List<Widget> widgetList = ((WidgetsGroup) wgt).getWidgets();
                            if (widgetList == null) {
                                continue;
                            }
                            for (Widget groupedWidget : widgetList) {
                                if (groupedWidget.isSame(dsWidgetId, type, pin, false)) {
                                    if (groupedWidget instanceof TargetWidget) {
                                        if (((TargetWidget) groupedWidget).getTargetId() == dsWidgetId) {
                                            widgets.add(groupedWidget);
                                        }
                                    } else if (groupedWidget instanceof MultiTargetWidget) {
                                        if (((MultiTargetWidget) groupedWidget).hasTarget(dsWidgetId)) {
                                            widgets.add(groupedWidget);
                                        }
                                    } else {
                                        widgets.add(groupedWidget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //Search tags
        for (Tag tag : tags) {
            ArrayList<Integer> tagsDeviceIds = tag.getDeviceIds();
            // getDeviceIds is used without a null check, so every tag is expected to return a
            // list.
            if (tagsDeviceIds.contains(deviceId)) {
                int tagId = tag.getId();

                for (Widget widget : this.widgets) {
                    // Widgets aimed at the tag are matched by the tag id through the same
                    // top-level and one-level group walk.
                    if (widget.isSame(tagId, type, pin, cutPinMode)) {
                        widgets.add(widget);
                    }
                    if (widget instanceof WidgetsGroup) {
                        List<Widget> widgetList = ((WidgetsGroup) widget).getWidgets();
                        if (widgetList == null) {
                            continue;
                        }
                        for (Widget groupedWidget : widgetList) {
                            if (groupedWidget.isSame(tagId, type, pin, false)) {
                                if (groupedWidget instanceof TargetWidget) {
                                    if (((TargetWidget) groupedWidget).getTargetId() == tagId) {
                                        // As in the selector search, a grouped match through a
                                        // tag adds the inner widget, not the enclosing group.
                                        widgets.add(groupedWidget);
                                    }
                                } else if (groupedWidget instanceof MultiTargetWidget) {
                                    if (((MultiTargetWidget) groupedWidget).hasTarget(tagId)) {
                                        widgets.add(groupedWidget);
                                    }
                                } else {
                                    widgets.add(groupedWidget);
                                }
                            }
                        }
                    }
                }
            }
        }

        return widgets;
    }


    /**
     * Returns a new list: all top-level widgets first, then the members of each group in group
     * order. Only one level is expanded, and each group stays in the list next to its members.
     * Changing the returned list does not change the project.
     */
    public List<Widget> getAllWidgets() {
        List<Widget> allWidgets = new LinkedList<>(widgets);
        for (Widget widget : widgets) {
            if (widget instanceof WidgetsGroup) {
                List<Widget> groupWidgets = ((WidgetsGroup) widget).getWidgets();
                if (groupWidgets != null) {
                    allWidgets.addAll(groupWidgets);
                }
            }
        }
        return allWidgets;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Resolves target 0, so it throws when no device has id 0; getNextDeviceId gives 0 to the
     * first device added to an empty project.
     */
    public Device getDefaultDevice() {
        return getDevice(0);
    }

    /**
     * Resolves a target id to a device by falling through the ranges. A selector id uses the
     * device named by the selector's value, and unparsable text counts as 0. If that finds
     * nothing, the same id is tried as a tag id and then as a device id. A tag resolves to its
     * first listed device only, and a total miss throws IllegalArgumentException instead of
     * returning null. Example: tag 150000 with device ids [7, 3] gives device 7, or throws when
     * device 7 is gone, since 3 is never tried.
     */
    public Device getDevice(int targetId) {
        if (targetId >= 200000) {
            Widget widget = getWidget(targetId);
            if (widget instanceof DeviceSelector) {
                int deviceIdValue = NumberParser.parseIntOrDefault((((DeviceSelector) widget).getValue()), 0);
                for (Device device : devices) {
                    if (device.getId() == deviceIdValue) {
                        return device;
                    }
                }
            }
        }
        // This is not an else branch, so a selector id that found no device reaches this tag
        // search too.
        if (targetId >= 100000) {
            for (Tag tag : tags) {
                if (tag.getId() == targetId) {
                    ArrayList<Integer> tagsDeviceIds = tag.getDeviceIds();
                    // An empty tag falls through to the direct device search, which fails unless
                    // some device has that same id.
                    if (!tagsDeviceIds.isEmpty()) {
                        int deviceId = tagsDeviceIds.get(0);
                        for (Device device : devices) {
                            if (device.getId() == deviceId) {
                                return device;
                            }
                        }
                    }
                }
            }
        }

        // Every id whose earlier step found nothing ends here, with a direct device match or the
        // exception.
        for (Device device : devices) {
            if (device.getId() == targetId) {
                return device;
            }
        }
        throw new IllegalArgumentException("device with such deviceId does not exist");
    }

    public Device getDeviceByConnectionType(ConnectionType type) {
        for (Device device : devices) {
            if (device.getConnectionType() == type) {
                return device;
            }
        }
        return null;
    }

    /**
     * Uses the same three ranges as getDevice, but each range is handled on its own with no
     * fall-through, and any miss returns null instead of throwing. A tag still resolves through
     * its first listed device only, and an empty tag gives null.
     */
    public String getDeviceToken(int targetId) {
        if (targetId < 100000) {
            for (Device device : devices) {
                if (device.getId() == targetId) {
                    return device.getToken();
                }
            }
            return null;
        } else if (targetId < 200000) {
            for (Tag tag : tags) {
                if (tag.getId() == targetId) {
                    ArrayList<Integer> tagsDeviceIds = tag.getDeviceIds();
                    if (!tagsDeviceIds.isEmpty()) {
                        int deviceId = tagsDeviceIds.get(0);
                        for (Device device : devices) {
                            if (device.getId() == deviceId) {
                                return device.getToken();
                            }
                        }
                    }
                    return null;
                }
            }
            return null;
        } else {
            // Ids from 200000 up must name a device selector; any other widget, or no widget,
            // gives null.
            Widget widget = getWidget(targetId);
            if (widget instanceof DeviceSelector) {
                int deviceIdValue = NumberParser.parseIntOrDefault((((DeviceSelector) widget).getValue()), 0);
                for (Device device : devices) {
                    if (device.getId() == deviceIdValue) {
                        return device.getToken();
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Token of the first device with this connection type in list order, or null.
     */
    public String getDeviceToken(ConnectionType type) {
        for (Device device : devices) {
            if (device.getConnectionType() == type) {
                return device.getToken();
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers change the project.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * Returns the member list of the first group that contains target by equals; null for a
     * top-level widget or one that is in no group.
     */
    public List<Widget> getGroup(Widget target) {
        for (Widget widget : widgets) {
            if (!(widget instanceof WidgetsGroup)) {
                continue;
            }

            List<Widget> groupWidgets = ((WidgetsGroup) widget).getWidgets();
            if (groupWidgets != null && groupWidgets.contains(target)) {
                return groupWidgets;
            }
        }

        return null;
    }

    /**
     * Null for top-level widgets. For a group member, the ids come from the first group that both
     * holds the widget and is a DeviceTiles group, and null comes back when no such group holds
     * it.
     */
    public ArrayList<Integer> getGroupWidgetDeviceIds(Widget widget) {
        if (widgets.contains(widget)) {
            return null;
        } else {
            for (Widget wgt : widgets) {
                if (wgt instanceof WidgetsGroup) {
                    WidgetsGroup group = (WidgetsGroup) wgt;
                    if (group.contains(widget) && group instanceof DeviceTiles) {
                        return ((DeviceTiles) group).getDeviceIds(widget);
                    }
                }
            }
        }

        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Follows getDeviceToken's range rules and returns the matching device's model, or null on any
     * miss; nothing falls through between ranges.
     */
    public HardwareModel getModelByTargetId(int targetId) {
        if (targetId < 200000) {
            if (targetId < 100000) {
                for (Device device : devices) {
                    if (device.getId() == targetId) {
                        return device.getModel();
                    }
                }
            } else {
                for (Tag tag : tags) {
                    if (tag.getId() == targetId) {
                        ArrayList<Integer> tagsDeviceIds = tag.getDeviceIds();
                        if (!tagsDeviceIds.isEmpty()) {
                            int deviceId = tagsDeviceIds.get(0);
                            for (Device device : devices) {
                                if (device.getId() == deviceId) {
                                    return device.getModel();
                                }
                            }
                        }
                        return null;
                    }
                }
            }

            return null;
        }

        Widget widget = getWidget(targetId);
        if (widget instanceof DeviceSelector) {
            int deviceIdValue = NumberParser.parseIntOrDefault((((DeviceSelector) widget).getValue()), 0);
            for (Device device : devices) {
                if (device.getId() == deviceIdValue) {
                    return device.getModel();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The first device of an empty project always gets id 0, the id getDefaultDevice looks up.
     * Later ids are random draws, retried through recursion while any current device already uses
     * the drawn id.
     */
    public int getNextDeviceId() {
        if (devices.isEmpty()) {
            return 0;
        } else {
            int id = ProjectUtils.randomIdUpTo100000();
            for (Device device : devices) {
                if (id == device.getId()) {
                    return getNextDeviceId();
                }
            }
            return id;
        }
    }

    /**
     * Draws random tag ids and retries while any tag has the drawn id; unlike getNextDeviceId, the
     * first tag gets no fixed id.
     */
    public int getNextTagId() {
        final int id = ProjectUtils.randomIdInSecondRange();
        for (Tag tag : tags) {
            if (tag.getId() == id) {
                return getNextTagId();
            }
        }
        return id;
    }

    /**
     * Device selectors take their ids from getNextDeviceSelectorId, and lookups here treat ids
     * from 200000 up as selectors. Other widgets draw a random id and retry while it matches a
     * top-level widget with an id of at most 200000 or a member of such a group.
     */
    public int getNextWidgetId(WidgetType widgetType) {
        if (widgetType == WidgetType.DEVICE_SELECTOR) {
            return getNextDeviceSelectorId();
        } else {
            final int id = ProjectUtils.randomIdUpTo200000();
            for (Widget widget : widgets) {
                int widgetId = widget.getId();
                // Widgets above 200000 are skipped before both checks, so the members of such a
                // group are not compared either.
                if (widgetId > 200000) {
                    continue;
                }
                if (widgetId == id) {
                    return getNextWidgetId(widgetType);
                }
                if (widget instanceof WidgetsGroup) {
                    List<Widget> widgets = ((WidgetsGroup) widget).getWidgets();
                    if (widgets != null) {
                        for (Widget wgt : widgets) {
                            if (wgt.getId() == id) {
                                return getNextWidgetId(widgetType);
                            }
                        }
                    }
                }
            }
            return id;
        }
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * Returns the live cache, so writes through it change the stored scroll positions.
     */
    public SparseIntArray getScrollCache() {
        return scrollCache;
    }

    /**
     * Gives 0 when no position was stored for the device.
     */
    public int getScrollY(int deviceId) {
        return scrollCache.get(deviceId, 0);
    }

    /**
     * Throws IllegalArgumentException instead of returning null when no tag has the id.
     */
    public Tag getTag(int id) {
        for (Tag tag : tags) {
            if (tag.getId() == id) {
                return tag;
            }
        }
        throw new IllegalArgumentException("tag with such tagId does not exist");
    }

    /**
     * StringUtils.equals is null-safe, so a null name matches a tag whose name is null; returns
     * null when no tag matches.
     */
    public Tag getTag(String name) {
        for (Tag tag : tags) {
            if (StringUtils.equals(tag.getName(), name)) {
                return tag;
            }
        }
        return null;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Returns a new list of every tag that lists the device, in tag order; empty when none does.
     */
    public List<Tag> getTagsByDeviceId(int deviceId) {
        List<Tag> tags = new LinkedList<>();

        for (Tag tag : this.tags) {
            ArrayList<Integer> deviceIds = tag.getDeviceIds();
            if (deviceIds.contains(deviceId)) {
                tags.add(tag);
            }
        }

        return tags;
    }

    public String getTheme() {
        return theme;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Searches top-level widgets and one level of group members, checking each top-level widget
     * before its own members; null when no widget has the id.
     */
    public Widget getWidget(int widgetId) {
        for (Widget widget : widgets) {
            if (widget.getId() == widgetId) {
                return widget;
            }
            if (widget instanceof WidgetsGroup) {
                List<Widget> widgets = ((WidgetsGroup) widget).getWidgets();
                if (widgets == null) {
                    continue;
                }
                for (Widget wgt : widgets) {
                    if (wgt.getId() == widgetId) {
                        return wgt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Delegated to ProjectUtils over the top-level list.
     */
    public Widget getWidgetByType(WidgetType widgetType) {
        return ProjectUtils.findWidgetByTypeAny(widgets, widgetType);
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    /**
     * Top-level single-target widgets match when aimed at the device or at any tag that lists it,
     * but multi-target widgets and group members match only on the device id itself. For a
     * matching member, the group is added instead of the member, once per matching member, so a
     * group with two members aimed at device 5 appears twice.
     */
    public List<Widget> getWidgetsByTargetId(int deviceId) {
        List<Widget> widgets = new LinkedList<>();

        // Tag ids are gathered first, so each top-level target check is one set lookup.
        HashSet<Integer> tagsIds = new HashSet<>();
        for (Tag tag : tags) {
            ArrayList<Integer> tagsDeviceIds = tag.getDeviceIds();
            if (tagsDeviceIds.contains(deviceId)) {
                tagsIds.add(tag.getId());
            }
        }

        for (Widget widget : this.widgets) {
            if (widget instanceof TargetWidget) {
                TargetWidget targetWidget = (TargetWidget) widget;
                int targetId = targetWidget.getTargetId();
                if (targetId == deviceId || tagsIds.contains(targetId)) {
                    widgets.add(targetWidget);
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                if (multiTargetWidget.hasTarget(deviceId)) {
                    widgets.add(multiTargetWidget);
                }
            }

            if (widget instanceof WidgetsGroup) {
                List<Widget> groupWidgets = ((WidgetsGroup) widget).getWidgets();
                if (groupWidgets != null) {
                    for (Widget wgt : groupWidgets) {
                        if (wgt instanceof TargetWidget) {
                            if (((TargetWidget) wgt).getTargetId() == deviceId) {
                                widgets.add(widget);
                            }
                        } else if (wgt instanceof MultiTargetWidget) {
                            if (((MultiTargetWidget) wgt).hasTarget(deviceId)) {
                                widgets.add(widget);
                            }
                        }
                    }
                }
            }
        }

        return widgets;
    }

    public List<Widget> getWidgetsByType(WidgetType widgetType) {
        return ProjectUtils.filterWidgetsByType(widgets, widgetType);
    }

    /**
     * A tab id above 0 marks a widget on a tab other than the default one; only top-level widgets
     * are checked.
     */
    public boolean hasWidgetsOnNotDefaultTab() {
        for (Widget widget : widgets) {
            if (widget.getTabId() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which also compares only the id.
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAppConnectedOn() {
        return isAppConnectedOn;
    }

    /**
     * True for any widget that is not in the top-level list, including one that belongs to no
     * group at all.
     */
    public boolean isGroupWidget(Widget widget) {
        return !widgets.contains(widget);
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isShared() {
        return isShared;
    }

    public void removeDevice(Device device) {
        // Removes by equality only; widgets and tags that refer to the device's id keep that id.
        devices.remove(device);
    }

    public void removeTag(Tag tag) {
        // Widgets aimed at the tag's id keep that id.
        tags.remove(tag);
    }

    /**
     * Removes every top-level widget of the type through the iterator, which avoids
     * ConcurrentModificationException; group members are not touched.
     */
    public void removeWidget(WidgetType type) {
        Iterator<Widget> iterator = widgets.iterator();
        while (iterator.hasNext()) {
            Widget widget = iterator.next();
            if (widget.getType() == type) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the widget from the top-level list or, failing that, from each group list that holds
     * it, then adjusts what depended on it. Removing a tabs widget deletes every top-level widget
     * with a tab id above 0, so content on non-default tabs goes with it. Removing a device
     * selector retargets the widgets that pointed at it: top-level widgets in the first case,
     * members of the same group in the second.
     */
    public void removeWidget(Widget widget) {
        if (widgets.remove(widget)) {
            //check tab
            if (widget instanceof Tabs) {
                Iterator<Widget> iterator = widgets.iterator();
                while (iterator.hasNext()) {
                    Widget wgt = iterator.next();
                    if (wgt.getTabId() > 0) {
                        iterator.remove();
                    }
                }
            } else if (widget instanceof DeviceSelector) {
                DeviceSelector selectorWidget = (DeviceSelector) widget;
                int widgetId = selectorWidget.getId();
                ArrayList<Integer> deviceIds = selectorWidget.getDeviceIds();
                // The selector's value wins; if it doesn't parse, the first id in its device list
                // is used, and 0 when that list is empty. Example: value "7" gives 7, while an
                // unparsable value with device ids [4, 9] gives 4.
                int valueTargetId = NumberParser.parseIntOrDefault(selectorWidget.getValue(), deviceIds.isEmpty() ? 0 : deviceIds.get(0));
                // Only top-level widgets are retargeted here; members of groups keep the removed
                // selector's id.
                for (Widget wgt : widgets) {
                    if (wgt instanceof TargetWidget) {
                        TargetWidget targetWidget = (TargetWidget) wgt;
                        if (targetWidget.getTargetId() == widgetId) {
                            // Single-target widgets now point straight at the resolved device id,
                            // so they no longer depend on the removed selector.
                            targetWidget.setTargetId(valueTargetId);
                        }
                    } else if (wgt instanceof MultiTargetWidget) {
                        MultiTargetWidget multiWidget = (MultiTargetWidget) wgt;
                        if (multiWidget.hasTarget(widgetId)) {
                            // Multi-target widgets are reset with the model of device 0, which is
                            // null when no device has id 0.
                            HardwareModel model = getModelByTargetId(0);
                            multiWidget.reset(widgetId, model);
                        }
                    }
                }
            }

        } else {
            // The loop goes on after a successful removal, so the widget is taken out of every
            // group that holds an equal one.
            for (Widget wgt : widgets) {
                if (wgt instanceof WidgetsGroup) {
                    List<Widget> groupWidgets = ((WidgetsGroup) wgt).getWidgets();
                    if (groupWidgets == null) {
                        continue;
                    }
                    if (groupWidgets.remove(widget)) {
                        if (widget instanceof Tabs) {
                            // Tab cleanup acts on the top-level list even when the tabs widget sat
                            // inside a group.
                            Iterator<Widget> iterator = widgets.iterator();
                            while (iterator.hasNext()) {
                                Widget tabsWgt = iterator.next();
                                if (tabsWgt.getTabId() > 0) {
                                    iterator.remove();
                                }
                            }
                        } else if (widget instanceof DeviceSelector) {
                            DeviceSelector selectorWidget = (DeviceSelector) widget;
                            int widgetId = selectorWidget.getId();
                            ArrayList<Integer> deviceIds = selectorWidget.getDeviceIds();
                            int valueTargetId = NumberParser.parseIntOrDefault(selectorWidget.getValue(), deviceIds.isEmpty() ? 0 : deviceIds.get(0));
                            // Only members of the group the selector was removed from are
                            // retargeted, with the same value rules as in the top-level case.
                            for (Widget wgtt : groupWidgets) {
                                if (wgtt instanceof TargetWidget) {
                                    TargetWidget targetWidget = (TargetWidget) wgtt;
                                    if (targetWidget.getTargetId() == widgetId) {
                                        targetWidget.setTargetId(valueTargetId);
                                    }
                                } else if (wgtt instanceof MultiTargetWidget) {
                                    MultiTargetWidget multiWidget = (MultiTargetWidget) wgtt;
                                    if (multiWidget.hasTarget(widgetId)) {
                                        HardwareModel model = getModelByTargetId(0);
                                        multiWidget.reset(widgetId, model);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAppConnectedOn(boolean appConnectedOn) {
        isAppConnectedOn = appConnectedOn;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeepScreenOn(boolean value) {
        keepScreenOn = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * Keyed by device id; a later call for the same device overwrites the earlier value.
     */
    public void setScrollY(int deviceId, int scrollY) {
        scrollCache.put(deviceId, scrollY);
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "Dashboard{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", theme='" + theme + '\'' +
                '}';
    }

    /**
     * Puts the given instance in place of the equal one already in the top-level list, at the same
     * index: with [A, B, C] and a new B' equal to B, the list becomes [A, B', C]. A widget missing
     * from the top-level list, such as a group member, is not added, and updatedAt is stamped with
     * the current time either way.
     */
    public void updateWidget(Widget widget) {
        //replace the widget keeping its position in the list
        int index = widgets.indexOf(widget);

        widgets.remove(widget);
        if (index >= 0) {
            widgets.add(index, widget);
        }

        updatedAt = System.currentTimeMillis();
    }

}
