// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: DataRenderer, the base of the renderers that draw a chart's data.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class h {

    /** the animator */
    protected com.zenbefen.a.a.a_2 g;
    /** the render paint */
    protected Paint h_3;
    protected Paint mHighlightPaint;
    /** the view port */
    protected com.zenbefen.a.l.i o;

    public h(com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        this.g = animator;
        this.o = viewPortHandler;
        h_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        h_3.setStyle(Paint.Style.FILL);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    /** initBuffers */
    public abstract void b();

    /** drawData */
    public abstract void a(Canvas c);

    /** drawValues */
    public abstract void b(Canvas c);

    /** drawExtras */
    public abstract void c(Canvas c);

    /** drawHighlighted */
    public abstract void a(Canvas c, com.zenbefen.a.g.d_2[] indices);
}
