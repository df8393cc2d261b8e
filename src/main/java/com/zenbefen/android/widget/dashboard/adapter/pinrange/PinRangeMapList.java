/*
 * Holds a fixed number of PinRangeMap instances, all created in the constructor, and forwards each
 * call to the one at the given index. An index outside 0..size-1 throws from ArrayList.get.
 */
package com.zenbefen.android.widget.dashboard.adapter.pinrange;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;

import java.util.ArrayList;

public class PinRangeMapList {

    private final ArrayList<PinRangeMap> maps;

    public PinRangeMapList(int size) {
        maps = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            maps.add(new PinRangeMap());
        }
    }

    protected int getMappedValue(int map, int pos) {
        return maps.get(map).getMappedValue(pos);
    }

    protected void setMapper(int map, PinRangeMap.ValueMapper mapper) {
        maps.get(map).setMapper(mapper);
    }

    /**
     * Unlike the other methods, the map index here comes after the project argument, not first.
     */
    protected void fill(Project project, int index, int device, SplitPin sp, int from, int to) {
        maps.get(index).fill(project, device, sp, from, to);
    }

    protected int getPinValue(int map, int pos) {
        return maps.get(map).getPinValue(pos);
    }
}
