/*
 * Graph time ranges, each given as a count of steps of its granularity plus a short label, a tag
 * string and optional label-count settings. For example, WEEK is 168 HOURLY steps, which is 7
 * days, and ALL is 8640 hours, which is 360 days.
 */
package com.zenbefen.android.model.enums;

public enum GraphPeriod {

    /**
     * LIVE is a single SECOND step; ONE_HOUR through DAY are in minutes (60, 360 and 1440).
     */
    LIVE(1, "Live", GraphGranularityType.SECOND, "LIVE"),
    ONE_HOUR(60, "1h", GraphGranularityType.MINUTE, "ONE_HOUR"),
    SIX_HOURS(360, "6h", GraphGranularityType.MINUTE, true, 7, "SIX_HOURS"),
    DAY(1440, "1d", GraphGranularityType.MINUTE, "DAY"),
    WEEK(168, "1w", GraphGranularityType.HOURLY, true, 8, "WEEK"),
    MONTH(720, "1m", GraphGranularityType.HOURLY, "MONTH"),
    THREE_MONTHS(2160, "3m", GraphGranularityType.HOURLY, "THREE_MONTHS"),
    ALL(8640, "all", GraphGranularityType.HOURLY, true, 12, "ALL");

    /**
     * Excludes LIVE and ALL, so only the six middle ranges appear in this array, in declaration
     * order.
     */
    public static final GraphPeriod[] graphPeriodLabels = new GraphPeriod[]{ONE_HOUR, SIX_HOURS,
            DAY, WEEK, MONTH, THREE_MONTHS};

    public final int count;
    /**
     * Both constructors set this equal to count.
     */
    public final int compatibilityCount;
    public final GraphGranularityType granularity;
    public final String label;
    /**
     * True only for SIX_HOURS, WEEK and ALL, with labelsCount 7, 8 and 12; the four-argument
     * constructor gives false and 0.
     */
    public final boolean forceLabelCount;
    public final int labelsCount;
    public final String tag;

    GraphPeriod(int count, String label, GraphGranularityType granularity, String tag) {
        this(count, label, granularity, false, 0, tag);
    }

    GraphPeriod(int count, String label, GraphGranularityType granularity,
                boolean forceLabelCount, int labelsCount, String tag) {
        this.count = count;
        this.compatibilityCount = count;
        this.granularity = granularity;
        this.label = label;
        this.forceLabelCount = forceLabelCount;
        this.labelsCount = labelsCount;
        this.tag = tag;
    }

}
