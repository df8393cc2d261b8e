/*
 * Turns a device-list reply into the project's device list and fixes up state that depends on it.
 * The body is parsed into devices. When the action is a GetDevicesAction for a known project,
 * devices reported offline may be marked online from the local Bluetooth link, and the project's
 * list is refilled. A token entry is saved for each device, device selectors whose chosen device
 * lacks a token are moved to one that has it, and hardware models are attached. The parsed list is
 * returned in the response whether or not a project was updated.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.UserStore;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.bluetooth.BluetoothTransport;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.utils.WidgetGsonFactory;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.ProjectUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class GetDevicesHandler extends ActionHandlerFactory.ServerActionHandler {

    /**
     * Returns the first device, in the order of the devices list, that has a non-null token and
     * whose id appears in priority; the order of priority itself plays no part. Returns null when
     * no device qualifies, including for an empty list.
     */
    private static Device findTokenedDevice(ArrayList<Device> devices, ArrayList<Integer> priority) {
        for (Device device : devices) {
            String token = device.getToken();
            if (token == null || !priority.contains(device.getId())) {
                continue;
            }
            return device;
        }
        return null;
    }

    @Override
    @SuppressWarnings("all")
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        Type dataType = new TypeToken<ArrayList<Device>>() {
        }.getType();
        // Parsed before the action type is checked, so the same list reaches the response even
        // when no project is updated.
        ArrayList<Device> devices = (ArrayList<Device>) WidgetGsonFactory.getGson().fromJson(message.getBody(), dataType);

        if (action instanceof GetDevicesAction) {
            int projectId = ((GetDevicesAction) action).getProjectId();

            Project project = communicationService.application.getProject(projectId);
            if (project != null) {
                Transport transport = communicationService.getTransportByProjectId(projectId);
                // The BLE transport is tested first; its class shares a simple name with the
                // classic one imported above, so the full package name tells them apart. Only a
                // device the server reported OFFLINE and whose id equals the transport's device id
                // is touched: it becomes ONLINE when loggedIn is set and otherwise stays OFFLINE.
                // A device reported ONLINE is never lowered here.
                if (transport instanceof com.zenbefen.android.communication.transport.ble.BluetoothTransport) {
                    com.zenbefen.android.communication.transport.ble.BluetoothTransport bluetoothTransport = (com.zenbefen.android.communication.transport.ble.BluetoothTransport) transport;
                    for (Device device : devices) {
                        if (device.getId() == bluetoothTransport.getDeviceId()
                                && device.getStatus() == Status.OFFLINE) {

                            device.setStatus(bluetoothTransport.loggedIn
                                    ? Status.ONLINE : Status.OFFLINE);
                        }
                    }
                } else if (transport instanceof BluetoothTransport) {
                    // The classic Bluetooth case follows the same rule but matches on the target
                    // id and uses the connected flag instead of loggedIn.
                    BluetoothTransport bluetoothTransport = (BluetoothTransport) transport;
                    for (Device device : devices) {
                        if (device.getId() == bluetoothTransport.getTargetId()
                                && device.getStatus() == Status.OFFLINE) {

                            device.setStatus(bluetoothTransport.connected
                                    ? Status.ONLINE : Status.OFFLINE);
                        }
                    }
                }

                ArrayList<Device> projectDevices = project.getDevices();
                // The list the project returns is emptied and refilled in place, so the device
                // objects stored in the project are the same objects that the later steps and the
                // response use.
                projectDevices.clear();
                projectDevices.addAll(devices);

                //save token
                boolean wasShare = false;
                UserStore userStore = communicationService.application.userStore;
                for (Device device : devices) {
                    String token = device.getToken();
                    if (token == null) {
                        wasShare = true;
                    }
                    // Called for each device, so a device without a token has null saved for its
                    // id in this project.
                    userStore.saveDeviceToken(project.getId(), device.getId(), token);
                }

                //some devices came without a token
                if (wasShare) {
                    List<Widget> widgets = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    if (widgets != null) {
                        for (Widget widget : widgets) {
                            DeviceSelector deviceSelector = (DeviceSelector) widget;
                            //get selected device from the widget
                            int selectedDeviceId = NumberParser.parseIntOrDefault(deviceSelector.getValue(), -1);
                            // A selector value that does not parse as an int becomes -1; that, or
                            // an id missing from the refreshed device list, leaves the selector
                            // untouched.
                            if (selectedDeviceId != -1 && project.containsDevice(selectedDeviceId)) {
                                Device selectedDevice = project.getDevice(selectedDeviceId);
                                //if selected device doesn't have a token
                                if (selectedDevice.getToken() == null) {
                                    //try to find an alternative one
                                    Device device = findTokenedDevice(devices, deviceSelector.getDeviceIds());
                                    // Example: devices arrive as id 1 without a token, then ids 2
                                    // and 3 with tokens, and a selector holds "1" with device ids
                                    // [3, 2]. The replacement is id 2, because the search walks
                                    // the received list and 2 comes before 3 there. If no listed
                                    // device has a token, the selector keeps its tokenless choice.
                                    if (device != null) {
                                        int deviceId = device.getId();

                                        // The new choice is stored in the widget first and then
                                        // announced with a DeviceSelectorUpdateAction carrying the
                                        // project, selector and device ids.
                                        deviceSelector.setValue(String.valueOf(deviceId));
                                        communicationService.sendAction(new DeviceSelectorUpdateAction(projectId,
                                                deviceSelector.getId(), deviceId));
                                    }
                                }
                            }

                        }
                    }
                }

                // Hardware models are attached last, to the same device objects now held by the
                // project and returned below.
                ProjectUtils.assignDeviceModels(devices, communicationService.application.getHardwareModels());
            }
        }

        // Every path ends with an OK response carrying the parsed list.
        return new GetDevicesResponse(message.getMessageId(), ServerResponse.OK, devices);
    }
}
