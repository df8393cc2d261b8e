/*
 * Draws a push or toggle button as a circle or rounded rectangle inside the padded area. The shape
 * is filled in its color when selected and outlined otherwise, and the text is drawn over it.
 * onMeasure sets the drawing rect and width cap and marks the size dirty, and onDraw then derives
 * the radius from them before painting. Touches pass through onTouchEvent into a gesture detector,
 * whose callbacks change selection via setSelectedAndNotify, which repaints and informs the
 * listener. updateText picks the label, and colors, texts and state survive recreation through
 * SavedState.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.utils.UiUtil;

/**
 * UI button implementation.
 */
public class ButtonStateView extends AppCompatTextView {

    /**
     * Both paints take the color from setColor: strokePaint outlines the unselected shape and
     * fillPaint fills the selected one.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Padded content box set in onMeasure; for style 1, onDraw shrinks its height to the button
     * band, and the touch tests in isNearCenter and isInsideRect read it.
     */
    private final RectF rect = new RectF();
    private GestureDetectorCompat gestureDetector;

    /**
     * 0 draws a circle and 1 a rounded rectangle; any other value draws no shape, and its touches
     * are tested against the rect.
     */
    private int style = 0;
    private int color;
    private int textSelectedColor;
    private int strokeWidth;

    private int cornerRadius;
    /**
     * Any value of 0 or more overrides cornerRadius in onDraw, so only a negative percent lets the
     * fixed radius apply.
     */
    private int cornerRadiusPercent;

    private int columns = 2;
    private float maxWidthValue = 0f;

    /**
     * True makes a momentary button that is selected only while pressed; false makes a toggle that
     * flips on each tap.
     */
    private boolean pushMode = true;
    /**
     * Set by every measure so that onDraw recomputes radius, and for style 1 the shrunken rect,
     * from the fresh size.
     */
    private boolean sizeDirty;
    private String offText;
    private String onText;
    private String valueText;
    /**
     * When true, the label always follows selection through onText and offText; when false, a
     * non-empty valueText wins.
     */
    private boolean state;

    private float radius;

    private OnSelectedChangedListener listener;

    public ButtonStateView(Context context) {
        super(context);
        init();
    }

    public ButtonStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = (int) UiUtil.dpToPx(1f, getContext());
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);

        // Goes to super because this class's own background setters ignore their calls; the shape
        // painted in onDraw replaces a background.
        super.setBackgroundColor(Color.TRANSPARENT);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            // Set once onShowPress has handled a touch, so the onSingleTapUp that still follows a
            // steady hold does not change selection a second time.
            private boolean pressed = false;

            @Override
            public boolean onDown(MotionEvent e) {
                pressed = false;

                // Returning false for a down outside the shape leaves the gesture unconsumed, so
                // the rest of it does not reach this view.
                return style == 0
                        ? isNearCenter(e.getX(), e.getY())
                        : isInsideRect(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Fires when a finger rests without moving. In push mode the parent is barred from
                // intercepting so it cannot steal the hold, and the selection is cleared later on
                // ACTION_UP or ACTION_CANCEL in onTouchEvent.
                pressed = true;
                if (pushMode) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setSelectedAndNotify(true);
                } else {
                    setSelectedAndNotify(!isSelected());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Handles quick taps that ended before onShowPress. In push mode the button is
                // selected and then cleared 50 ms later as a visible flash, reporting true and
                // then false to the listener.
                if (pushMode) {
                    if (!pressed) {
                        setSelectedAndNotify(true);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSelectedAndNotify(false);
                            }
                        }, 50);
                    }
                } else {
                    if (!pressed) {
                        setSelectedAndNotify(!isSelected());
                    }
                }
                return true;
            }
        });
        // With long press off, a long steady hold still ends in onSingleTapUp, where the pressed
        // flag stops it from acting.
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Every touch-driven selection change passes through here. It reports to the listener even
     * when the value equals the old one.
     */
    private void setSelectedAndNotify(boolean isSelected) {
        setSelected(isSelected);
        invalidate();

        if (listener != null) {
            listener.onSelectedChanged(isSelected);
        }
    }

    /**
     * Tests a square of half side radius around the rect center, not the circle itself, so the
     * corners of that square also count as hits.
     */
    private boolean isNearCenter(float x, float y) {
        return Math.abs(rect.centerY() - y) < radius && Math.abs(rect.centerX() - x) < radius;
    }

    /**
     * Example: with state false and valueText "42", the label stays 42 whatever the selection;
     * with an empty valueText it falls back to onText or offText.
     */
    private void updateText() {
        if (state) {
            //just state
            if (isSelected()) {
                setText(onText);
            } else {
                setText(offText);
            }
        } else {
            if (TextUtils.isEmpty(valueText)) {
                //Value is empty
                if (isSelected()) {
                    setText(onText);
                } else {
                    setText(offText);
                }
            } else {
                //have value
                setText(valueText);
            }
        }
    }

    private boolean isInsideRect(float x, float y) {
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Only a style change repaints; the new column count takes effect at the next measure, when
     * onMeasure recomputes maxWidthValue.
     */
    public void setStyleAndColumns(int style, int columns) {
        this.columns = columns;

        if (this.style != style) {
            this.style = style;

            invalidate();
        }
    }

    /**
     * Converts the style's stroke and corner radius from dp to pixels and stores the selected text
     * color that setSelected uses; the shape color itself comes only from setColor.
     */
    public void applyTheme(AppTheme appTheme, ButtonStyle style) {
        strokeWidth = (int) UiUtil.dpToPx(style.getStroke(), getContext());

        cornerRadius = (int) UiUtil.dpToPx(style.getCornerRadius(), getContext());
        cornerRadiusPercent = style.getCornerRadiusInPercent();

        strokePaint.setStrokeWidth(strokeWidth);

        textSelectedColor = appTheme.parseColor(style.getTextSelectedColor());
        ThemeManager.getInstance().applyTextStyle(this, appTheme, appTheme.getTextStyle(style.getTextStyle()));

        invalidate();
    }

    public void setTexts(String offText, String onText) {
        this.offText = offText;
        this.onText = onText;

        updateText();
    }

    public int getColor() {
        return color;
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return listener;
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();

        if (sizeDirty) {
            // Example: maxWidthValue 130, rect height 200 and stroke 3 px give 130/2 − 3 = 62;
            // taking off the stroke width keeps the centered outline inside the box.
            radius = Math.min(maxWidthValue, rect.height()) / 2 - strokeWidth;

            // Style 1 shrinks rect to a band 2 × radius high around its center and clears the
            // flag, because shrinking again on a later draw would compound; style 0 keeps the flag
            // and only recomputes radius.
            if (style == 1) {
                final float centerY = rect.centerY();

                rect.top = centerY - radius;
                rect.bottom = centerY + radius;

                sizeDirty = false;
            }
        }

        if (w > 0 && h > 0) {
            if (style == 0) {
                //draw circle
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius,
                        isSelected() ? fillPaint : strokePaint);
            } else if (style == 1) {
                int cornerRadius = this.cornerRadius;
                // The default percent of 0 passes this check, so before applyTheme the corners are
                // square; a height of 124 at 50 percent gives radius 62, a fully rounded end.
                if (this.cornerRadiusPercent >= 0) {
                    cornerRadius = (int) (rect.height() * this.cornerRadiusPercent / 100f);
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, isSelected() ? fillPaint : strokePaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Centers the label over the shape; this runs only for views inflated from layout XML.
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = getMeasuredWidth() - getPaddingRight();
        rect.bottom = getMeasuredHeight() - getPaddingBottom();

        sizeDirty = true;

        if (columns == 2) {
            maxWidthValue = rect.width();
        } else {
            // Integer arithmetic: a width of 300, 4 columns and 10 px padding per side give
            // 2*300/4 − 20 = 130. Fewer than 2 columns count as 2, which yields the padded width,
            // as in the branch above.
            maxWidthValue = 2 * getMeasuredWidth() / Math.max(columns, 2) - getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the cast fails for any other
        // Parcelable.
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        this.strokeWidth = savedState.strokeWidth;
        this.textSelectedColor = savedState.textSelectedColor;

        strokePaint.setStrokeWidth(this.strokeWidth);
        // setColor updates the paints only when the saved color differs from the current one.
        setColor(savedState.color);

        this.offText = savedState.offText;
        this.onText = savedState.onText;
        this.valueText = savedState.valueText;
        this.state = savedState.state;

        // setTexts, setValueText and setState each call updateText; the last call, made after
        // state is restored, decides the label.
        setTexts(offText, onText);
        setValueText(valueText);

        setState(this.state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);
        savedState.color = this.color;
        savedState.strokeWidth = this.strokeWidth;
        savedState.textSelectedColor = this.textSelectedColor;
        savedState.offText = this.offText;
        savedState.onText = this.onText;
        savedState.valueText = this.valueText;
        savedState.state = this.state;

        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Up and cancel are handled before the gesture detector sees them, so a held push
            // button is cleared and the parent may intercept again.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (pushMode) {
                    if (isSelected()) {
                        setSelectedAndNotify(false);
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            return gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * All background setters are no-ops, so callers cannot replace the transparent background
     * behind the painted shape.
     */
    @Override
    public void setBackground(Drawable background) {
        //stubbing
    }

    @Override
    public void setBackgroundColor(int color) {
        //stubbing
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        //stubbing
    }

    @Override
    public void setBackgroundResource(int resid) {
        //stubbing
    }

    /**
     * One color for stroke, fill and unselected text; an unchanged value skips the repaint.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            strokePaint.setColor(color);
            fillPaint.setColor(color);
            invalidate();
        }
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.listener = listener;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    /**
     * Selected buttons use textSelectedColor and the others the shape color; with state true the
     * label also switches between onText and offText.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? textSelectedColor : color);

        if (state) {
            setText(selected ? onText : offText);
        }
        invalidate();
    }

    public void setState(boolean state) {
        this.state = state;
        updateText();
    }

    public void setValueText(String value) {
        this.valueText = value;
        updateText();
    }

    public interface OnSelectedChangedListener {
        void onSelectedChanged(boolean selected);
    }

    /**
     * Parcel layout is three ints, three strings, then state as 1 or 0; the constructor must read
     * in the same order that writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {
        int color;
        int strokeWidth;
        int textSelectedColor;
        String offText;
        String onText;
        String valueText;
        boolean state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR
                = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return createFromParcel(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.strokeWidth = in.readInt();
            this.textSelectedColor = in.readInt();
            this.offText = in.readString();
            this.onText = in.readString();
            this.valueText = in.readString();
            this.state = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.color);
            out.writeInt(this.strokeWidth);
            out.writeInt(this.textSelectedColor);
            out.writeString(this.offText);
            out.writeString(this.onText);
            out.writeString(this.valueText);
            out.writeInt(this.state ? 1 : 0);
        }
    }
}
