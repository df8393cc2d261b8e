/*
 * Blocks its ancestors from intercepting a touch gesture while the gesture is on this text view,
 * and releases them when the gesture ends. The text view's own touch handling still runs for every
 * event and decides the return value.
 */
package com.zenbefen.android.widget.dashboard.views.terminal;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTextView extends AppCompatTextView {

    public InterceptTextView(Context context) {
        super(context);
    }

    public InterceptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as moves, leave the parent's interception setting unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Asking at the start of the gesture stops scrolling ancestors from taking the
                // MOVE events that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        //Let child item handle the event
        return super.onTouchEvent(event);
    }

}
