/*
 * Mutable label, latitude and longitude record, with a copy constructor that duplicates all three
 * fields.
 */
package com.zenbefen.android.model.widget.interfaces.map;

public class Point {

    public String label;
    public float lat;
    public float lon;

    public Point() {
    }

    public Point(Point point) {
        this.label = point.label;
        this.lat = point.lat;
        this.lon = point.lon;
    }
}
