/*
 * Backs the button with a state list of rounded, stroked rectangles built from the style fields,
 * and draws its label one step lower while pressed. Fields not yet given by a setter stay at zero,
 * which means no fill colour, no border and square corners, until that setter runs. Pressed and
 * selected states both use the selected colours, and every other state uses the plain ones.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;

import com.zenbefen.android.utils.UiUtil;

/**
 * Button drawn as a rounded, stroked shape whose colours change when pressed or selected; its
 * label moves down slightly while pressed. The shape is rebuilt by each style setter.
 */
public class StyledOffsetButton extends AppCompatButton {

    private int strokeWidth;
    private int strokeColor;
    private int selectedStrokeColor;
    private int backgroundColor;
    private int selectedBackgroundColor;
    private float cornersRadius;

    /**
     * Pixel value of 1 dp from UiUtil.dpToPx, cast to int so any fraction is dropped; the label
     * moves by this much while pressed.
     */
    private int pressedOffset;

    public StyledOffsetButton(Context context) {
        super(context);
        init(context);
    }

    public StyledOffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledOffsetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        pressedOffset = (int) UiUtil.dpToPx(1f, context);
    }

    /**
     * A width of 0 draws no border.
     */
    public void setStroke(int width, int color, int selectedColor) {
        this.strokeWidth = width;
        this.strokeColor = color;
        this.selectedStrokeColor = selectedColor;
        updateBackground();
    }

    public void setCornersRadius(float radius) {
        this.cornersRadius = radius;
        updateBackground();
    }

    /**
     * The selected colour comes first and the normal colour second, so swapping the arguments
     * inverts the pressed look.
     */
    public void setBackgroundColors(int selectedColor, int color) {
        this.selectedBackgroundColor = selectedColor;
        this.backgroundColor = color;
        updateBackground();
    }

    /**
     * Each call builds a new drawable from the current stroke width and corner radius, so each
     * state gets its own instance.
     */
    private GradientDrawable createShape(int fillColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, borderColor);
        shape.setCornerRadius(cornersRadius);
        return shape;
    }

    private void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                createShape(selectedBackgroundColor, selectedStrokeColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                createShape(selectedBackgroundColor, selectedStrokeColor));
        // The wildcard state must come last because a state list picks the first match.
        stateListDrawable.addState(StateSet.WILD_CARD, createShape(backgroundColor, strokeColor));

        // View.setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(stateListDrawable);
        } else {
            setBackground(stateListDrawable);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every state change so onDraw adds or removes the pressed offset as soon as
        // the press begins or ends.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            // Saving and restoring the canvas keeps the translation to this one label draw.
            int count = canvas.save();
            canvas.translate(0, pressedOffset);
            super.onDraw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.onDraw(canvas);
        }
    }
}
