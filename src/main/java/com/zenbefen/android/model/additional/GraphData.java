/*
 * Keeps a bounded, insertion-ordered series of chart points and hands out copies fitted to the
 * configured Y range. add and fill write the raw series, and get and getLast read it. Reads either
 * rescale each value linearly from the range given to setMapping, or clamp it to
 * minYAxis..maxYAxis. The empty flag is set from outside and is not derived from the series.
 */
package com.zenbefen.android.model.additional;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphData {

    /**
     * Once more than 1500 points are held, the next add first drops the oldest 100. While only add
     * grows the list, its size stays at most 1501.
     */
    private static final int POINTS_LIMIT = 1500;
    private static final int POINTS_REMOVE_COUNT = 100;

    private int minYAxis;
    private int maxYAxis;

    private boolean mapping;
    private int mappingMax;
    private int mappingMin;

    private final LinkedList<Point> dataSet;
    private boolean empty;

    public GraphData() {
        this.dataSet = new LinkedList<>();
        this.minYAxis = 0;
        // The default Y range is 0 to 1023.
        this.maxYAxis = 1023;
    }

    /**
     * Linear rescale from min..max onto newMin..newMax. For example, 50 from 0..100 onto 0..1023
     * gives 50*1023/100 = 511.5. The division is in float, so equal min and max give infinity or
     * NaN, not an exception.
     */
    private static float getMappedIntValue(float val, int newMin, int newMax, int min, int max) {
        return (val - min) * (newMax - newMin) / (max - min) + newMin;
    }

    public boolean add(long time, float val) {
        if (dataSet.size() > POINTS_LIMIT) {
            for (int i = 0; i < POINTS_REMOVE_COUNT; i++) {
                dataSet.removeFirst();
            }
        }
        return dataSet.add(new Point(time, val));
    }

    public void clear() {
        dataSet.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof GraphData) {
            GraphData data = (GraphData) obj;
            // mappingMin, mappingMax and the empty flag take no part in equality, which matches
            // hashCode.
            if (data.minYAxis != minYAxis || data.maxYAxis != maxYAxis) {
                return false;
            }
            if (data.mapping != mapping) {
                return false;
            }
            return data.dataSet.equals(dataSet);
        }
        return false;
    }

    public boolean fill(ArrayList<Point> values) {
        dataSet.clear();
        return this.dataSet.addAll(values);
    }

    public List<Point> get() {
        //copy list and map
        List<Point> res = new ArrayList<>();
        for (Point point : dataSet) {
            if (mapping) {
                // Mapping builds new Point objects, so the stored series keeps its raw values.
                float value = getMappedIntValue(point.getValue(), minYAxis, maxYAxis, mappingMin, mappingMax);
                res.add(new Point(point.getTimestamp(), value));
            } else {
                //crop value
                if (point.getValue() < minYAxis) {
                    // Clamping writes into the stored point itself, and that same object is
                    // returned. The series therefore keeps the clamped value, while getRealValue
                    // still reports the original.
                    point.setValue(minYAxis);
                } else if (point.getValue() > maxYAxis) {
                    point.setValue(maxYAxis);
                }
                res.add(point);
            }
        }
        return res;
    }

    public List<Point> getLast(int count) {
        if (count < 0) {
            return null;
        }

        List<Point> list = get();
        if (count < list.size()) {
            // The result is a view over the fresh copy from get. With 10 points and count 3 it
            // holds indices 7 to 9, and a count of 0 gives an empty list.
            return list.subList(list.size() - count, list.size());
        }
        return list;
    }

    @Override
    public int hashCode() {
        int result = dataSet.hashCode();
        result = 31 * result + minYAxis;
        result = 31 * result + maxYAxis;
        result = 31 * result + (mapping ? 1 : 0);
        return result;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.empty = isEmpty;
    }

    public void setMapping(boolean isSet, int mappingMin, int mappingMax) {
        this.mapping = isSet;
        this.mappingMin = mappingMin;
        this.mappingMax = mappingMax;
    }

    public void setMaxYAxis(int maxYAxis) {
        this.maxYAxis = maxYAxis;
    }

    public void setMinYAxis(int minYAxis) {
        this.minYAxis = minYAxis;
    }
}
