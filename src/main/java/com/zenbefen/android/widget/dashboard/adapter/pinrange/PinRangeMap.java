/*
 * Caches, for a range of positions, each position's mapped value and the pin value computed from
 * it, so later lookups need no recomputation. An optional ValueMapper, set before fill, turns each
 * position into the mapped value; without one the position itself is used. Lookups of positions
 * that the last fill did not cover return that fill's split pin minimum, or 0 if fill has not run
 * yet.
 */
package com.zenbefen.android.widget.dashboard.adapter.pinrange;

import android.util.SparseIntArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.utils.PinValueMapper;

public final class PinRangeMap {

    private final SparseIntArray mappedValues = new SparseIntArray();
    private final SparseIntArray pinValues = new SparseIntArray();

    private ValueMapper mapper;
    private int minValue;

    public PinRangeMap() {
    }

    protected int getMappedValue(int mappedPos) {
        // SparseIntArray.get with a default, so an unfilled position yields minValue rather than
        // 0.
        return mappedValues.get(mappedPos, minValue);
    }

    protected void fill(Project project, int deviceId, SplitPin sp, int from, int to) {
        // Both tables are cleared first so entries from an earlier, wider range do not linger;
        // from > to leaves them empty.
        mappedValues.clear();
        pinValues.clear();
        minValue = sp.getMin();
        int maxValue = sp.getMax();

        for (int pos = from; pos <= to; pos++) {
            int mappedPos;
            if (mapper != null) {
                mappedPos = mapper.map(pos, minValue, maxValue);
            } else {
                mappedPos = pos;
            }
            mappedValues.put(pos, mappedPos);

            // The pin value is derived from the mapped position, not from the raw pos.
            int pinMappedVal = PinValueMapper.getPinMappedIntAlt(project, deviceId, sp, mappedPos);
            pinValues.put(pos, pinMappedVal);
        }
    }

    void setMapper(ValueMapper mapper) {
        this.mapper = mapper;
    }

    int getPinValue(int pos) {
        return pinValues.get(pos, minValue);
    }

    public interface ValueMapper {

        /**
         * Maps a position to a value for the range given by min and max.
         *
         * @param position the position we want to map
         * @param min      - the range start
         * @param max      - the range end
         */
        int map(int position, int min, int max);
    }

}
