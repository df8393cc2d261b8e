/*
 * Draws line series with optional vertical gradients using the inherited paint h_3. a(Canvas, f_2)
 * picks the stroke shader and stores a fill gradient in the gradient field, then calls b. b fills
 * the area under the line through drawAreaChunks, then strokes it either as one drawLines batch or
 * one segment at a time. Where consecutive x values are more than 1 apart the line breaks, and an
 * entry with such a gap on both sides becomes a dot. The overridden fill method applies the
 * gradient field and restores the paint, and a(Canvas, f_2) clears that field after each data set.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zenbefen.a.e.o;
import com.zenbefen.a.e.q;
import com.zenbefen.a.k.n;

class SuperGraphRenderer extends n implements com.zenbefen.a.k.g_2 {

    /**
     * Holds the fill shader for the data set being drawn. The fill method uses it when it is
     * non-null; otherwise the fill is a plain color.
     */
    private LinearGradient gradient = null;

    /**
     * Reused for every segment and reallocated only when its length must change: 4 floats for a
     * plain segment, 8 for a stepped one, and 6 in the branch without gradients.
     */
    private float[] pointBuffer = new float[2 * 2];

    SuperGraphRenderer(com.zenbefen.a.h.a.g_2 chart, com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Fills the area below the line in chunks of up to 128 entries.
     *
     * @param chunkedMode split into fixed chunks instead of at gaps in x
     */
    private void drawAreaChunks(Canvas canvas, com.zenbefen.a.h.b.f_2 dataSet, com.zenbefen.a.l.f_2 trans, com.zenbefen.a.k.c_2.a_2 bounds, boolean chunkedMode) {
        final int chunkSize = 128;

        // this.c is reused as scratch; each build resets it, so earlier content never carries
        // over.
        Path cubicFillPath = this.c;

        final float phaseY = this.g.a();

        boolean steppedFix = dataSet.e() == q.a_2.STEPPED;

        // The baseline y is in value units. Paths are built in value space and converted to pixels
        // by trans.a just before each draw.
        final float fillMin = dataSet.S().a(dataSet, this.a);

        int minx = bounds.a;
        int maxX = bounds.c + bounds.a;

        int index = 0;

        // T() goes in as the fill color and V() as its alpha, which the fill method applies with
        // setAlphaComponent.
        int mStartColor = dataSet.T();
        int mEndColor = dataSet.V();

        // Example in chunked mode: bounds.a = 0 and bounds.c = 300 give chunks 0–128, 128–256 and
        // 256–300, each starting on the previous chunk's last index. The next start, 384, exceeds
        // its target of 300, which ends the loop.
        if (chunkedMode) {
            int startIndex;
            int targetIndex;
            do {
                startIndex = minx + chunkSize * index;
                targetIndex = Math.min(maxX, startIndex + chunkSize);

                if (startIndex <= targetIndex) {
                    buildAreaPath(dataSet,
                            startIndex,
                            targetIndex,
                            fillMin,
                            phaseY, steppedFix, cubicFillPath);

                    // The path is converted to pixels in place, so it must be rebuilt before the
                    // next chunk; buildAreaPath does this by resetting it.
                    trans.a(cubicFillPath);

                    this.a(canvas,
                            cubicFillPath,
                            mStartColor,
                            mEndColor);
                }

                index++;
            } while (startIndex <= targetIndex);
        } else {
            int targetIndex;
            // In gap mode, each call returns the index where the next segment starts: either the
            // index just after a gap or the chunk target. Because that index is always larger than
            // the current one, the loop ends once it reaches maxX.
            index = minx;

            do {
                targetIndex = Math.min(maxX, index + chunkSize);

                index = buildAreaPathSegments(dataSet,
                        index,
                        targetIndex,
                        fillMin,
                        phaseY, steppedFix, cubicFillPath);

                trans.a(cubicFillPath);

                this.a(canvas,
                        cubicFillPath,
                        mStartColor,
                        mEndColor);
            } while (index < maxX);
        }
    }

    private void buildAreaPath(com.zenbefen.a.h.b.f_2 dataSet, int minx, int maxX, float fillMin, float phaseY,
                               boolean steppedFix, Path cubicFillPath) {
        o entry = null;
        o ePrev;

        ePrev = dataSet.f(minx);

        cubicFillPath.reset();
        // The path starts on the baseline under the first entry and rises to it, so closing it
        // later encloses the area under the line.
        cubicFillPath.moveTo(ePrev.i(), fillMin);
        cubicFillPath.lineTo(ePrev.i(), ePrev.b() * phaseY);

        // create a new path
        for (int x = minx + 1; x <= maxX; x++) {
            entry = dataSet.f(x);

            // Stepped data first runs horizontally at the previous height, then rises vertically
            // to the new entry.
            if (steppedFix)
                cubicFillPath.lineTo(entry.i(), ePrev.b() * phaseY);
            cubicFillPath.lineTo(entry.i(), entry.b() * phaseY);
            ePrev = entry;
        }

        // entry stays null when minx equals maxX; the path then closes straight back from the
        // single entry.
        if (entry != null) {
            cubicFillPath.lineTo(entry.i(), fillMin);
        }

        cubicFillPath.close();
    }

    /**
     * @param minx  chunk min x index
     * @param maxX  max x index
     * @param phase animation phase
     * @return new start index
     */
    private int buildAreaPathSegments(com.zenbefen.a.h.b.f_2 dataSet, int minx, int maxX, float fillMin,
                                      float phase, boolean steppedFix, Path cubicFillPath) {

        // Starting above 1 means a gap right after the first entry discards that lone point
        // instead of closing a fill for it.
        int lastRawXDiff = 2;

        o entry;
        o ePrev;

        ePrev = dataSet.f(minx);

        cubicFillPath.reset();
        cubicFillPath.moveTo(ePrev.i(), fillMin);
        cubicFillPath.lineTo(ePrev.i(), ePrev.b() * phase);

        // create a new path, closing it at the first gap in x

        for (int x = minx + 1; x <= maxX; x++) {
            entry = dataSet.f(x);

            // The x difference is truncated, so a step of 1.9 counts as contiguous and only a step
            // of 2 or more is a gap.
            int diff = (int) (entry.i() - ePrev.i());
            if (diff > 1) {
                // Example: with x values 0, 1, 2, 5, 6, the jump from 2 to 5 follows a unit step.
                // The area from 0 to 2 is closed, and index 3, the entry at x 5, is returned for
                // the next call.
                if (lastRawXDiff == 1) {
                    cubicFillPath.lineTo(ePrev.i(), fillMin);
                    cubicFillPath.close();
                    return x;
                }

                // A gap after another gap leaves a single entry, which is dropped by restarting
                // the path at the current entry.
                cubicFillPath.reset();
                cubicFillPath.moveTo(entry.i(), fillMin);
                cubicFillPath.lineTo(entry.i(), entry.b() * phase);
            } else {
                if (steppedFix)
                    cubicFillPath.lineTo(entry.i(), ePrev.b() * phase);
                cubicFillPath.lineTo(entry.i(), entry.b() * phase);
            }

            lastRawXDiff = diff;
            ePrev = entry;
        }

        cubicFillPath.lineTo(ePrev.i(), fillMin);
        cubicFillPath.close();

        // No gap closed the path early, so the caller continues from this chunk's end index.
        return maxX;
    }

    /**
     * Renders the data set at the given index as line.
     *
     * @param c            The canvas.
     * @param dataSetIndex The index of the data set to render.
     */
    @Override
    public void a(final Canvas c, final int dataSetIndex) {

        // Skips the index when no data set exists there or when B() is false.
        final com.zenbefen.a.h.b.f_2 dataSet = a.getLineData().a(dataSetIndex);

        if (dataSet != null && dataSet.B()) {
            this.a(c, dataSet);
        }
    }

    @Override
    protected void a(Canvas c, Path path, int fillColor, int fillColorTransparent) {

        // The paint's style, color and shader are saved and restored around the draw, so the
        // stroking that follows in b is unaffected by the fill.
        final Paint.Style previous = this.h_3.getStyle();
        final int previousColor = this.h_3.getColor();
        final Shader previousShader = this.h_3.getShader();

        this.h_3.setStyle(Paint.Style.FILL);
        // Example: fillColor 0xFF3366CC with fillColorTransparent 64 gives 0x403366CC.
        // setAlphaComponent throws when the alpha is outside 0–255.
        this.h_3.setColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(fillColor, fillColorTransparent));

        // With a shader set, the paint takes its colors from the shader, while the alpha set above
        // still scales them.
        if (gradient != null) {
            this.h_3.setShader(gradient);
        }

        c.drawPath(path, this.h_3);
        this.h_3.setShader(previousShader);
        this.h_3.setColor(previousColor);
        this.h_3.setStyle(previous);
    }

    @Override
    public void a(final Canvas c, final com.zenbefen.a.h.b.f_2 dataSet) {

        // When E() is below 1, nothing is drawn and the paint is left as it was.
        if (dataSet.E() < 1) return;

        this.h_3.setStrokeWidth(dataSet.W());
        this.h_3.setPathEffect(dataSet.M());

        boolean gradientLine = false;

        if (dataSet instanceof GradientLineSeries) {
            final com.zenbefen.a.l.f_2 trans = this.a.a(dataSet.C());
            GradientLineSeries gradientLineSeries = (GradientLineSeries) dataSet;
            // A non-null line gradient means colors are set. It becomes the stroke shader, and the
            // gradient field is then replaced by the fill gradient.
            gradient = gradientLineSeries.getLineGradient(trans);

            if (gradient != null) {
                this.h_3.setShader(gradient);
                gradientLine = gradientLineSeries.isGradientLine();
                if (gradientLine) {
                    // With gradient lines, the fill blends colors with alphas; otherwise it blends
                    // them with the fixed color copies.
                    gradient = gradientLineSeries.getBlendedGradient(trans);
                } else {
                    gradient = gradientLineSeries.getFixedGradient(trans);
                }
            } else {
                // Without colors, the stroke has no shader. A fill gradient built from the color
                // m() and alphas is used only for non-stepped data with gradient lines.
                this.h_3.setShader(null);
                final boolean stepped = dataSet.e() == q.a_2.STEPPED;

                gradientLine = gradientLineSeries.isGradientLine() && !stepped;

                if (gradientLine && !stepped) {
                    gradient = gradientLineSeries.getFillGradient(dataSet.m(), trans);
                }
            }
        } else {
            this.h_3.setShader(null);
        }

        // The fill method reads the gradient field during b, so the field must be set before this
        // call.
        this.b(c, dataSet);

        // Cleared so that a later data set which is not a GradientLineSeries does not fill with
        // this set's gradient.
        gradient = null;

        this.h_3.setShader(null);
        this.h_3.setPathEffect(null);
    }

    @Override
    protected void a(Canvas c, com.zenbefen.a.h.b.f_2 dataSet, Path spline, com.zenbefen.a.l.f_2 trans, com.zenbefen.a.k.c_2.a_2 bounds) {

        // Closes the spline along the baseline from the last visible entry back to the first. It
        // then fills the spline with the drawable U() when there is one, or else with color T() at
        // alpha V().
        final float fillMin = dataSet.S().a(dataSet, this.a);

        spline.lineTo(dataSet.f(bounds.a + bounds.c).i(), fillMin);
        spline.lineTo(dataSet.f(bounds.a).i(), fillMin);
        spline.close();

        trans.a(spline);

        final Drawable drawable = dataSet.U();
        if (drawable != null) {

            this.a(c, spline, drawable);
        } else {

            this.a(c, spline, dataSet.T(), dataSet.V());
        }
    }

    @Override
    protected void b(Canvas c, com.zenbefen.a.h.b.f_2 dataSet) {
        boolean gradientLine = false;
        boolean gradientFill = false;

        if (dataSet instanceof GradientLineSeries) {
            GradientLineSeries gradientLineSeries = (GradientLineSeries) dataSet;
            gradientFill = gradientLineSeries.isGradientFill();
            gradientLine = gradientLineSeries.isGradientLine();
        }

        final boolean drawFill = dataSet.X();
        final int size = dataSet.E();
        final boolean steppedFix = dataSet.e() == q.a_2.STEPPED;
        // Each entry takes twice this many floats: 4 for one plain segment, or 8 for the two
        // segments of a step, horizontal then vertical.
        final int numberOfEntriesPerValue = steppedFix ? 4 : 2;

        final com.zenbefen.a.l.f_2 trans = this.a.a(dataSet.C());

        final float phaseY = this.g.a();

        this.h_3.setStyle(Paint.Style.STROKE);

        // f.a is called before f.a and f.c are read; the loops below run from index f.a through
        // f.a + f.c.
        f.a(this.a, dataSet);

        // The fill needs X() to be true, more than one entry and f.c above 0. gradientFill chooses
        // fixed chunks over splitting at gaps.
        if (drawFill && size > 1 && f.c > 0) {
            drawAreaChunks(c, dataSet, trans, f, gradientFill);
        }

        if (gradientLine) {
            o entry = dataSet.f(f.a);
            if (entry == null) {
                this.h_3.setPathEffect(null);
                return;
            }

            if (gradientFill) {

                // The buffer is grown when it looks too small for every entry and is never shrunk.
                if (this.b.length < Math.max(size * numberOfEntriesPerValue, numberOfEntriesPerValue) * 2) {
                    this.b = new float[Math.max(size * numberOfEntriesPerValue, numberOfEntriesPerValue) * 4];
                }

                int pointIndex = 0;

                for (int x = f.a; x <= f.c + f.a; x++) {
                    // the previous index is clamped at the first entry
                    final int idx = x == 0 ? 0 : x - 1;

                    // When x is 0, both entries are the same, which gives a zero-length segment. A
                    // missing entry skips the index without writing anything.
                    final o e1 = dataSet.f(idx);
                    final o e2 = dataSet.f(x);
                    if (e1 == null || e2 == null) continue;

                    this.b[pointIndex++] = e1.i();
                    this.b[pointIndex++] = e1.b() * phaseY;

                    if (steppedFix) {
                        this.b[pointIndex++] = e2.i();
                        this.b[pointIndex++] = e1.b() * phaseY;
                        this.b[pointIndex++] = e2.i();
                        this.b[pointIndex++] = e1.b() * phaseY;
                    }

                    this.b[pointIndex++] = e2.i();
                    this.b[pointIndex++] = e2.b() * phaseY;
                }

                if (pointIndex > 0) {
                    // All written points are converted to pixels in place before the single
                    // drawLines call.
                    trans.a(this.b);
                    this.h_3.setColor(dataSet.m());
                    // Calling setAlpha after setColor forces the stroke fully opaque, whatever
                    // alpha the color m() carries.
                    this.h_3.setAlpha(255);

                    // Example: f.c = 10 with plain data gives (11 * 2) * 2 = 44 floats, which is
                    // 11 segments; stepped data gives 88 floats, which is 22 segments.
                    final int size1 = Math.max((f.c + 1) * numberOfEntriesPerValue, numberOfEntriesPerValue) * 2;

                    c.drawLines(this.b, 0, size1, this.h_3);
                }
            } else {

                // Starting at 1 means the first entry is never drawn as a dot, even if a gap
                // follows it.
                int lastRawXDiff = 1;

                int bufferSize = steppedFix ? 8 : 4;

                if (pointBuffer.length != bufferSize) {
                    pointBuffer = new float[bufferSize];
                }

                this.h_3.setColor(dataSet.m());
                this.h_3.setAlpha(255);

                for (int x = f.a + 1; x <= f.c + f.a; x++) {
                    final o e2 = dataSet.f(x);
                    if (e2 == null) continue;

                    final int diff = (int) (e2.i() - entry.i());
                    // Example with x values 0, 1, 4, 8, 9: segments 0–1 and 8–9 are stroked and
                    // the jump to 4 draws nothing. The jump to 8 follows another gap, so 4 gets a
                    // dot.
                    if (diff > 1) {
                        if (lastRawXDiff > 1) {
                            pointBuffer[0] = entry.i();
                            pointBuffer[1] = entry.b() * phaseY;

                            trans.a(pointBuffer);

                            this.h_3.setStyle(Paint.Style.FILL);

                            // Stepped data gets dots of radius 1; other data uses g() as the
                            // radius.
                            if (steppedFix) {
                                c.drawCircle(
                                        pointBuffer[0],
                                        pointBuffer[1], 1,
                                        this.h_3);
                            } else {
                                c.drawCircle(
                                        pointBuffer[0],
                                        pointBuffer[1], dataSet.g(),
                                        this.h_3);
                            }
                        }
                    } else {
                        pointBuffer[0] = entry.i();
                        pointBuffer[1] = entry.b() * phaseY;

                        if (steppedFix) {
                            pointBuffer[2] = e2.i();
                            pointBuffer[3] = entry.b() * phaseY;
                            pointBuffer[4] = e2.i();
                            pointBuffer[5] = entry.b() * phaseY;
                            pointBuffer[6] = e2.i();
                            pointBuffer[7] = e2.b() * phaseY;
                        } else {
                            pointBuffer[2] = e2.i();
                            pointBuffer[3] = e2.b() * phaseY;
                        }

                        trans.a(pointBuffer);

                        // The style is reset to STROKE here because drawing a dot may have
                        // switched it to FILL.
                        this.h_3.setStyle(Paint.Style.STROKE);

                        c.drawLines(pointBuffer, 0, bufferSize, this.h_3);
                    }

                    lastRawXDiff = diff;
                    entry = e2;
                }

                // A last entry reached across a gap has no later entry to join, so it is drawn as
                // a dot.
                if (lastRawXDiff > 1) {
                    pointBuffer[0] = entry.i();
                    pointBuffer[1] = entry.b() * phaseY;

                    trans.a(pointBuffer);

                    this.h_3.setStyle(Paint.Style.FILL);

                    if (steppedFix) {
                        c.drawCircle(
                                pointBuffer[0],
                                pointBuffer[1], 1,
                                this.h_3);
                    } else {
                        c.drawCircle(
                                pointBuffer[0],
                                pointBuffer[1], dataSet.g(),
                                this.h_3);
                    }
                }
            }
        } else if (!gradientFill) {
            o entry = dataSet.f(f.a);
            if (entry == null) {
                this.h_3.setPathEffect(null);
                return;
            }

            int lastRawXDiff = 1;

            int bufferSize = steppedFix ? 6 : 4;

            if (pointBuffer.length != bufferSize) {
                pointBuffer = new float[bufferSize];
            }

            this.h_3.setColor(dataSet.m());
            this.h_3.setAlpha(255);

            for (int x = f.a + 1; x <= f.c + f.a; x++) {
                final o e2 = dataSet.f(x);
                if (e2 == null) continue;

                final int diff = (int) (e2.i() - entry.i());
                if (diff > 1) {
                    if (lastRawXDiff > 1) {
                        pointBuffer[0] = entry.i();
                        pointBuffer[1] = entry.b() * phaseY;

                        trans.a(pointBuffer);

                        this.h_3.setStyle(Paint.Style.FILL);

                        if (steppedFix) {
                            c.drawCircle(
                                    pointBuffer[0],
                                    pointBuffer[1], 1,
                                    this.h_3);
                        } else {
                            c.drawCircle(
                                    pointBuffer[0],
                                    pointBuffer[1], dataSet.g(),
                                    this.h_3);
                        }
                    }
                }

                lastRawXDiff = diff;
                entry = e2;
            }

            if (lastRawXDiff > 1) {
                pointBuffer[0] = entry.i();
                pointBuffer[1] = entry.b() * phaseY;

                trans.a(pointBuffer);

                this.h_3.setStyle(Paint.Style.FILL);

                if (steppedFix) {
                    c.drawCircle(
                            pointBuffer[0],
                            pointBuffer[1], 1,
                            this.h_3);
                } else {
                    c.drawCircle(
                            pointBuffer[0],
                            pointBuffer[1], dataSet.g(),
                            this.h_3);
                }
            }
        }

        // The path effect is cleared here, and both early returns above clear it themselves.
        this.h_3.setPathEffect(null);
    }
}
