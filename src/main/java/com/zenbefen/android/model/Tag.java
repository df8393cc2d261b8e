/*
 * Holds a tag's numeric id, its name and an ordered list of device ids. Equality and hash code use
 * the id alone, so two tags with the same id but different names or devices compare equal.
 */
package com.zenbefen.android.model;

import java.util.ArrayList;

public class Tag {

    public static final int DEFAULT_TAG_ID = 100000;

    private int id;
    private String name;

    private ArrayList<Integer> deviceIds;

    public Tag() {
        this.deviceIds = new ArrayList<>();
    }

    public Tag(int tagId) {
        this();
        this.id = tagId;
    }

    /**
     * Any existing copy is removed before appending, so a repeated id moves to the end of the list
     * instead of appearing twice. The Integer parameter makes remove pick the object overload, not
     * the index overload.
     */
    public void addDeviceId(Integer deviceId) {
        if (deviceIds.contains(deviceId)) {
            deviceIds.remove(deviceId);
        }
        deviceIds.add(deviceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return id == tag.id;
    }

    public ArrayList<Integer> getDeviceIds() {
        return deviceIds;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void removeDeviceId(Integer deviceId) {
        deviceIds.remove(deviceId);
    }

    public void setName(String name) {
        this.name = name;
    }
}
