/*
 * Draws a circular gauge: a 260-degree background track starting at 140 degrees, a progress arc
 * over it whose sweep shows where progress lies between min and max, min and max labels just past
 * the two arc ends, and a value text centered in the circle. setMin, setMax and the progress
 * setters clamp the progress and turn it into a sweep angle in updateProgress. The angle is
 * applied directly or through a ValueAnimator whose listener writes sweepAngle and redraws.
 * onMeasure sizes the square arc rectangle, stroke width, label positions and text width budget,
 * and fitText then splits and, if needed, shortens the value text into parts that onDraw places
 * left to right. The stroke width depends on both the measured size and the design size from
 * setDesignSize.
 */
package com.zenbefen.android.widget.dashboard.views.gauge;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.AppResources;

import java.util.ArrayList;

public class GaugeView extends View {

    //common
    private ValueAnimator animator;

    //paint
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valueSmallPaint;
    private RectF arcRect = new RectF();
    /**
     * Current progress sweep in degrees, 0 up to 260, read by onDraw and written by updateProgress
     * or the animation listener.
     */
    private float sweepAngle;

    //data
    private float progress  = Float.MIN_VALUE;
    /**
     * max and min start at extreme values, and progress starts at Float.MIN_VALUE, which
     * updateProgress and setMin treat as "no value yet" via Float.compare.
     */
    private float max  = Float.MAX_VALUE;
    private float min = Float.MIN_VALUE;
    /**
     * Width available for the value text inside the stroke; it stays zero until onMeasure, and
     * fitText lays out nothing while it is zero.
     */
    private float maxTextWidth = 0;
    /**
     * Character range of the highlighted run in the untruncated text, end exclusive; -1 means no
     * highlight.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private String text;
    private String minLabel;
    private String maxLabel;
    private String highlight;
    /**
     * textParts and partWidths are parallel: partWidths at index i holds the drawn width of part
     * i, and totalTextWidth is their sum; fitText rebuilds all three together.
     */
    private ArrayList<String> textParts = new ArrayList<>();
    private SparseArray<Float> partWidths = new SparseArray<>();
    private float totalTextWidth = 0;

    //animation
    private int maxAnimationDuration;

    /**
     * Reference size from setDesignSize used by getStrokeWidth; while either is zero, onMeasure
     * uses a stroke width of 0.
     */
    private int designWidth = 0;
    private int designHeight = 0;

    //positions
    private PointF minLabelPos = new PointF();
    private PointF maxLabelPos = new PointF();

    public GaugeView(Context context) {
        super(context);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources resources = getResources();

        // Upper bound on animation length; animateTo otherwise scales the duration with the angle
        // covered.
        maxAnimationDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);

        // Round caps give the arc rounded ends and let the 0.5-degree sweep in onDraw show as a
        // dot.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        Context context = getContext();
        strokePaint.setColor(ContextCompat.getColor(context, AppResources.color.bg_gauge));
        strokePaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, AppResources.color.zenbefen_yellow));
        progressPaint.setStyle(Paint.Style.STROKE);

        minPaint.setTextSize(resources.getDimensionPixelSize(AppResources.dimen.control_subtitle_text_size));
        minPaint.setColor(ContextCompat.getColor(context, AppResources.color.txt_widget_subtitle));
        minPaint.setTextAlign(Paint.Align.LEFT);

        maxPaint.setTextSize(resources.getDimensionPixelSize(AppResources.dimen.control_subtitle_text_size));
        maxPaint.setColor(ContextCompat.getColor(context, AppResources.color.txt_widget_subtitle));
        maxPaint.setTextAlign(Paint.Align.RIGHT);

        valuePaint.setTextSize(resources.getDimensionPixelSize(AppResources.dimen.control_gauge_value_text_size));
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        // The small paint copies the value paint, including its color and CENTER alignment, at
        // half the size; it draws the non-highlighted parts, and setValueTextSize keeps the 1:2
        // ratio.
        valueSmallPaint = new Paint(valuePaint);
        valueSmallPaint.setTextSize(valuePaint.getTextSize() / 2f);

        this.sweepAngle = 140;
        this.text = resources.getString(AppResources.string.prompt_field_empty);

        // Order matters: setMin runs while progress still holds its "no value" marker, so progress
        // becomes 0 before the 0..255 range applies; both calls pass their guards because the
        // labels are still null.
        setMin(0);
        setMax(255);
    }

    private void animateTo(float target) {
        // Starts from the current sweepAngle, so an interrupted animation continues from the drawn
        // position instead of jumping.
        animator = ValueAnimator.ofFloat(sweepAngle, target);
        animator.addUpdateListener(updateListener);
        // 40 ms per degree: moving from 0 to 52 degrees gives 2080 ms, which is then capped at
        // maxAnimationDuration.
        int duration = (int) (Math.abs(target - sweepAngle) * 40);
        animator.setDuration(Math.min(maxAnimationDuration, duration));
        animator.start();
    }

    /**
     * Uses canvas angles: 0 degrees points right and angles grow clockwise because y grows
     * downward, matching drawArc.
     */
    private static void setPointOnCircle(PointF point, float radius, int degrees, float center_x, float center_y) {
        point.x = (float) Math.cos(Math.toRadians(degrees)) * radius + center_x;
        point.y = (float) Math.sin(Math.toRadians(degrees)) * radius + center_y;
    }

    /**
     * Splits text into up to three parts around highlightStart..highlightEnd (prefix, highlighted
     * run, suffix), skipping an empty prefix or suffix. Example: "23.5 km" with highlight 0..2
     * gives "23" and ".5 km". The indexes refer to the full text, so a shortened copy from fitText
     * may drop or cut the highlight.
     */
    private void layoutText(String text) {
        String textPart;
        int start = 0;
        int end = text.length();
        // The shortened text ends before the highlight starts, so it is kept whole as one part.
        if (end < highlightStart) {
            textParts.add(text);
        } else if (end < highlightEnd) {
            if (highlightStart > 0) {
                textPart = text.substring(start, highlightStart);
                textParts.add(textPart);
            }
            textPart = text.substring(highlightStart, end);
            textParts.add(textPart);
        } else {
            if (highlightStart > 0) {
                textPart = text.substring(start, highlightStart);
                textParts.add(textPart);
            }
            start = highlightStart;
            end = highlightEnd;
            textPart = text.substring(start, end);
            textParts.add(textPart);
            start = highlightEnd;
            end = text.length();
            if (start != end) {
                textPart = text.substring(start, end);
                textParts.add(textPart);
            }
        }

        totalTextWidth = 0;

        float width;
        int index = 0;
        start = 0;
        // A part is measured with the large paint if it equals the highlight string or begins at
        // highlightStart, the same test onDraw uses to pick its paint, so measured and drawn
        // widths match.
        for (String str : textParts) {
            if (str.equals(highlight) || start == highlightStart) {
                width = valuePaint.measureText(str);
            } else {
                width = valueSmallPaint.measureText(str);
            }
            start += str.length();
            partWidths.put(index, width);
            index++;
            totalTextWidth += width;
        }
    }

    /**
     * Cancels any running animation first so two animators never write sweepAngle at once.
     */
    private void updateProgress(boolean needAnimation) {
        cancelAnimation();

        // Equal bounds would divide by zero below, and a progress still at its marker has nothing
        // to show; both cases show the empty prompt with an empty arc.
        if (max == min
                || Float.compare(progress, Float.MIN_VALUE) == 0) {
            text = getResources().getString(AppResources.string.prompt_field_empty);
            if (needAnimation) {
                animateTo(0);
            } else {
                sweepAngle = 0;
            }
            return;
        }

        // Clamps progress into the range; when min > max the gauge runs in reverse and the bounds
        // swap roles. Clamped values are truncated to int.
        if (min < max) {
            if (progress < min) {
                progress = (int) min;
            } else if (progress > max) {
                progress = (int) max;
            }
        } else if (min > max) {
            if (progress > min) {
                progress = (int) min;
            } else if (progress < max) {
                progress = (int) max;
            }
        }

        // Maps progress linearly onto the 260-degree track, and abs keeps the sweep positive for a
        // reversed range. Example: min 0, max 255, progress 51 gives 51 * 260 / 255 = 52 degrees;
        // min 100, max 0, progress 25 gives -75 * 260 / -100 = 195.
        float newSweepAngle = Math.abs((progress - min) * 260 / (max - min));
        if (needAnimation) {
            animateTo(newSweepAngle);
        } else {
            sweepAngle = newSweepAngle;
        }
        invalidate();
    }

    /**
     * Fits the value text into maxTextWidth by cutting 3 characters at a time from the end of the
     * full text and appending "..." until it fits or no characters would remain. Example: an
     * 11-character text is tried whole, then as 8, 5 and 2 characters plus "...", and the last try
     * is kept even if still too wide.
     */
    private void fitText() {
        // Without a highlight or a measured width, the parts are cleared, so onDraw draws the
        // whole text with the large paint.
        if (this.text == null || this.highlight == null || maxTextWidth == 0) {
            textParts.clear();
            partWidths.clear();
            return;
        }

        int sentinel = 0;

        String text;
        do {
            // layoutText appends to these collections, so they are emptied before each attempt.
            textParts.clear();
            partWidths.clear();

            if (sentinel == 0) {
                text = this.text;
            } else {
                text = this.text.substring(0, this.text.length() - sentinel) + "...";
            }

            layoutText(text);

            sentinel += 3;
        } while (totalTextWidth > maxTextWidth && this.text.length() - sentinel > 0);
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Removing the listener first keeps the cancelled animator from writing sweepAngle
            // again.
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

    /**
     * Scales the measured width by 4/designWidth and the height by 3/designHeight, takes 90% of
     * each and returns a tenth of the smaller, all in integer math. Example: 400x300 measured with
     * design 4x3 gives w = 360 and h = 270, so 27. Callers only reach it with non-zero design
     * sizes.
     */
    private int getStrokeWidth() {
        int w = ((getMeasuredWidth() * 4 / designWidth) * 9 / 10);
        int h = ((getMeasuredHeight() * 3 / designHeight) * 9 / 10);
        return (w > h) ? (h / 10) : (w / 10);
    }

    public void setProgressAnimated(float progress, boolean needAnimation) {
        this.progress = progress;
        updateProgress(needAnimation);
    }

    /**
     * Zero sizes are ignored. The stroke width is recomputed at once from the current measured
     * size, and onMeasure recomputes it again on the next layout.
     */
    public void setDesignSize(int w, int h) {
        if (this.designWidth != w || this.designHeight != h) {
            if (w != 0 && h != 0) {
                this.designWidth = w;
                this.designHeight = h;

                int strokeWidth = getStrokeWidth();
                strokePaint.setStrokeWidth(strokeWidth);
                progressPaint.setStrokeWidth(strokeWidth);
            }
        }
    }

    /**
     * Stores the text and highlight range, then fits the text right away; before the first
     * measure, maxTextWidth is 0 and the layout waits for the fitText call in onMeasure.
     */
    public void setValueText(String text, String highlight, int highlightStart, int highlightEnd) {
        this.text = text;
        this.highlight = highlight;
        this.highlightStart = highlightStart;
        this.highlightEnd = highlightEnd;
        fitText();

        invalidate();
    }

    public float getMax() {
        return max;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public float getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so its listener no longer posts redraws for a detached view.
        cancelAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background track: 260 degrees from 140, that is, from lower left clockwise over the top
        // to 40 degrees at lower right.
        canvas.drawArc(arcRect, 140, 260, false, strokePaint);
        if (sweepAngle > 0) {
            canvas.drawArc(arcRect, 140, sweepAngle, false, progressPaint);
        } else {
            // A 0.5-degree sweep with round caps still draws a dot at the start of the track, so
            // an empty gauge shows where progress begins.
            canvas.drawArc(arcRect, 140, 0.5f, false, progressPaint);
        }

        canvas.drawText(minLabel, minLabelPos.x, minLabelPos.y, minPaint);
        canvas.drawText(maxLabel, maxLabelPos.x, maxLabelPos.y, maxPaint);

        // Centers the text vertically on the arc center: ascent is negative, so this moves the
        // baseline down by half the glyph height.
        float y = arcRect.centerY() - (valuePaint.descent() + valuePaint.ascent()) / 2;
        if (!TextUtils.isEmpty(highlight) && !textParts.isEmpty()) {

            int charTotal = 0;
            int index = 0;
            // The parts form one run centered on the arc; each is drawn at the middle of its slot
            // because both value paints use CENTER alignment.
            float posX = arcRect.centerX() - totalTextWidth / 2;

            for (String str : textParts) {
                Paint paintToUse;
                if (str.equals(highlight) || charTotal == highlightStart) {
                    paintToUse = valuePaint;
                } else {
                    paintToUse = valueSmallPaint;
                }

                float width = partWidths.get(index);

                canvas.drawText(str, width / 2 + posX, y, paintToUse);
                charTotal += str.length();
                index++;
                posX += width;
            }
        } else {
            canvas.drawText(text, arcRect.centerX(), y, valuePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = (getMeasuredWidth() * 9 / 10);
        int h = (getMeasuredHeight() * 9 / 10);

        int strokeWidth = ((w != 0) && (h != 0) && (designWidth != 0) && (designHeight != 0)) ? getStrokeWidth() : 0;

        // The arc rectangle is a square of 90% of the smaller side, centered in the view. Example:
        // 400x300 gives w 360 and h 270, so a 270 square at left 65, top 15.
        if (w > h) {
            arcRect.left = (getMeasuredWidth() - h) / 2;
            arcRect.right = arcRect.left + h;
            arcRect.top = (getMeasuredHeight() - h) / 2;
            arcRect.bottom = arcRect.top + h;
        } else {
            arcRect.left = (getMeasuredWidth() - w) / 2;
            arcRect.right = arcRect.left + w;
            arcRect.top = (getMeasuredHeight() - w) / 2;
            arcRect.bottom = arcRect.top + w;
        }

        strokePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // Labels sit on the arc circle at 130 and 410 (that is, 50) degrees, just past each end of
        // the track, nudged 10 px inward; min is left-aligned and max right-aligned.
        setPointOnCircle(minLabelPos, arcRect.width() / 2, 130, arcRect.centerX(), arcRect.centerY());
        minLabelPos.x += 10;
        setPointOnCircle(maxLabelPos, arcRect.width() / 2, 410, arcRect.centerX(), arcRect.centerY());
        maxLabelPos.x -= 10;

        // The value text must fit inside the stroke on both sides, for example 270 - 2 * 27 = 216;
        // this width changes with measuring, so the text is fitted again.
        this.maxTextWidth = arcRect.width() - strokeWidth * 2;
        fitText();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides the view background handling: only the track color changes.
        strokePaint.setColor(color);
        invalidate();
    }

    public void setMax(float max) {
        // The label check makes the first call always apply, even when the value equals the
        // initial one.
        if (Float.compare(this.max, max) == 0 && maxLabel != null) {
            return;
        }

        this.max = max;
        // The label shows the bound truncated to int, so 99.9 shows as 99.
        maxLabel = String.valueOf((int) max);
        updateProgress(false);
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        this.maxAnimationDuration = maxAnimationDuration;
    }

    public void setMin(float min) {
        if (Float.compare(this.min, min) == 0 && minLabel != null) {
            return;
        }

        this.min = min;
        minLabel = String.valueOf((int) min);
        // Adopts min as the progress while progress still has no value, so the gauge starts at the
        // bottom of the range.
        if (Float.compare(progress, Float.MIN_VALUE) == 0) {
            progress = min;
        }
        updateProgress(false);
    }

    public void setMinMaxLabelFont(Typeface font) {
        minPaint.setTypeface(font);
        maxPaint.setTypeface(font);
        invalidate();
    }

    public void setMinMaxTextColor(int color) {
        minPaint.setColor(color);
        maxPaint.setColor(color);
        invalidate();
    }

    public void setMinMaxTextSize(float textSize) {
        minPaint.setTextSize(textSize);
        maxPaint.setTextSize(textSize);
        invalidate();
    }

    public void setProgress(float progress) {
        setProgressAnimated(progress, true);
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
        invalidate();
    }

    /**
     * Without a highlight, fitText keeps no parts, so onDraw draws this text whole with the large
     * paint.
     */
    public void setProgressText(String text) {
        setValueText(text, null, -1, -1);
    }

    public void setValueLabelFont(Typeface font) {
        valuePaint.setTypeface(font);
        valueSmallPaint.setTypeface(font);
        invalidate();
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
        valueSmallPaint.setColor(color);
        invalidate();
    }

    public void setValueTextSize(float textSize) {
        valuePaint.setTextSize(textSize);
        valueSmallPaint.setTextSize(textSize / 2f);
        invalidate();
    }

    //animation

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs on each animation frame; postInvalidate schedules onDraw with the new sweep.
            sweepAngle = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    };
}
