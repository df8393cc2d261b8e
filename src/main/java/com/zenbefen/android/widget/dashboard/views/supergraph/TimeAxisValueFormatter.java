/*
 * Formats an axis value as a time by printing origin plus step times value with a Joda formatter,
 * returning an empty string until configure sets the formatter; origin 1000, step 1000 and value
 * 2.5 print instant 3500.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;

import com.zenbefen.a.d.a_2;
import com.zenbefen.a.f.d_2;
import com.zenbefen.android.model.enums.GraphPeriod;
import org.joda.time.format.DateTimeFormatter;

class TimeAxisValueFormatter implements d_2 {

    private DateTimeFormatter formatter;
    private long origin = 0;
    private long step = 1000L;

    public long getOrigin() {
        return origin;
    }

    @Override
    public String a(float value, a_2 axis) {
        return this.formatter == null ? "" : formatter.print(origin + (long) (step * value));
    }

    void setOrigin(long origin) {
        this.origin = origin;
    }

    void configure(Context ctx, GraphPeriod period, long timeOrigin) {
        formatter = SuperGraphUtils.createAxisFormatter(ctx, period, true);
        step = period.granularity.scale;
        origin = timeOrigin;

        // Three-month graphs step by MONTH's granularity scale instead of their own.
        if (period == GraphPeriod.THREE_MONTHS) {
            step = GraphPeriod.MONTH.granularity.scale;
        }
    }
}
