/*
 * Converts Value lists into chart entries: one per value, mapped to two levels by a threshold, or
 * resampled along a cubic spline and clamped to the Y axis range. Every y then passes through
 * SuperGraphAxisData.denormalize for the series index. The class also builds Joda axis formatters
 * per GraphPeriod, computes a padding from the widget height, and creates LinearGradients with
 * evenly spaced stops. GradientCache keeps those gradients per slot, keyed by their Y positions,
 * so GradientLineSeries reuses them across draws.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zenbefen.a.e.o;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SuperGraphUtils {

    /**
     * Returns an empty list unless there are more than 4 values. The spline is fitted to values
     * from index from onward, which reaches back additionalValues entries before firstPos but not
     * below 0. firstPos must be at least 1 because each step reads the value before it.
     * SplineInterpolator needs strictly increasing x values and throws otherwise.
     */
    static List<o> interpolatedPoints(int index, List<Value> values, SuperGraphAxisData axisData, int firstPos, int lastPos, int additionalValues) {
        LinkedList<o> chartEntries = new LinkedList<>();

        final int range = lastPos - firstPos;
        final int size = values.size();

        if (size > 4) {
            int count = Math.min(size, range + additionalValues);
            int from = Math.max(firstPos - additionalValues, 0);

            double[] x = new double[count];
            double[] y = new double[count];

            for (int i = from; i < size; i++) {
                Value value = values.get(i);
                int pos = i - from;
                x[pos] = value.x;
                y[pos] = value.y;
            }

            final org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction function = new org.apache.commons.math3.analysis.interpolation.SplineInterpolator().interpolate(x, y);

            final float yAxisMax = axisData.getYAxisMax(index);
            final float yAxisMin = axisData.getYAxisMin(index);

            // Each gap from value i - 1 to value i yields sampleStep(xDiff) evenly spaced samples,
            // starting at the earlier x.
            for (int i = firstPos; i < size; i++) {
                Value value1 = values.get(i - 1);
                Value value2 = values.get(i);

                float fromX = value1.x;
                // xDiff is the later x minus the earlier x, so the steps walk forward from value1
                // and stop just short of value2.
                float xDiff = value2.x - fromX;

                final int numSteps = sampleStep(xDiff);
                // Example: an xDiff of 50 gives 32 samples spaced 1.5625 apart.
                final float steps = xDiff / numSteps;

                for (int j = 0; j < numSteps; j++) {
                    float intX = fromX + j * steps;

                    float y1 = (float) function.value(intX);
                    // Spline overshoot is clamped to the axis range before denormalizing.
                    if (y1 < yAxisMin) y1 = yAxisMin;
                    else if (y1 > yAxisMax) y1 = yAxisMax;

                    chartEntries.add(new o(intX, axisData.denormalize(index, y1)));
                }
            }

            // The inner loop stops short of each later x, so the final value is sampled separately
            // to end the curve on it.
            final Value endValue = values.get(size - 1);
            float y1 = (float) function.value(endValue.x);
            if (y1 < yAxisMin) y1 = yAxisMin;
            else if (y1 > yAxisMax) y1 = yAxisMax;
            chartEntries.add(new o(endValue.x, axisData.denormalize(index, y1)));
        }

        return chartEntries;
    }

    /**
     * Samples per gap: above 40 gives 32, above 30 gives 24, above 2 gives 20, and anything else
     * gives 16. For example, an xDiff of 35 gets 24.
     */
    private static int sampleStep(float xDiff) {
        if (xDiff > 40) {
            return 32;
        }
        if (xDiff > 30) {
            return 24;
        }
        if (xDiff > 2) {
            return 20;
        }
        return 16;
    }

    /**
     * Samples to 7 points in week mode
     */
    static int periodLength(GraphPeriod mode, int size) {
        // Any period other than WEEK returns size unchanged.
        return mode == GraphPeriod.WEEK ? 7 : size;
    }


    static o toThresholdPoint(int i, Value value, float threshold, float minimum, float maximum, SuperGraphAxisData axisData) {
        // Only values strictly above the threshold map to maximum; a value equal to it maps to
        // minimum.
        float y = value.y > threshold ? maximum : minimum;
        return new com.zenbefen.a.e.c_2(value.x, axisData.denormalize(i, y));
    }

    static List<o> toThresholdPoints(int i, List<Value> values, float threshold, float minimum, float maximum, SuperGraphAxisData axisData) {
        LinkedList<o> chartEntries = new LinkedList<>();
        for (Value value : values) {
            final o newChartEntry = toThresholdPoint(i, value, threshold, minimum, maximum, axisData);
            chartEntries.add(newChartEntry);
        }

        return chartEntries;
    }

    static List<com.zenbefen.a.e.c_2> toPoints(int i, List<Value> values, SuperGraphAxisData axisData) {
        LinkedList<com.zenbefen.a.e.c_2> chartEntries = new LinkedList<>();
        for (Value value : values) {
            final com.zenbefen.a.e.c_2 newChartEntry = toPoint(i, value, axisData);
            chartEntries.add(newChartEntry);
        }

        return chartEntries;
    }

    static com.zenbefen.a.e.c_2 toPoint(int i, Value value, SuperGraphAxisData axisData) {
        // Creates a c_2 rather than an o; apart from that, it is the same mapping as
        // toSimplePoint.
        return new com.zenbefen.a.e.c_2(value.x, axisData.denormalize(i, value.y));
    }

    /**
     * Returns the padding for the graph, computed from the widget height.
     */
    public static int computePadding(SuperGraph widget) {
        // Height 1 gives 9, 2 gives 7 and 3 gives 5; each step up in height lowers the padding by
        // 2, reaching -1 at height 6.
        return (3 - widget.getHeight()) * 2 + 5;
    }

    /**
     * short24h picks the shorter pattern for periods that have one; ONE_HOUR ignores it. Hour
     * patterns follow the device's 24-hour setting, and Locale.US keeps month and day names in
     * English. Periods not listed fall back to HH:mm:ss.
     */
    static org.joda.time.format.DateTimeFormatter createAxisFormatter(Context context, GraphPeriod period, boolean short24h) {
        String format;
        switch (period) {
            case ONE_HOUR:
                if (DateFormat.is24HourFormat(context)) {
                    format = "HH:mm";
                } else {
                    format = "hh:mm aa";
                }
                break;
            case SIX_HOURS:
            case DAY:
                if (short24h) {
                    if (DateFormat.is24HourFormat(context)) {
                        format = "HH";
                    } else {
                        format = "hh aa";
                    }
                } else {
                    if (DateFormat.is24HourFormat(context)) {
                        format = "HH:mm";
                    } else {
                        format = "hh:mm aa";
                    }
                }
                break;
            case WEEK:
                if (short24h) {
                    format = "EEE dd";
                } else {
                    if (DateFormat.is24HourFormat(context)) {
                        format = "HH:mm, MMM dd";
                    } else {
                        format = "hh:mm aa, MMM dd";
                    }
                }
                break;
            case MONTH:
                if (short24h) {
                    format = "MMM dd";
                } else {
                    format = "MMM dd, yyyy";
                }
                break;
            case THREE_MONTHS:
                if (short24h) {
                    format = "MMM dd";
                } else {
                    format = "MMM dd, yyyy";
                }
                break;
            case ALL:
                if (short24h) {
                    format = "MMM dd";
                } else {
                    format = "MMM dd, yyyy";
                }
                break;
            default:
                format = "HH:mm:ss";
                break;
        }

        return org.joda.time.format.DateTimeFormat.forPattern(format).withLocale(Locale.US);
    }

    /**
     * Computes the positions for the gradient.
     *
     * @param size The number of colors.
     * @return The evenly distributed positions for the gradient array.
     */
    private static float[] evenlySpacedFractions(int size) {
        // Example: size 4 gives 0, 1/3, 2/3 and 1. size should be at least 2, because with 1 the
        // single position is overwritten with 1.
        final float step = 1f / (size - 1);
        final float[] result = new float[size];

        result[0] = 0f;
        result[size - 1] = 1f;

        for (int i = 1; i < size - 1; i++) {
            result[i] = i * step;
        }

        return result;
    }

    /**
     * Example: color 0xFF112233 with alpha 128 becomes 0x80112233. When the lengths differ, the
     * input colors array itself is returned unblended.
     */
    private static int[] blendColors(final int[] colors, final int[] alphas) {
        final int size = colors.length;
        if (size != alphas.length) {
            return colors;
        }

        final int[] result = new int[size];

        for (int i = 0; i < size; i++) {
            result[i] = Color.argb(
                    alphas[i],
                    Color.red(colors[i]),
                    Color.green(colors[i]),
                    Color.blue(colors[i])
            );
        }

        return result;
    }

    /**
     * Creates a gradient.
     *
     * @param colors  The list of colors to use.
     * @param startX  The X starting point.
     * @param endX    The X ending point.
     * @param startY  The Y starting point.
     * @param endY    The Y ending point.
     * @return The gradient.
     */
    private static LinearGradient createGradient(final int[] colors,
                                                 final float startX,
                                                 final float endX,
                                                 final float startY,
                                                 final float endY) {
        // Callers pass 0 for both x values, so the gradient is vertical; CLAMP repeats the end
        // colors beyond both ends.
        final float[] positions = evenlySpacedFractions(colors.length);

        return new LinearGradient(
                startX,
                startY,
                endX,
                endY,
                colors,
                positions,
                Shader.TileMode.CLAMP
        );
    }

    private static LinearGradient createBlendedGradient(final int[] colors,
                                                        final int[] alphas,
                                                        final float startX,
                                                        final float endX,
                                                        final float startY,
                                                        final float endY) {
        final float[] positions = evenlySpacedFractions(colors.length);

        final int[] blended = blendColors(colors, alphas);

        return new LinearGradient(
                startX,
                startY,
                endX,
                endY,
                blended,
                positions,
                Shader.TileMode.CLAMP
        );
    }

    static o toSimplePoint(int i, Value value, SuperGraphAxisData axisData) {
        return new o(value.x, axisData.denormalize(i, value.y));
    }

    static List<o> toSimplePoints(int i, List<Value> values, SuperGraphAxisData axisData) {
        LinkedList<o> chartEntries = new LinkedList<>();
        for (Value value : values) {
            chartEntries.add(toSimplePoint(i, value, axisData));
        }

        return chartEntries;
    }

    /**
     * Works like interpolatedPoints but over the whole list. It returns an empty list for 4 or
     * fewer values, fits the spline to all of them and samples each gap from value i toward value
     * i + 1.
     */
    static List<o> smoothedPoints(int index, List<Value> values, SuperGraphAxisData axisData) {
        LinkedList<o> chartEntries = new LinkedList<>();

        final int size = values.size();

        if (size > 4) {
            double[] x = new double[size];
            double[] y = new double[size];

            for (int i = 0; i < size; i++) {
                Value value = values.get(i);
                x[i] = value.x;
                y[i] = value.y;
            }

            final org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction function = new org.apache.commons.math3.analysis.interpolation.SplineInterpolator().interpolate(x, y);

            final int lastPos = size - 1;
            final float yAxisMax = axisData.getYAxisMax(index);
            final float yAxisMin = axisData.getYAxisMin(index);

            for (int i = 0; i < size; i++) {

                //Add last point as is
                if (i == lastPos) {
                    // The final value is added as given rather than from the spline, so it is not
                    // clamped.
                    chartEntries.add(toSimplePoint(index, values.get(values.size() - 1), axisData));
                    continue;
                }

                Value value1 = values.get(i + 1);
                Value value2 = values.get(i);

                float fromX = value2.x;
                float xDiff = value1.x - fromX;

                final int numSteps = sampleStep(xDiff);
                final float steps = xDiff / numSteps;

                for (int j = 0; j < numSteps; j++) {
                    float intX = fromX + j * steps;

                    float y1 = (float) function.value(intX);
                    if (y1 < yAxisMin) y1 = yAxisMin;
                    else if (y1 > yAxisMax) y1 = yAxisMax;

                    chartEntries.add(new o(intX, axisData.denormalize(index, y1)));
                }
            }
        }

        return chartEntries;
    }

    /**
     * Each slot holds a SparseArray keyed by (int)(startY * 10000 + endY); startY 12.5 and endY
     * 300.25 give key 125300. The key depends only on the two positions. Within a slot, a later
     * call with the same positions returns the stored gradient whatever colors it passes, and
     * entries are never removed.
     */
    static final class GradientCache {

        /**
         * The generated gradients, one cache per index.
         */
        private final ArrayList<SparseArray<LinearGradient>> cache = new ArrayList<>();

        /**
         * Creates a cache for the given number of indices.
         */
        GradientCache(final int size) {
            // All slots are created up front; an index of size or more makes cache.get throw
            // IndexOutOfBoundsException.
            this.cache.ensureCapacity(size);

            for (int i = 0; i < size; i++) {
                this.cache.add(new SparseArray<>());
            }
        }

        /**
         * Gets an existing gradient from the cache or creates one.
         *
         * @param index  The index of the gradient to get.
         * @param startY The start Y point.
         * @param endY   The end Y point.
         * @param colors The list of colors to use.
         * @return The gradient.
         */
        LinearGradient getGradient(final int index,
                                   final float startY,
                                   final float endY,
                                   final int[] colors) {
            final SparseArray<LinearGradient> colorGradientArray = this.cache.get(index);
            final float sumStartEnd = (startY * 10000F + endY);
            final int key = (int) (sumStartEnd);
            LinearGradient gradient = colorGradientArray.get(key);

            if (null == gradient) {
                gradient = createGradient(colors, 0, 0, startY, endY);
                colorGradientArray.put(key, gradient);
            }
            return gradient;
        }

        /**
         * Gets an existing gradient from the cache or creates one.
         *
         * @param index  The index of the gradient to get.
         * @param startY The start Y point.
         * @param endY   The end Y point.
         * @param colors The list of colors to use.
         * @param alpha  The alpha values of the colors, or null to keep the colors as they are.
         * @return The gradient.
         */
        LinearGradient getBlendedGradient(final int index,
                                          final float startY,
                                          final float endY,
                                          final int[] colors,
                                          final int[] alpha) {
            final SparseArray<LinearGradient> colorGradientArray = this.cache.get(index);
            final float sumStartEnd = (startY * 10000 + endY);
            final int key = (int) (sumStartEnd);
            LinearGradient gradient = colorGradientArray.get(key);

            if (null == gradient) {
                // A null alpha keeps the colors as given; otherwise blendColors applies it.
                if (alpha == null) {
                    gradient = createGradient(colors, 0, 0, startY, endY);
                } else {
                    gradient = createBlendedGradient(colors, alpha, 0, 0, startY, endY);
                }

                colorGradientArray.put(key, gradient);
            }
            return gradient;
        }
    }
}
