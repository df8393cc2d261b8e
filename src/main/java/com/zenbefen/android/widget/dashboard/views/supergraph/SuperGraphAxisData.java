/*
 * Keeps per-stream axis state for a multi-stream graph and converts between each stream's real
 * values and the shared plotted scale. update reads the list of GraphDataStream objects, finds
 * each stream's real min and max, and maps it into a plotted range: either 0..maxRange, or a
 * percentage slice of maxRange. It also refreshes the visibility, y-axis-shown and absolute-range
 * flags and the LEFT/RIGHT assignment per stream. The label, colour and min/max getters read that
 * state, and most of them convert plotted values back with normalize, so they return defaults or
 * blanks until update has run. putIndex separately fills a two-way map between a flat index and a
 * (data set, entry) pair.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.FormatUtils;

import java.text.DecimalFormat;
import java.util.List;

public final class SuperGraphAxisData {

    private final DecimalFormat integerFormat;
    private final DecimalFormat oneDecimalFormat;
    private final DecimalFormat twoDecimalFormat;

    /**
     * Keyed by the stream's position in the list last passed to update.
     */
    private final SparseArray<StreamAxis> streamAxes;
    /**
     * Data set index, then entry index, gives the flat index. dataSetByIndex and entryByIndex hold
     * the reverse lookups. Only putIndex writes these three maps.
     */
    private final SparseArray<SparseIntArray> indexByDataSet;
    private final SparseIntArray dataSetByIndex;
    private final SparseIntArray entryByIndex;
    private final SparseBooleanArray visibility;
    private final SparseBooleanArray yAxisShown;
    private final SparseBooleanArray absoluteRange;
    /**
     * Filled by update only for streams whose y axis is shown, so countAxis ignores streams
     * without one.
     */
    private final SparseArray<com.zenbefen.a.d.i.a_2> axisDependencies;

    private ThemePalette themePalette;
    private String positiveLabel;
    private String negativeLabel;

    /**
     * Largest real range seen across all update calls. update only raises it. Every non-percent
     * stream is plotted over 0..maxRange.
     */
    private float maxRange = 0;

    public SuperGraphAxisData() {
        this.integerFormat = FormatUtils.createPatternDecimalFormat("#");
        this.oneDecimalFormat = FormatUtils.createPatternDecimalFormat("#.#");
        this.twoDecimalFormat = FormatUtils.createPatternDecimalFormat("#.##");
        this.streamAxes = new SparseArray<>();
        this.indexByDataSet = new SparseArray<>();
        this.dataSetByIndex = new SparseIntArray();
        this.entryByIndex = new SparseIntArray();
        this.visibility = new SparseBooleanArray();
        this.yAxisShown = new SparseBooleanArray();
        this.absoluteRange = new SparseBooleanArray();
        this.axisDependencies = new SparseArray<>();
    }

    //map value from graph
    private float normalize(StreamAxis streamAxis, float value) {
        // Inverse of denormalize. With yAxisMin 0, scaledMin 0 and scale 2, a plotted 50 gives (50
        // - 0) / 2 + 0 = 25. A zero scale collapses every value to yAxisMin.
        return Float.compare(streamAxis.scale, 0) == 0
                ? streamAxis.yAxisMin : (value - streamAxis.scaledMin) / streamAxis.scale + streamAxis.yAxisMin;
    }

    //map value to graph
    float denormalize(int index, float value) {
        // For an index with no axis, the value is returned unchanged.
        final StreamAxis streamAxis = streamAxes.get(index);
        if (streamAxis != null) {
            // Example: yAxisMin 0, scaledMin 0, scale 2 (real range 50 plotted over maxRange 100).
            // A real 25 becomes 0 + 25 * 2 = 50.
            value = streamAxis.scaledMin + (value - streamAxis.yAxisMin) * streamAxis.scale;
        }
        return value;
    }

    public int getIndex(int dataSetIndex, int entryIndex) {
        SparseIntArray indexByEntry = indexByDataSet.get(dataSetIndex);
        // Returns -1 when the data set or the entry was never registered through putIndex.
        return indexByEntry == null ? -1 : indexByEntry.get(entryIndex, -1);
    }

    public int getIndex(com.zenbefen.a.g.d_2 h) {
        return getIndex(h.e(), h.f());
    }

    void clear() {
        // Only the axes are dropped; the index maps, flags and maxRange keep their values. The
        // next update with a non-empty list creates fresh axes and reports a change.
        streamAxes.clear();
    }

    void putIndex(int dataSetIndex, int entryIndex, int index) {
        SparseIntArray indexByEntry = indexByDataSet.get(dataSetIndex);
        if (indexByEntry == null) {
            indexByEntry = new SparseIntArray();
            indexByDataSet.put(dataSetIndex, indexByEntry);
        }
        // Both directions are written together, so getDataSetIndex and getEntryIndex for index
        // return the pair passed here.
        indexByEntry.put(entryIndex, index);
        dataSetByIndex.put(index, dataSetIndex);
        entryByIndex.put(index, entryIndex);
    }

    void setVisible(int index, boolean state) {
        visibility.put(index, state);
    }

    void setTheme(AppTheme appTheme, String positiveLabel, String negativeLabel) {
        this.themePalette = new ThemePalette(appTheme);
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    boolean isVisible(int index) {
        // Indexes never set count as visible.
        return visibility.get(index, true);
    }

    //by index
    boolean isAxisFor(int index, com.zenbefen.a.d.i.a_2 dependency) {
        // Compares by reference. For an index with no stored entry, only a null dependency
        // matches.
        return dependency == axisDependencies.get(index, null);
    }

    boolean update(List<GraphDataStream> dataStreams) {
        boolean newAxis = false;

        //Check if stream changes
        if (dataStreams.size() != streamAxes.size()) {
            // A different stream count invalidates every axis, since axes are matched to streams
            // by position.
            newAxis = true;
            streamAxes.clear();
        }

        //cacl and update min/max values
        float normalMin;
        float normalMax;
        int index = 0;
        for (GraphDataStream dataStream : dataStreams) {
            normalMin = normalMax = 0;

            //check the value mode and calc values
            if (dataStream.getGraphType() == GraphType.BINARY) {
                SplitPin splitPin = dataStream.getSplitPin();
                normalMin = splitPin.getMin();
                normalMax = splitPin.getMax();
            } else if (dataStream.isPercentMaxMin()) {
                List<Value> values = dataStream.getValues();
                // With no values the range stays 0..0, which later gives a zero range and a zero
                // scale.
                if (!values.isEmpty()) {
                    final int n = values.size();

                    normalMin = normalMax = values.get(0).y;

                    float y;
                    for (int i = 1; i < n; i++) {
                        y = values.get(i).y;
                        normalMin = Math.min(normalMin, y);
                        normalMax = Math.max(normalMax, y);
                    }
                }
            } else {
                // Neither binary nor percent: the configured y-axis bounds are used directly.
                normalMin = dataStream.getYAxisMin();
                normalMax = dataStream.getYAxisMax();
            }

            StreamAxis streamAxis = streamAxes.get(index);
            // New axes are created here; existing axes are updated in place and keep their
            // previous scaledMin, scaledMax and scale until the second loop compares them.
            if (streamAxis == null) {
                streamAxis = new StreamAxis(normalMin, normalMax);
                streamAxes.put(index, streamAxis);
                newAxis = true;
            } else {
                streamAxis.yAxisMin = normalMin;
                streamAxis.yAxisMax = normalMax;
                streamAxis.range = normalMax - normalMin;
            }

            if (dataStream.getGraphType() == GraphType.BINARY) {
                streamAxis.binary = true;
                streamAxis.highLabel = dataStream.getHigh();
                streamAxis.lowLabel = dataStream.getLow();
            } else {
                streamAxis.binary = false;
                streamAxis.suffix = dataStream.getSuffix();
            }

            // A wider stream raises maxRange. This changes the plotted range of every non-percent
            // stream, hence the change flag.
            if (streamAxis.range > maxRange) {
                maxRange = streamAxis.range;
                newAxis = true;
            }

            streamAxis.color = dataStream.getColor();
            index++;
        }

        final int n = index;
        // One percent of maxRange. Percent-mode streams turn their configured y-axis bounds into a
        // slice of 0..maxRange with it.
        float percent = maxRange / 100;
        float min, max;
        float range;
        float diff;
        float scale;
        boolean percentValue;
        int pMin, pMax;
        // Rebuilt from scratch each update so flags from removed streams do not linger.
        absoluteRange.clear();
        for (int i = 0; i < n; i++) {
            GraphDataStream dataStream = dataStreams.get(i);
            StreamAxis streamAxis = streamAxes.get(i);

            visibility.put(i, dataStream.isVisible());

            //check pin config
            if (!dataStream.isShowYAxisAndPinSetuped()) {
                // After this loop, index holds the number of streams that show a y axis and have
                // their pin set up.
                index--; //reduce y axis number
            }

            pMin = dataStream.getYAxisMin();
            pMax = dataStream.getYAxisMax();
            percentValue = dataStream.isPercentMaxMin();
            absoluteRange.put(i, !percentValue);

            // Example: maxRange 100, percent mode, y-axis bounds 20 and 80, real values spanning
            // 10..40. Then min 20, max 80, diff 60 and scale 60 / 30 = 2, so 10 plots at 20 and 40
            // plots at 80.
            min = percentValue ? pMin * percent : 0f;
            max = percentValue ? pMax * percent : maxRange;

            diff = max - min;
            range = streamAxis.range;
            // A zero real range gets a zero scale, which normalize treats as a flat line at
            // yAxisMin.
            scale = Float.compare(range, 0) == 0 ? 0 : diff / range;
            // Reports a change only when the plotted mapping actually moved.
            if (Float.compare(streamAxis.scaledMin, min) != 0
                    || Float.compare(streamAxis.scaledMax, max) != 0
                    || Float.compare(streamAxis.scale, scale) != 0) {
                streamAxis.scaledMin = min;
                streamAxis.scaledMax = max;
                streamAxis.scale = scale;
                newAxis = true;
            }
        }

        //update axis dependencies
        com.zenbefen.a.d.i.a_2 dependency = com.zenbefen.a.d.i.a_2.LEFT;

        axisDependencies.clear();
        // With an even number of shown axes, streams alternate LEFT, RIGHT, LEFT and so on. With
        // an odd number, all of them go LEFT. For example, 2 shown gives LEFT, RIGHT, but 3 shown
        // gives LEFT three times.
        final boolean leftAndRightMode = index % 2 == 0;
        for (int i = 0; i < n; ++i) {
            boolean yAxisShown = dataStreams.get(i).isShowYAxisAndPinSetuped();

            this.yAxisShown.put(i, yAxisShown);

            if (yAxisShown) {
                axisDependencies.put(i, dependency);
                if (leftAndRightMode) {
                    dependency = dependency == com.zenbefen.a.d.i.a_2.LEFT
                            ? com.zenbefen.a.d.i.a_2.RIGHT : com.zenbefen.a.d.i.a_2.LEFT;
                }
            }
        }

        return newAxis;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public String getValueLabel(int dataStreamIndex, float value) {
        String label;

        final StreamAxis streamAxis = streamAxes.get(dataStreamIndex);
        if (streamAxis == null) {
            // A placeholder is returned when the index has no axis.
            label = "--";
        } else {
            value = normalize(streamAxis, value);

            if (streamAxis.binary) {
                // A binary stream reads as its low label only when the value normalizes exactly to
                // yAxisMin. Any other value reads as high. Empty stream labels fall back to the
                // labels from setTheme.
                label = Float.compare(value, streamAxis.yAxisMin) == 0 ?
                        (TextUtils.isEmpty(streamAxis.lowLabel) ? positiveLabel : streamAxis.lowLabel) :
                        (TextUtils.isEmpty(streamAxis.highLabel) ? negativeLabel : streamAxis.highLabel);
            } else {
                label = !TextUtils.isEmpty(streamAxis.suffix) ?
                        String.format("%s%s", oneDecimalFormat.format(value), streamAxis.suffix) : oneDecimalFormat.format(value);
            }
        }
        return label;
    }

    com.zenbefen.a.f.f_2 getValueFormatter(final int dataStreamIndex) {
        // Binds the stream index, so the entry, data set and view port arguments passed to a are
        // ignored.
        return new com.zenbefen.a.f.f_2() {
            @Override
            public String a(float value, com.zenbefen.a.e.o entry, int dataSetIndex, com.zenbefen.a.l.i viewPortHandler) {
                return getValueLabel(dataStreamIndex, value);
            }
        };
    }

    boolean isYAxisShown(int index) {
        return yAxisShown.get(index, true);
    }

    int getStreamCount() {
        return streamAxes.size();
    }

    String formatLabel(int index, float value) {
        final StreamAxis streamAxis = streamAxes.get(index);
        String label;
        if (streamAxis == null) {
            label = "";
        } else {
            value = normalize(streamAxis, value);

            if (streamAxis.binary) {
                label = Float.compare(value, streamAxis.yAxisMin) == 0 ?
                        (TextUtils.isEmpty(streamAxis.lowLabel) ? positiveLabel : streamAxis.lowLabel) :
                        (TextUtils.isEmpty(streamAxis.highLabel) ? negativeLabel : streamAxis.highLabel);
            } else {
                // Precision follows the real range. A range of 0.5 formats 0.25 as "0.25", a range
                // of 3 formats 2.45 with one decimal, and a range of 20 formats 13.4 as "13".
                label = streamAxis.range <= 1 ?
                        twoDecimalFormat.format(value) : streamAxis.range < 5 ?
                        oneDecimalFormat.format(value) : integerFormat.format(value);
            }
        }
        return label;
    }

    boolean isAbsoluteRange(int index) {
        return absoluteRange.get(index, true);
    }

    public int getColor(int index, float value) {
        int color;

        StreamAxis streamAxis = streamAxes.get(index);
        if (streamAxis == null) {
            color = 0;
        } else if (themePalette == null) {
            color = streamAxis.color;
        } else {
            value = normalize(streamAxis, value);
            // The real bounds are cast to int before the gradient lookup, so fractional bounds are
            // truncated.
            color = BitmapUtil.resolveGradientColor((int) streamAxis.yAxisMin, (int) streamAxis.yAxisMax, value, streamAxis.color, themePalette);
        }

        return color;
    }

    String getMinLabel(int dataStreamIndex) {
        final StreamAxis streamAxis = streamAxes.get(dataStreamIndex);

        String label;
        if (streamAxis == null) {
            label = "";
        } else if (streamAxis.binary) {
            label = TextUtils.isEmpty(streamAxis.lowLabel) ? positiveLabel : streamAxis.lowLabel;
        } else {
            label = !TextUtils.isEmpty(streamAxis.suffix) ?
                    String.format("%s%s", oneDecimalFormat.format(streamAxis.yAxisMin), streamAxis.suffix) : oneDecimalFormat.format(streamAxis.yAxisMin);
        }

        return label;
    }

    String getMaxLabel(int dataStreamIndex) {
        StreamAxis streamAxis = streamAxes.get(dataStreamIndex);

        String label;
        if (streamAxis == null) {
            label = "";
        } else if (streamAxis.binary) {
            label = TextUtils.isEmpty(streamAxis.highLabel) ? negativeLabel : streamAxis.highLabel;
        } else {
            label = !TextUtils.isEmpty(streamAxis.suffix) ?
                    String.format("%s%s", oneDecimalFormat.format(streamAxis.yAxisMax), streamAxis.suffix) : oneDecimalFormat.format(streamAxis.yAxisMax);
        }

        return label;
    }

    public int getTextColor(int index) {
        StreamAxis streamAxis = streamAxes.get(index);
        // Special colours are replaced by the first colour of their gradient in the palette. Other
        // colours are returned as they are.
        return streamAxis == null ? 0 :
                themePalette == null ? streamAxis.color : BitmapUtil.isSpecialColor(streamAxis.color) ?
                        BitmapUtil.getGradientColors(streamAxis.color, themePalette)[0] : streamAxis.color;
    }

    boolean isBinary(int index) {
        StreamAxis streamAxis = streamAxes.get(index);
        return streamAxis != null && streamAxis.binary;
    }

    int getDataSetIndex(int entryIndex) {
        return dataSetByIndex.get(entryIndex, -1);
    }

    int getEntryIndex(int entryIndex) {
        return entryByIndex.get(entryIndex, -1);
    }

    float getMin(int index) {
        final StreamAxis streamAxis = streamAxes.get(index);
        // getMin and getMax return the plotted range, while getYAxisMin and getYAxisMax return the
        // stream's real range.
        return streamAxis == null ? 0f : streamAxis.scaledMin;
    }

    float getMax(int index) {
        final StreamAxis streamAxis = streamAxes.get(index);
        return streamAxis == null ? 0f : streamAxis.scaledMax;
    }

    float getYAxisMin(int index) {
        final StreamAxis streamAxis = streamAxes.get(index);
        return streamAxis == null ? 0f : streamAxis.yAxisMin;
    }

    float getYAxisMax(int index) {
        final StreamAxis streamAxis = streamAxes.get(index);
        return streamAxis == null ? 0f : streamAxis.yAxisMax;
    }

    /**
     * Counts how many streams update assigned to the given value. Streams without a shown y axis
     * are never counted.
     */
    int countAxis(com.zenbefen.a.d.i.a_2 axis) {
        int count = 0;
        final int s = axisDependencies.size();
        for (int i = 0; i < s; i++) {
            if (axisDependencies.valueAt(i) == axis) {
                count++;
            }
        }
        return count;
    }

    /**
     * The plotted fields (scaledMin, scaledMax, scale) are set in update's second loop. The real
     * fields (yAxisMin, yAxisMax, range) are set in its first loop.
     */
    private static final class StreamAxis {
        float scaledMin;
        float scaledMax;
        float scale;

        String suffix;
        boolean binary;
        String highLabel;
        String lowLabel;

        float yAxisMin;
        float yAxisMax;
        float range;

        int color;

        StreamAxis(float yAxisMin, float yAxisMax) {
            this.yAxisMin = yAxisMin;
            this.yAxisMax = yAxisMax;
            this.range = yAxisMax - yAxisMin;
        }
    }
}
