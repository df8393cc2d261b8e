/*
 * Represents a daily schedule time as hour, minute and second, where the hour may instead hold one
 * of three negative markers: NEVER, SUNSET or SUNRISE. Static factories turn a seconds-of-day
 * count, in UTC or in a named zone, into a Time by adding it to today's midnight and reading back
 * the clock fields. Instance methods go the other way and produce seconds-of-day in a zone or in
 * UTC. Markers pass through both directions unchanged. The object travels as a Parcel of three
 * ints in hour, minute, second order.
 */
package com.zenbefen.android.model.additional;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.utils.NumberParser;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public final class Time implements Parcelable, Serializable {

    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
        public Time createFromParcel(Parcel source) {
            return new Time(source);
        }

        public Time[] newArray(int size) {
            return new Time[size];
        }
    };

    /**
     * The factories map any negative seconds count other than -2 and -3 to NEVER.
     */
    public static final int NEVER = -1;
    public static final int SUNRISE = -3;
    public static final int SUNSET = -2;

    /**
     * A freshly built Time is therefore NEVER until an hour is set.
     */
    private int hour = NEVER;
    private int min = 0;
    private int sec = 0;

    public Time() {
    }

    private Time(int h, int m, int s) {
        this.hour = h;
        this.min = m;
        this.sec = s;
    }

    /**
     * The reads must follow the write order in writeToParcel: hour, minute, second.
     */
    private Time(Parcel parcel) {
        this.hour = parcel.readInt();
        this.min = parcel.readInt();
        this.sec = parcel.readInt();
    }

    public Time(Time t) {
        this.hour = t.hour;
        this.min = t.min;
        this.sec = t.sec;
    }

    /**
     * Places this time on today's date in zone tz and returns its second of day in that same zone,
     * so 07:30:15 gives 27015.
     */
    private int convertTimeToTZInt(String tz) {
        DateTimeZone zone = DateTimeZone.forID(tz);

        //magic to get round stored_hour in client's TZ
        int storeHour = this.hour;
        // If this hour falls in today's daylight-saving gap in tz, the next hour is used so the
        // DateTime built below lands on a local time that exists. The gap check uses the current
        // minute and second, not this object's.
        if (zone.isLocalDateTimeGap(LocalDateTime.now(zone).withHourOfDay(this.hour))) {
            storeHour = this.hour + 1;
        }

        DateTime dtWithDefaultTZ = DateTime.now(zone)
                .withHourOfDay(storeHour)
                .withMinuteOfHour(min)
                .withSecondOfMinute(sec)
                ;

        return dtWithDefaultTZ.getSecondOfDay();
    }

    /**
     * Works like convertTimeToTZInt but switches to UTC before reading the second of day. In a
     * zone two hours ahead of UTC, 07:30:15 gives 19815 (05:30:15).
     */
    private int convertTimeToUTCInt(String tz) {
        DateTimeZone zone = DateTimeZone.forID(tz);

        //magic to get round stored_hour in client's TZ
        int storeHour = this.hour;
        if (zone.isLocalDateTimeGap(LocalDateTime.now(zone).withHourOfDay(this.hour))) {
            storeHour = this.hour + 1;
        }

        DateTime dtWithDefaultTZ = DateTime.now(zone)
                .withHourOfDay(storeHour)
                .withMinuteOfHour(min)
                .withSecondOfMinute(sec)
                .withZone(DateTimeZone.UTC)
                ;

        return dtWithDefaultTZ.getSecondOfDay();
    }

    /**
     * Adds secondsOfDay to today's midnight in tz, so 3661 gives 01:01:01. The values -2 and -3
     * are stored as the hour marker with zero minutes and seconds.
     */
    public static Time createTimeFromTZ(int secondsOfDay, String tz) {
        int h = NEVER;
        int m = 0;
        int s = 0;

        if (secondsOfDay >= 0) {
            DateTime dt = null;
            try {
                dt = DateTime.now(DateTimeZone.forID(tz))
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsOfDay);
            } catch (IllegalArgumentException e) {
                AppLog.logError("Time", "IllegalInstantException2", e);
            }
            if (dt != null) {
                h = dt.getHourOfDay();
                m = dt.getMinuteOfHour();
                s = dt.getSecondOfMinute();
                if (h == 24) {
                    h = 0;
                }
            }
        } else if (secondsOfDay == SUNRISE || secondsOfDay == SUNSET) {
            h = secondsOfDay;
        }
        return new Time(h, m, s);
    }

    /**
     * Counts seconds from today's UTC midnight and reads the clock in the device's default zone.
     * For example, 3600 in a default zone two hours ahead gives 03:00:00.
     */
    public static Time createTimeFromUTCToDefaultTZ(int secondsOfDay) {
        int h = NEVER;
        int m = 0;
        int s = 0;

        if (secondsOfDay >= 0) {
            DateTime dt = null;
            try {
                dt = DateTime.now(DateTimeZone.UTC)
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsOfDay)
                        .withZone(DateTimeZone.getDefault());
            } catch (IllegalArgumentException e) {
                AppLog.logError("Time", "IllegalInstantException", e);
            }
            if (dt != null) {
                h = dt.getHourOfDay();
                m = dt.getMinuteOfHour();
                s = dt.getSecondOfMinute();
                if (h == 24) {
                    h = 0;
                }
            }
        } else if (secondsOfDay == SUNRISE || secondsOfDay == SUNSET) {
            h = secondsOfDay;
        }
        return new Time(h, m, s);
    }

    /**
     * Same as createTimeFromUTCToDefaultTZ, but reads the clock in the named zone tz.
     */
    public static Time createTimeFromUTCtoTZ(int secondsOfDay, String tz) {
        int h = NEVER;
        int m = 0;
        int s = 0;

        if (secondsOfDay >= 0) {
            DateTime dt = null;
            try {
                dt = DateTime.now(DateTimeZone.UTC)
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsOfDay)
                        .withZone(DateTimeZone.forID(tz));
            } catch (IllegalArgumentException e) {
                AppLog.logError("Time", "IllegalInstantException2", e);
            }
            if (dt != null) {
                h = dt.getHourOfDay();
                m = dt.getMinuteOfHour();
                s = dt.getSecondOfMinute();
                if (h == 24) {
                    h = 0;
                }
            }
        } else if (secondsOfDay == SUNRISE || secondsOfDay == SUNSET) {
            h = secondsOfDay;
        }
        return new Time(h, m, s);
    }

    /**
     * Reverses toSecondsInTZasString: "sr" and "ss" give the sunrise and sunset markers, an empty
     * string gives NEVER, and other text is parsed as an int with NEVER as the fallback. A null
     * argument throws NullPointerException at the first equals.
     */
    public static int intFromString(String value) {
        int time = NEVER;
        if (value.equals("sr")) {
            time = SUNRISE;
        } else if (value.equals("ss")) {
            time = SUNSET;
        } else if (!value.isEmpty()) {
            time = NumberParser.parseIntOrDefault(value, time);
        }
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public boolean isNever() {
        return hour == NEVER;
    }

    public boolean isSunrise() {
        return hour == SUNRISE;
    }

    public boolean isSunset() {
        return hour == SUNSET;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int toSecondsInTZ(String tz) {
        // The three markers are returned as is, and only real times are converted.
        switch (hour) {
            case SUNRISE:
            case SUNSET:
            case NEVER:
                return hour;
            default:
                return convertTimeToTZInt(tz);
        }
    }

    /**
     * Produces the text form read by intFromString: "sr", "ss", an empty string for NEVER, or
     * decimal seconds of day in tz.
     */
    public String toSecondsInTZasString(String tz) {
        switch (hour) {
            case SUNRISE:
                return "sr";
            case SUNSET:
                return "ss";
            case NEVER:
                return "";
            default:
                return String.valueOf(convertTimeToTZInt(tz));
        }
    }

    public int toSecondsInUTC() {
        // Uses the device's default zone. Every negative hour, not only the three markers, is
        // returned unchanged here.
        if (hour < 0) {
            return hour;
        }

        DateTimeZone zone = DateTimeZone.getDefault();

        //magic to get round stored_hour in client's TZ
        int storeHour = this.hour;
        if (zone.isLocalDateTimeGap(LocalDateTime.now().withHourOfDay(this.hour))) {
            storeHour = this.hour + 1;
        }

        DateTime dtWithDefaultTZ = DateTime
                .now()
                .withHourOfDay(storeHour)
                .withMinuteOfHour(min)
                .withSecondOfMinute(sec)
                .withZone(DateTimeZone.UTC)
                ;

        return dtWithDefaultTZ.getSecondOfDay();
    }

    public int toSecondsInUTC(String tz) {
        // Unlike the no-argument overload, only the three markers bypass conversion here. Any
        // other negative hour still goes to convertTimeToUTCInt.
        switch (hour) {
            case SUNRISE:
            case SUNSET:
            case NEVER:
                return hour;
            default:
                return convertTimeToUTCInt(tz);
        }
    }

    @Override
    public String toString() {
        if (isNever()) {
            return "--:--:--";
        }
        if (isSunrise()) {
            return "sunrise";
        }
        if (isSunset()) {
            return "sunset";
        }

        StringBuilder sb = new StringBuilder();

        // Each field is zero-padded to two digits, so hour 7, minute 5 and second 0 print
        // "07:05:00".
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        sb.append(':');

        if (min < 10) {
            sb.append('0');
        }
        sb.append(min);
        sb.append(':');

        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor, which reads hour, minute and second back
        // in sequence.
        parcel.writeInt(this.hour);
        parcel.writeInt(this.min);
        parcel.writeInt(this.sec);
    }
}
