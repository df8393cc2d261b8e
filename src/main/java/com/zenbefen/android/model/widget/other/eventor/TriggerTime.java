/*
 * Parcelable schedule entry holding a trigger time as seconds in UTC, the days it applies to, a
 * time zone name and an id. A local Time view is built lazily from the UTC seconds and the zone,
 * then cached. setTime and setTimeZoneName recompute the stored UTC value from that view. The
 * parcel carries days, time, zone and id in that order, and the parcel constructor reads them in
 * the same order.
 */
package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.additional.Time;

import java.util.ArrayList;
import java.util.TimeZone;

public class TriggerTime implements Parcelable {

    public static final Creator<TriggerTime> CREATOR = new Creator<TriggerTime>() {
        @Override
        public TriggerTime createFromParcel(Parcel in) {
            return new TriggerTime(in);
        }

        @Override
        public TriggerTime[] newArray(int size) {
            return new TriggerTime[size];
        }
    };
    private final ArrayList<Integer> days;
    /**
     * -1 until setTime is called; the Parcel constructor reads it from the parcel.
     */
    private int time = -1; //in utc
    /**
     * Transient and not parceled, so after unparceling it is rebuilt on the first getBetterTime
     * call.
     */
    private transient Time betterTime;
    private String tzName;
    private int id;

    public TriggerTime(int id) {
        this.id = id;

        // Defaults to the device's current time zone.
        this.tzName = TimeZone.getDefault().getID();

        // Starts with all seven days, 1 to 7.
        days = new ArrayList<>(7);
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
    }

    private TriggerTime(Parcel in) {
        days = new ArrayList<>();
        in.readList(days, Integer.class.getClassLoader());
        time = in.readInt();
        tzName = in.readString();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Time getBetterTime() {
        if (betterTime == null) {
            betterTime = Time.createTimeFromUTCtoTZ(time, tzName);
        }
        return betterTime;
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public int getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    public String getTimeZoneName() {
        return tzName;
    }

    public void setTime(Time time) {
        betterTime = time;
        // Converts under the current zone, so setTimeZoneName must be called first if the zone is
        // also changing.
        this.time = betterTime.toSecondsInUTC(tzName);
    }

    public void setTimeZoneName(String tzName) {
        // Reads the local Time under the old zone before switching, then reconverts that same Time
        // under the new zone; the cached Time object stays in place.
        Time local = getBetterTime();
        this.tzName = tzName;
        this.time = local.toSecondsInUTC(this.tzName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(days);
        dest.writeInt(time);
        dest.writeString(tzName);
        dest.writeInt(id);
    }
}
