/*
 * Turns a held press into repeated clicks: startRepeat schedules a task that calls the click
 * listener after 200 ms and then reposts itself every 200 ms until stopRepeat removes it. Once the
 * first repeated click fires, autoClicking makes callOnClick and performClick return true without
 * clicking. An ordinary click that arrives during or after a repeat run is therefore dropped until
 * the next startRepeat clears the flag.
 */
package com.zenbefen.android.widget.dashboard.views.step;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.widget.OffsetImageButton;

public class StepButton extends OffsetImageButton {

    private TaskScheduler scheduler;
    /**
     * Set by the first repeated click and cleared only in startRepeat, so it stays true after
     * stopRepeat.
     */
    private boolean autoClicking = false;

    // Repeats the click every 200 ms while the button is held down
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            autoClicking = true;
            if (clickListener != null) {
                clickListener.onClick(StepButton.this);
            }
            scheduler.postDelayed(StepButton.this.repeatTask, 200L);
        }
    };

    public StepButton(Context context) {
        super(context);
        initScheduler();
    }

    public StepButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScheduler();
    }

    public StepButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScheduler();
    }

    private void initScheduler() {
        scheduler = new TaskScheduler();
    }

    @Override
    protected void startRepeat() {
        super.startRepeat();
        autoClicking = false;
        scheduler.postDelayed(repeatTask, 200L);
    }

    @Override
    protected void stopRepeat() {
        super.stopRepeat();
        scheduler.removeCallbacks(repeatTask);
    }

    @Override
    public boolean callOnClick() {
        if (autoClicking) {
            return true;
        } else {
            return super.callOnClick();
        }
    }

    @Override
    public boolean performClick() {
        if (autoClicking) {
            return true;
        } else {
            return super.performClick();
        }
    }
}
