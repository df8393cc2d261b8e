/*
 * Represents one chart sample: a timestamp, a displayed value, and the value it was created with.
 * Ordering, equality and hashing use only the timestamp, so two samples at the same moment count
 * as equal whatever their values.
 */
package com.zenbefen.android.model.additional;

public class Point implements Comparable {

    private long timestamp;
    private float value;

    /**
     * Only the two-argument constructor sets this field, so later setValue calls leave it at the
     * creation value.
     */
    private float realValue;

    public Point() {
    }

    public Point(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
        this.realValue = value;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof Point) {
            if (getTimestamp() < ((Point) another).getTimestamp()) {
                return -1;
            } else if (getTimestamp() == ((Point) another).getTimestamp()) {
                return 0;
            } else {
                return 1;
            }
        }
        // A non-Point argument compares as equal.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Point point = (Point) o;
        return timestamp == point.timestamp;
    }

    public float getRealValue() {
        return realValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int, consistent with equals comparing timestamps
        // only.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Takes an int, so fractional values cannot be stored through this setter.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
