package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.utils.UiUtil;

/**
 * Colour palette with a draggable handle. Hue runs from left to right; from top to bottom the
 * colour goes from white through the pure hue (at half height) to black. The listener hears
 * onColorChanging while the handle is dragged and onColorChanged when it is let go.
 */
public class RGBView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(RGBView view, int color);

        void onColorChanging(RGBView view, int color);
    }

    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF paletteRect = new RectF();
    private final float[] hsv = new float[3];

    private float handleRadius;
    /**
     * Handle position as fractions of the palette width and height.
     */
    private float handleX;
    private float handleY = 0.5f;
    private int color = Color.RED;

    private OnColorChangedListener onColorChangedListener;

    public RGBView(Context context) {
        super(context);
        init(context);
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RGBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        handleRadius = UiUtil.dpToPx(12f, context);

        handlePaint.setStyle(Paint.Style.FILL);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setColor(Color.WHITE);
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    public void setStrokeColor(int strokeColor) {
        handleStrokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        handleStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Moves the handle to the given colour without notifying the listener. A colour that is both
     * paler and darker than a pure hue keeps its hue and brightness.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        handleX = hsv[0] / 360f;
        // Pure colours (value 1) sit in the upper half at saturation/2, e.g. s=1 gives 0.5 and
        // white gives 0. Other colours sit at 1 - value/2, so v=0.5 gives 0.75 and saturation is
        // ignored. The stored colour stays the one passed in, even where it differs from the
        // palette at the handle.
        handleY = hsv[2] >= 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;
        invalidate();
    }

    private int colorAt(float x, float y) {
        // The hue wraps at 360, so the right edge gives the same red as the left one.
        hsv[0] = Math.min(x * 360f, 359.9f);
        // Upper half: saturation rises from 0 at the top to 1 at the middle. Lower half:
        // brightness falls from 1 to 0, e.g. y=0.75 gives s=1, v=0.5.
        if (y <= 0.5f) {
            hsv[1] = y * 2f;
            hsv[2] = 1f;
        } else {
            hsv[1] = 1f;
            hsv[2] = 2f - y * 2f;
        }
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The palette is inset by the handle radius so the handle stays inside the view.
        paletteRect.set(getPaddingLeft() + handleRadius, getPaddingTop() + handleRadius,
                w - getPaddingRight() - handleRadius, h - getPaddingBottom() - handleRadius);

        huePaint.setShader(new LinearGradient(paletteRect.left, 0, paletteRect.right, 0,
                HUE_COLORS, null, Shader.TileMode.CLAMP));
        // White fades out over the upper half and black fades in over the lower half.
        shadePaint.setShader(new LinearGradient(0, paletteRect.top, 0, paletteRect.bottom,
                new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK},
                new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the rect is empty or inverted, so there is nothing to draw.
        if (paletteRect.width() <= 0 || paletteRect.height() <= 0) {
            return;
        }
        canvas.drawRect(paletteRect, huePaint);
        canvas.drawRect(paletteRect, shadePaint);

        float cx = paletteRect.left + handleX * paletteRect.width();
        float cy = paletteRect.top + handleY * paletteRect.height();
        handlePaint.setColor(color);
        canvas.drawCircle(cx, cy, handleRadius, handlePaint);
        if (handleStrokePaint.getStrokeWidth() > 0) {
            // The stroke is centred on its path, so it is inset by half its width to keep the
            // handle within handleRadius.
            canvas.drawCircle(cx, cy, handleRadius - handleStrokePaint.getStrokeWidth() / 2f, handleStrokePaint);
        }
    }

    private void moveHandle(float x, float y) {
        // A zero width or height would divide by zero below.
        if (paletteRect.width() <= 0 || paletteRect.height() <= 0) {
            return;
        }
        // Clamping pins the handle to the palette edge when the finger drags beyond it.
        handleX = Math.max(0f, Math.min(1f, (x - paletteRect.left) / paletteRect.width()));
        handleY = Math.max(0f, Math.min(1f, (y - paletteRect.top) / paletteRect.height()));
        color = colorAt(handleX, handleY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no later events of this gesture arrive here.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag belongs to the palette, so the dashboard must not scroll meanwhile.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveHandle(event.getX(), event.getY());
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanging(this, color);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX(), event.getY());
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanging(this, color);
                }
                return true;
            case MotionEvent.ACTION_UP:
                moveHandle(event.getX(), event.getY());
                // fall through: the gesture ends with the colour where the handle stopped
            case MotionEvent.ACTION_CANCEL:
                // CANCEL does not move the handle. It reports the colour of the last position
                // reached.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(this, color);
                }
                return true;
        }
        // Actions not handled above, such as extra pointers, get the default handling.
        return super.onTouchEvent(event);
    }
}
