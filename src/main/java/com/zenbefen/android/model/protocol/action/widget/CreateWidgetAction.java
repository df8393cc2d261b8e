/*
 * Builds a retryable project-server action that sends a widget, serialized to JSON with the shared
 * widget Gson, inside a hardware message for one project. It also keeps the widget's type, which
 * survives a Parcel round trip: the superclass state is written first, then the type's ordinal.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class CreateWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<CreateWidgetAction> CREATOR
            = new Parcelable.Creator<CreateWidgetAction>() {
        @Override
        public CreateWidgetAction createFromParcel(Parcel source) {
            return new CreateWidgetAction(source);
        }

        @Override
        public CreateWidgetAction[] newArray(int size) {
            return new CreateWidgetAction[size];
        }
    };

    private final WidgetType widgetType;

    public CreateWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 33);
        setActionString(HardwareMessage.create(projectId, WidgetGsonFactory.getGson().toJson(widget)));
        // The widget is dereferenced here, so it must not be null.
        widgetType = widget.getType();
    }

    private CreateWidgetAction(Parcel in) {
        super(in);
        int id = in.readInt();
        // -1 is the marker writeToParcel uses for a null type; any other number is an ordinal
        // indexing WidgetType.values(), so writer and reader must share the same constant order.
        widgetType = id == -1 ? null : WidgetType.values()[id];
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
    }
}
