package com.zenbefen.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.utils.WidgetGsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile the server sends (cmd 24) becomes the objects the dashboard reads, as ProfileLoadHandler parses it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJsonTest {

    /**
     * DIGIT4_DISPLAY must parse as a ValueDisplay, VIDEO carries no pin, and every pinned widget
     * points at device 3, the only device.
     */
    private static final String PROFILE = "{\"dashBoards\":[{\"id\":7,\"name\":\"Home\",\"isActive\":true,"
            + "\"widgets\":["
            + "{\"type\":\"BUTTON\",\"id\":1,\"x\":0,\"y\":0,\"width\":2,\"height\":2,\"label\":\"Lamp\",\"deviceId\":3,"
            + "\"pinType\":\"DIGITAL\",\"pin\":13,\"value\":\"1\",\"min\":0,\"max\":1,\"pushMode\":true},"
            + "{\"type\":\"DIGIT4_DISPLAY\",\"id\":2,\"x\":2,\"y\":0,\"width\":2,\"height\":1,\"deviceId\":3,"
            + "\"pinType\":\"VIRTUAL\",\"pin\":5,\"value\":\"42\",\"min\":0,\"max\":1023},"
            + "{\"type\":\"SLIDER\",\"id\":3,\"x\":0,\"y\":2,\"width\":8,\"height\":1,\"deviceId\":3,"
            + "\"pinType\":\"VIRTUAL\",\"pin\":2,\"value\":\"128\",\"min\":0,\"max\":255},"
            + "{\"type\":\"VIDEO\",\"id\":4,\"x\":0,\"y\":3,\"width\":8,\"height\":3,\"url\":\"rtsp://cam/1\"},"
            + "{\"type\":\"GPS_TRIGGER\",\"id\":5,\"x\":0,\"y\":6,\"width\":2,\"height\":1,\"deviceId\":3,"
            + "\"pinType\":\"VIRTUAL\",\"pin\":9,\"triggerRadius\":50}],"
            + "\"devices\":[{\"id\":3,\"name\":\"Boiler\",\"boardType\":\"ESP8266\",\"token\":\"abc\"}]}]}";

    @Test
    public void profileBecomesProjectsWidgetsAndDevices() {
        // The same Gson ProfileLoadHandler uses, which knows the widget types.
        UserProfile profile = WidgetGsonFactory.getGson().fromJson(PROFILE, UserProfile.class);

        Project project = profile.getProjects().get(0);
        assertEquals(7, project.getId());
        assertEquals("Home", project.getName());
        assertEquals("Boiler", project.getDevice(3).getName());
        assertEquals("abc", project.getDevice(3).getToken());

        Button button = (Button) project.getWidget(1);
        assertEquals(PinType.DIGITAL, button.getPinType());
        assertEquals(13, button.getPin());
        assertEquals("1", button.getValue());
        assertTrue(project.getWidget(2) instanceof ValueDisplay);
        assertEquals("42", ((ValueDisplay) project.getWidget(2)).getValue());
        assertEquals("128", ((Slider) project.getWidget(3)).getValue());
        assertTrue(project.getWidget(4) instanceof Video);
        assertTrue(project.getWidget(5) instanceof GPSTrigger);
    }

    @Test
    public void projectSerialisesBackToTheSameJson() {
        UserProfile profile = WidgetGsonFactory.getGson().fromJson(PROFILE, UserProfile.class);
        // The second serialization is compared with the first, not with PROFILE, so fields the
        // model leaves out or fills with defaults do not count.
        String json = WidgetGsonFactory.getGson().toJson(profile.getProjects().get(0));
        Project again = WidgetGsonFactory.getGson().fromJson(json, Project.class);

        // JsonElement equality ignores key order, so only names and values must match.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(WidgetGsonFactory.getGson().toJson(again)));
        for (Widget widget : profile.getProjects().get(0).getWidgets()) {
            // The concrete class of each widget must come back by id, so the type has to be
            // written out.
            assertEquals(widget.getClass(), again.getWidget(widget.getId()).getClass());
        }
    }
}
