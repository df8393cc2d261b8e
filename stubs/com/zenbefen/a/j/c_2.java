// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: OnChartGestureListener.
package com.zenbefen.a.j;

import android.view.MotionEvent;

public interface c_2 {

    /** onChartGestureStart */
    void a(MotionEvent me, b_2.a_2 lastPerformedGesture);

    /** onChartGestureEnd */
    void b(MotionEvent me, b_2.a_2 lastPerformedGesture);

    /** onChartLongPressed */
    void a(MotionEvent me);

    /** onChartDoubleTapped */
    void b(MotionEvent me);

    /** onChartSingleTapped */
    void c(MotionEvent me);

    /** onChartFling */
    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** onChartScale */
    void a(MotionEvent me, float scaleX, float scaleY);

    /** onChartTranslate */
    void b(MotionEvent me, float dX, float dY);
}
