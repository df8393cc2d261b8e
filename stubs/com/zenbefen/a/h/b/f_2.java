// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ILineDataSet.
package com.zenbefen.a.h.b;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.zenbefen.a.e.o;
import com.zenbefen.a.e.q;

public interface f_2 extends e_2<o> {

    /** getMode */
    q.a_2 e();

    /** getFillFormatter */
    com.zenbefen.a.f.e_2 S();

    /** getFillColor */
    int T();

    /** getFillDrawable */
    Drawable U();

    /** getFillAlpha */
    int V();

    /** getLineWidth */
    float W();

    /** getDashPathEffect */
    DashPathEffect M();

    /** isDrawFilledEnabled */
    boolean X();

    /** getCircleRadius */
    float g();

    /** getCubicIntensity */
    float getCubicIntensity();
}
