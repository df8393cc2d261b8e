/*
 * Builds a server action that carries an App serialized to JSON as its action string, under a
 * fixed byte code passed to ServerAction. It adds no fields of its own, so parcelling is left
 * entirely to the superclass.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class CreateAppAction extends ServerAction {

    private CreateAppAction(Parcel parcel) {
        super(parcel);
    }

    public CreateAppAction(App app) {
        super((byte) 55);
        // The JSON comes from the shared Gson instance returned by WidgetGsonFactory, so the
        // payload follows that instance's settings.
        setActionString(WidgetGsonFactory.getGson().toJson(app));
    }

    public static final Parcelable.Creator<CreateAppAction> CREATOR = new Parcelable.Creator<CreateAppAction>() {
        @Override
        public CreateAppAction[] newArray(int size) {
            return new CreateAppAction[size];
        }

        @Override
        public CreateAppAction createFromParcel(Parcel in) {
            return new CreateAppAction(in);
        }
    };

}
