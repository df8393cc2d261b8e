/*
 * A color one-pin time-input widget that holds start and stop times, a time zone name, a list of
 * day numbers, a display format and flags for which options are enabled. A pin value is split into
 * parts and applied only when there are exactly five, filling the time fields and days before the
 * raw value is stored. The format-based getters reset a null format to the first entry of
 * TIME_FORMATS, and the 24-hour and seconds checks look for pattern letters in the format string.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.utils.NumberParser;

import java.util.ArrayList;

public final class TimeInput extends ColorOnePinWidget {

    public static final String DAYS_DELIMITER = ",";

    /**
     * Date pattern strings; only the second has the am/pm letters aa, which is24HourFormat looks
     * for.
     */
    public static final String[] TIME_FORMATS = {"HH:mm", "HH:mm - aa"};

    private ArrayList<Integer> days;

    /**
     * Both stay -1 until a five-part value is applied; then they hold whatever Time.intFromString
     * returns for the first and second parts.
     */
    private int startAt = -1;
    private int stopAt = -1;

    private String tzName;
    private String format;
    private boolean isStartStopAllowed;
    private boolean isDayOfWeekAllowed;
    private boolean isSunsetSunriseAllowed;
    private boolean isTimezoneAllowed;

    public TimeInput() {
        super(WidgetType.TIME_INPUT, PinMode.OUT);
        setWidth(4);
        setHeight(1);
        setColor(-1);

        this.days = new ArrayList<>();
        //default format
        this.format = TIME_FORMATS[0];
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public String getFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format;
    }

    public int getStartAt() {
        return startAt;
    }

    public int getStopAt() {
        return stopAt;
    }

    public String getTzName() {
        return tzName;
    }

    /**
     * Any format containing aa counts as 12-hour, so HH:mm is 24-hour and HH:mm - aa is not.
     */
    public boolean is24HourFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return !format.contains("aa");
    }

    public boolean isDayOfWeekAllowed() {
        return isDayOfWeekAllowed;
    }

    /**
     * Neither built-in format contains ss, so this is true only for a custom format set through
     * setFormat.
     */
    public boolean isSecondsAllowed() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format.contains("ss");
    }

    public boolean isStartStopAllowed() {
        return isStartStopAllowed;
    }

    public boolean isSunsetSunriseAllowed() {
        return isSunsetSunriseAllowed;
    }

    public boolean isTimezoneAllowed() {
        return isTimezoneAllowed;
    }

    public void setDayOfWeekAllowed(boolean dayOfWeekAllowed) {
        isDayOfWeekAllowed = dayOfWeekAllowed;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public void setStartStopAllowed(boolean startStopAllowed) {
        isStartStopAllowed = startStopAllowed;
    }

    public void setStopAt(int stopAt) {
        this.stopAt = stopAt;
    }

    public void setSunsetSunriseAllowed(boolean sunsetSunriseAllowed) {
        isSunsetSunriseAllowed = sunsetSunriseAllowed;
    }

    public void setTimezoneAllowed(boolean timezoneAllowed) {
        isTimezoneAllowed = timezoneAllowed;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    /**
     * A value with any other number of parts is ignored, leaving every field and the stored value
     * unchanged; the fifth part is not read, and force is unused.
     */
    @Override
    public void setValue(int pin, PinType pinType, int index, String value, boolean force) {
        //expected parts: start, stop, timezone, days, and one more
        String[] times = HardwareMessage.split(value);
        // An empty days part clears the list instead of keeping the previous days.
        if (times.length == 5) {
            //start at
            startAt = Time.intFromString(times[0]);
            //stop at
            stopAt = Time.intFromString(times[1]);
            //timezone
            tzName = times[2];
            //check if empty
            if (TextUtils.isEmpty(times[3])) {
                //clear all days
                days.clear();
            } else {
                //split day indexes
                String[] daysString = times[3].split(DAYS_DELIMITER);
                // Non-empty day text replaces the existing days; unparsable entries and repeats
                // are skipped. For example, "1,1,x,3" gives [1, 3].
                days.clear();
                // A literal -1 entry is dropped as well, since -1 is the marker for a failed
                // parse; the days that are kept stay in their text order.
                for (String dayString : daysString) {
                    //parse day
                    int day = NumberParser.parseIntOrDefault(dayString, -1);
                    //if day valid and not contains - add
                    if (day != -1 && !days.contains(day)) {
                        days.add(day);
                    }
                }
            }
            // The raw string is stored only after all parts have been applied, through the
            // inherited one-argument setter.
            this.setValue(value);
        }
    }

    @Override
    public String toString() {
        return "TimeInput{" +
                "days=" + days +
                ", startAt=" + startAt +
                ", stopAt=" + stopAt +
                ", tzName=" + tzName +
                ", format='" + format + '\'' +
                ", isStartStopAllowed=" + isStartStopAllowed +
                ", isDayOfWeekAllowed=" + isDayOfWeekAllowed +
                ", isSunsetSunriseAllowed=" + isSunsetSunriseAllowed +
                ", isTimezoneAllowed=" + isTimezoneAllowed +
                '}';
    }
}
