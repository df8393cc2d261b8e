/*
 * Keeps an ordered list of map points fed by incoming pin values. Each value either clears the
 * list or writes one point's latitude, longitude and label at a given index. The raw value of
 * every accepted update is also stored through setValue(String).
 */
package com.zenbefen.android.model.widget.interfaces.map;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.utils.NumberParser;

import java.util.ArrayList;

public class Map extends OnePinWidget {

    public final ArrayList<Point> points = new ArrayList<>();
    public float lon;
    public float lat;
    public boolean isMyLocationSupported;
    public boolean isPinToLatestPoint;

    public Map() {
        super(WidgetType.MAP, PinMode.IN);
        setWidth(8);
        setHeight(5);
        isMyLocationSupported = true;
        isPinToLatestPoint = false;
    }

    @Override
    public void setValue(int id, PinType type, int pin, String value, boolean isFromHistory) {
        if ("clr".equals(value)) { //clear whole map
            points.clear();
            setValue(null);
        } else {
            String[] pinData = HardwareMessage.split(value);
            // Only four-field messages (index, latitude, longitude, label) are used; any other
            // field count leaves the points unchanged.
            if (pinData.length == 4) {
                int location = NumberParser.parseIntOrDefault(pinData[0], -1);
                // A missing or unparsable index parses to -1 and the message is ignored.
                if (location > -1) {
                    Point point;
                    // An index at or past the end appends a single point rather than placing it at
                    // that index, so index 7 on a two-point list becomes element 2.
                    if (location >= points.size()) {
                        point = new Point();
                        points.add(point);
                    } else {
                        point = points.get(location);
                    }

                    // Unparsable coordinate text becomes 0 rather than rejecting the point.
                    point.lat = NumberParser.parseFloatOrZero(pinData[1]);
                    point.lon = NumberParser.parseFloatOrZero(pinData[2]);
                    point.label = pinData[3];

                    setValue(value);
                }
            }
        }
    }

}
