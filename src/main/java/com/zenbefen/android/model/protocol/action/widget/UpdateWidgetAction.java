/*
 * Builds a retryable project-server action that sends a widget's current state as JSON inside a
 * hardware message for its project. No widget data is kept on the object, so parcelling carries
 * only the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.utils.WidgetGsonFactory;
import com.google.gson.Gson;

public class UpdateWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<UpdateWidgetAction> CREATOR
            = new Parcelable.Creator<UpdateWidgetAction>() {
        @Override
        public UpdateWidgetAction createFromParcel(Parcel source) {
            return new UpdateWidgetAction(source);
        }

        @Override
        public UpdateWidgetAction[] newArray(int size) {
            return new UpdateWidgetAction[size];
        }
    };

    public UpdateWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 34);

        // DeviceTiles widgets are serialized with the Gson from createGsonWithExclusion, while
        // every other widget uses the shared instance; the choice is made on each call from the
        // widget's runtime class.
        Gson gson = widget instanceof DeviceTiles ?
                WidgetGsonFactory.createGsonWithExclusion() : WidgetGsonFactory.getGson();
        setActionString(HardwareMessage.create(projectId, gson.toJson(widget)));
    }

    private UpdateWidgetAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
