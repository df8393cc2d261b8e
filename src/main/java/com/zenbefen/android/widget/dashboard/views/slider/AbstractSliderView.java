package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.AppTheme;

/**
 * Base slider view class
 *
 */
public abstract class AbstractSliderView extends FrameLayout {

    /**
     * Receives progress updates during interaction and a final value when the interaction ends.
     */
    public interface OnSliderChangedListener {

        /**
         * Called repeatedly while the value moves.
         */
        void onProgressChanged(AbstractSliderView sliderView, int progress);

        /**
         * Called once when a drag is released or a tap is handled, with the value at that point.
         */
        void onProgressStopped(AbstractSliderView sliderView, int progress);
    }

    /**
     * May be null; subclasses must check it before calling it.
     */
    protected OnSliderChangedListener listener;

    public AbstractSliderView(Context context) {
        super(context);
    }

    public AbstractSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Applies theme for slider;
     *
     * @param theme Theme object
     */
    public abstract void applyTheme(AppTheme theme);

    /**
     * Sets color of the slider.
     *
     * @param color Color value
     */
    public abstract void setColor(int color);

    /**
     * Sets maximum progress for slider. Progress goes from 0 to Max.
     *
     * @param max Value for slider
     */
    public abstract void setMax(int max);

    /**
     * Sets progress value for slider. Progress goes from 0 to Max.
     *
     * @param progress Value in following range: [0:Max]
     */
    public abstract void setProgress(int progress);

    /**
     * Sets callback for listening slider changes
     *
     * @param listener Listener to notify about progress changes
     */
    public void setOnSliderChangedListener(OnSliderChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Gets callback for getting slider changes
     *
     * @return Current listener
     */
    public OnSliderChangedListener getOnSliderChangedListener() {
        return listener;
    }
}
