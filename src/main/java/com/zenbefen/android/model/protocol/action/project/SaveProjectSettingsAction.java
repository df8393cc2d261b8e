/*
 * Builds a request under command code 38 that saves a project's settings. It extends
 * RetryProjectServerAction. Only five settings go into a map. The map is turned into JSON and
 * joined with the project id through HardwareMessage.create. Other project fields are not part of
 * this payload.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Project save settings command.
 */
public final class SaveProjectSettingsAction extends RetryProjectServerAction {

    public SaveProjectSettingsAction(Project project) {
        super(project.getId(), (byte) 38);

        // Because a HashMap is used, the key order in the JSON follows its iteration order and is
        // not fixed between runs.
        Map<String, Object> params = new HashMap<>();

        params.put("name", project.getName());
        params.put("theme", project.getTheme());
        // The boolean getters are autoboxed, so these values appear as JSON true or false, not
        // strings.
        params.put("isShared", project.isShared());
        params.put("keepScreenOn", project.isKeepScreenOn());
        params.put("isAppConnectedOn", project.isAppConnectedOn());

        // The project id appears twice: once as the base class's project id, and again as the
        // first part of the combined message ahead of the settings JSON.
        setActionString(HardwareMessage.create(project.getId(), WidgetGsonFactory.getGson().toJson(params)));
    }

    private SaveProjectSettingsAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SaveProjectSettingsAction> CREATOR = new Parcelable.Creator<SaveProjectSettingsAction>() {
        public SaveProjectSettingsAction createFromParcel(Parcel in) {
            return new SaveProjectSettingsAction(in);
        }

        public SaveProjectSettingsAction[] newArray(int size) {
            return new SaveProjectSettingsAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
