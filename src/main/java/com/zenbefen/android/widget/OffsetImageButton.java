package com.zenbefen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.utils.UiUtil;

/**
 * Image button whose image moves down slightly while pressed. It keeps its click listener so
 * callers can read it back, and tells subclasses when a hold starts and ends.
 */
public class OffsetImageButton extends AppCompatImageButton {

    /**
     * Kept because View has no public getter for its click listener; protected, so subclasses can
     * read it directly.
     */
    protected OnClickListener clickListener;

    private int pressedOffset;

    public OffsetImageButton(Context context) {
        super(context);
        init(context);
    }

    public OffsetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OffsetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast truncates to whole pixels, dropping any fraction of the converted dp value.
        pressedOffset = (int) UiUtil.dpToPx(1f, context);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
        super.setOnClickListener(listener);
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * Called when a press starts on the enabled button.
     */
    protected void startRepeat() {
    }

    /**
     * Called when the press ends, by release or cancel.
     */
    protected void stopRepeat() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hold callbacks run before the click handling of the release, so a subclass can tell
        // a repeated click from a plain tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled button gets no startRepeat, but release and cancel still call
                // stopRepeat, so subclasses must accept a stop without a start.
                if (isEnabled()) {
                    startRepeat();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRepeat();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Press changes trigger a redraw so onDraw applies or removes the offset.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            // Save and restore keep the shift from reaching anything drawn afterwards.
            int count = canvas.save();
            canvas.translate(0, pressedOffset);
            super.onDraw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.onDraw(canvas);
        }
    }
}
