/*
 * Fills the text wheel with a formatted offset label for every time zone the JVM reports, sorted
 * as strings, and keeps a map from each label back to a zone id. selectByName and
 * getSelectedZoneId translate between the label shown on the wheel and that id.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;

import com.zenbefen.android.utils.FormatUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * The wheels adapter for time zones.
 *
 */
public final class TimeZoneAdapter extends TextWheelAdapter {

    /**
     * Keyed by label, so zones that share a label keep one id. The loop runs from the last id
     * down, which leaves the id with the lowest index for each label.
     */
    private HashMap<String, String> displayNameToId = new HashMap<>();

    public TimeZoneAdapter(Context context) {
        super(context);
        loadTimeZones();
    }

    public void selectByName(String timezone) {
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            // Matches the label ignoring case; if nothing matches, the selection is left as it
            // was.
            if (getItem(i).equalsIgnoreCase(timezone)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    protected void loadTimeZones() {
        String[] ids = TimeZone.getAvailableIDs();
        Calendar date = GregorianCalendar.getInstance();
        String[] names = new String[ids.length];
        for (int i = ids.length - 1; i >= 0; --i) {
            names[i] = FormatUtils.formatTimeZoneOffset(date, TimeZone.getTimeZone(ids[i]));
            // Asia/Hanoi is stored as Asia/Ho_Chi_Minh
            if ("Asia/Hanoi".equals(ids[i])) {
                displayNameToId.put(names[i], "Asia/Ho_Chi_Minh");
            } else {
                displayNameToId.put(names[i], ids[i]);
            }
        }

        //sort and show
        LinkedList<String> tzs = new LinkedList<>();
        // Every label is kept, duplicates included, so one label can appear on several rows.
        Collections.addAll(tzs, names);
        // Plain lexicographic String order.
        Collections.sort(tzs, new Comparator<String>() {
            @Override
            public int compare(String lt, String rt) {
                return lt.compareTo(rt);
            }
        });

        setItems(tzs);
    }

    public String getSelectedZoneId() {
        int position = getSelectedIndex();
        return displayNameToId.get(getItem(position));
    }

}
