/*
 * Supplies the behaviour of the device selector widget: a 4 by 1 default size, and a copy of its
 * settings, device id list and current value. When a device is removed from the project, that
 * device's id is taken out of the selector and the whole widget is sent to the server as an
 * update.
 */
package com.zenbefen.android.communication.helpers.widgets.devicemanagement;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;

public final class SelectorWidgetSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        DeviceSelector source = (DeviceSelector) widget;
        DeviceSelector destWidget = new DeviceSelector();
        WidgetCopier.copySettings(source, destWidget);
        // The ids are added to the list the new selector already owns, so the two selectors do not
        // share one list object.
        destWidget.getDeviceIds().addAll(source.getDeviceIds());
        destWidget.setValue(source.getValue());
        return destWidget;
    }

    @Override
    public void onTargetRemoved(Context context, Project project, Widget widget, int targetId) {
        DeviceSelector selector = (DeviceSelector) widget;
        // Integer.valueOf selects List.remove(Object). It returns true only if the id was in the
        // list, so an update is sent only when the list changed.
        if (selector.getDeviceIds().remove(Integer.valueOf(targetId))) {
            CommunicationService.startSendAction(context,
                    new UpdateWidgetAction(project.getId(), selector));
        }
    }
}
