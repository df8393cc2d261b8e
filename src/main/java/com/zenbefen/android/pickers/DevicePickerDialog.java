/*
 * Wheel picker that lists a project's devices, limited to a set of device ids, and reports the
 * chosen id together with the widget id to the hosting activity. onCreateDialog reads the ids from
 * saved state or the arguments. If no explicit id list arrived, configureWheel takes it from the
 * project's widget, which it treats as a DeviceSelector. configureWheel builds the display names
 * in project device order, plus a position-to-id map. onChanged uses that map to turn wheel
 * positions into deviceId, and onClose sends the current deviceId to a DevicePickListener
 * activity.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.widget.wheel.MenuWheelAdapter;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class DevicePickerDialog extends WheelBottomSheetDialog {

    private int projectId;
    private int widgetId;

    /**
     * Starts as the id passed in and is replaced on each wheel change. It becomes 0 for a position
     * that has no mapped device.
     */
    private int deviceId;

    /**
     * Filled only in configureWheel and never saved, so it is rebuilt whenever the wheel is
     * configured again.
     */
    private SparseIntArray positionToDeviceId = new SparseIntArray();
    /**
     * Null means the list is read from the project's widget in configureWheel.
     */
    private ArrayList<Integer> deviceIds = null;

    public interface DevicePickListener {
        void onDevicePicked(int widgetId, int deviceId);
    }

    /**
     * The widget id is stored under "menu_id", the key that onCreateDialog reads back.
     */
    public static DevicePickerDialog newInstance(Project project, int widgetId, int deviceId) {
        DevicePickerDialog fragment = new DevicePickerDialog();
        Bundle bundle = new Bundle(3);
        bundle.putInt("project_id", project.getId());
        bundle.putInt("menu_id", widgetId);
        bundle.putInt("dev_id", deviceId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Passing deviceIds here bypasses the widget lookup, because configureWheel only queries the
     * widget while the list is null.
     */
    public static DevicePickerDialog newInstance(Project project, ArrayList<Integer> deviceIds, int widgetId, int deviceId) {
        DevicePickerDialog fragment = new DevicePickerDialog();
        Bundle bundle = new Bundle(4);
        bundle.putInt("project_id", project.getId());
        bundle.putInt("menu_id", widgetId);
        bundle.putInt("dev_id", deviceId);
        bundle.putIntegerArrayList("dev_ids", deviceIds);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringIds.action_choose_device);
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        return new MenuWheelAdapter(context);
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        ((MenuWheelAdapter) wheelAdapter).setSelectedIndex(newValue);
        // Positions missing from the map yield 0 through the default of get.
        this.deviceId = positionToDeviceId.get(newValue, 0);
    }

    @Override
    protected void configureWheel(kankan.wheel.widget.WheelView view, AbstractWheelTextAdapter adapter) {
        // If the project is not found, no items are set and index 0 is still selected.
        Project project =
                ((ZenbefenBaseApp) getActivity().getApplication()).getProject(projectId);

        MenuWheelAdapter menuAdapter = (MenuWheelAdapter) adapter;
        int indexToSelect = 0;

        if (project != null) {
            // Only looked up when neither the arguments nor the saved state carried a list.
            if (deviceIds == null) {
                // The cast assumes the widget implements DeviceSelector. A missing widget gives an
                // empty list, so no names are added.
                DeviceSelector deviceSelector = (DeviceSelector) project.getWidget(widgetId);
                if (deviceSelector != null) {
                    deviceIds = deviceSelector.getDeviceIds();
                } else {
                    deviceIds = new ArrayList<>();
                }
            }

            ArrayList<Device> allDevices = project.getDevices();
            ArrayList<String> names = new ArrayList<>(allDevices.size());
            int index = 0;
            // Iterates the project's devices, not deviceIds, so the order follows the project. For
            // devices 5, 7, 9, a list of [9, 5] and a deviceId of 9, the names are for 5 and 9,
            // the map is {0→5, 1→9}, and indexToSelect becomes 1.
            for (Device device : allDevices) {
                int id = device.getId();
                // The int id is autoboxed, so contains compares Integer values by equality.
                if (deviceIds.contains(id)) {
                    String name;
                    // A null or empty device name is shown as the default device name.
                    if (TextUtils.isEmpty(device.getName())) {
                        name = getString(AppResources.StringIds.default_device_name);
                    } else {
                        name = device.getName();
                    }
                    names.add(name);
                    positionToDeviceId.put(index, id);
                    // If the preselected id is not in the list, indexToSelect stays 0, but
                    // deviceId is not changed here.
                    if (id == deviceId) {
                        indexToSelect = index;
                    }
                    index++;
                }
            }

            menuAdapter.setItems(names);
        }

        menuAdapter.setSelectedIndex(indexToSelect);

        view.setCurrentItem(indexToSelect);
    }

    @Override
    protected void onClose() {
        // Reports deviceId even when the wheel was never moved, which may be the id originally
        // passed in.
        if (getActivity() instanceof DevicePickListener) {
            ((DevicePickListener) getActivity()).onDevicePicked(widgetId, deviceId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("menu_id");
            projectId = savedInstanceState.getInt("project_id");
            deviceId = savedInstanceState.getInt("dev_id", 0);
            // May be null, which makes configureWheel fall back to the widget's list.
            deviceIds = savedInstanceState.getIntegerArrayList("dev_ids");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("project_id", projectId);
        outState.putInt("menu_id", widgetId);
        outState.putInt("dev_id", deviceId);
        // Saves the list, possibly already filled from the widget, so a recreated dialog skips the
        // widget lookup.
        outState.putIntegerArrayList("dev_ids", deviceIds);
    }

}
