/*
 * A round on-screen joystick: a base disc with a handle that one finger drags around the view's
 * centre. onTouchEvent claims a single pointer only when the touch lands on the handle. handleMove
 * then turns each move into a handle offset in pixels. dispatchMove clamps that offset to the
 * movement circle, scales it to integer pan/tilt values within the configured ranges and reports
 * it to the listener. When the pointer is released, returnToCenter animates the handle back
 * through the same dispatch path. handleX/handleY are shared by the touch code, the animator,
 * moveHandleTo and onDraw. onLayout must run before the view draws, because geometry such as
 * handleRadius comes from it.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.utils.OrientationListener;
import com.zenbefen.android.utils.UiUtil;

public class JoystickView extends View {

    private static final int gradientCenterColor = Color.parseColor("#4dffffff"); // 30% white
    private static final int gradientEdgeColor = Color.parseColor("#4d818181"); // 30% gray

    private int size;
    private int centerX;
    private int centerY;
    private int baseRadius;
    private int baseStrokeRadius;
    private int handleRadius;
    private int defaultHandleRadius;
    private int movementRadius;
    /**
     * The id of the finger currently dragging the handle, or -1 when none is. Only one pointer is
     * tracked at a time, even in multi-touch gestures.
     */
    private int pointerId = -1;

    private int padding;

    /**
     * The last computed integer pan and tilt values sent to the listener. They are kept within
     * ±|movementRangeX| and ±|movementRangeY|.
     */
    private int offsetX;
    private int offsetY;

    /**
     * The distance from the handle centre to the point where the finger first touched. Subtracting
     * it stops the handle from jumping to put its centre under the finger.
     */
    private float touchOffsetX = 0f;
    private float touchOffsetY = 0f;

    private float movementRangeX;
    private float movementRangeY;
    private float moveResolution;

    private boolean autoReturnToCenter;
    private boolean yAxisInverted;
    private boolean xAxisInverted;

    /**
     * Handle offset from the view centre in pixels, before any screen rotation. (0, 0) is the rest
     * position.
     */
    private float handleX;
    private float handleY;
    private int handleColor = Color.WHITE;

    /**
     * The handle position at the last onMoved call, used to throttle non-forced notifications.
     */
    private float lastNotifiedX;
    private float lastNotifiedY;

    /**
     * 0 lets both axes move. 2 freezes handleX and 1 freezes handleY during drags; each value also
     * selects its own background drawable in setOrientation.
     */
    private int orientation = 0;

    private OrientationListener.Orientation screenOrientation = OrientationListener.Orientation.UNKNOWN;

    private JoystickMoveListener moveListener;
    private Drawable backgroundDrawable;
    private Drawable handleDrawable;
    private JoystickStyle style;

    private Paint backgroundPaint;
    private Paint backgroundStrokePaint;
    private Paint handlePaint;
    private Paint handleStrokePaint;
    private Paint highlightPaint;

    private Bitmap innerGradientBitmap;
    private Bitmap shadowGradientBitmap;
    private Paint defaultHandlePaint;


    public JoystickView(Context context) {
        super(context);
        initView();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private int measureSize(int measureSpec) {
        // Without a size constraint the view asks for 200 px. Both EXACTLY and AT_MOST modes take
        // the full size they are offered.
        int result = 200;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.UNSPECIFIED)
            result = specSize;

        return result;
    }

    /**
     * The clamp and the offset computation run on every call, even when no listener is set, so
     * offsetX/offsetY stay current. force skips the resolution check; the return animation uses it
     * so that every frame is reported.
     */
    private void dispatchMove(boolean force) {
        clampToRange();
        computeOffsets();

        if (moveListener != null) {

            if (force) {
                lastNotifiedX = handleX;
                lastNotifiedY = handleY;

                moveListener.onMoved(this, offsetX, offsetY);
            } else {
                // With a resolution of 0.5 px, moving from 10.0 to 10.3 sends nothing, while
                // moving to 10.6 sends an update and makes 10.6 the new reference.
                boolean xMoved = (Math.abs(handleX - lastNotifiedX) >= this.moveResolution);
                boolean yMoved = (Math.abs(handleY - lastNotifiedY) >= this.moveResolution);
                if (xMoved || yMoved) {

                    lastNotifiedX = handleX;
                    lastNotifiedY = handleY;

                    moveListener.onMoved(this, offsetX, offsetY);
                }
            }
        }
    }

    private boolean handleMove(MotionEvent event) {
        if (pointerId != -1) {
            int pointerIndex = event.findPointerIndex(pointerId);
            float x = event.getX(pointerIndex);

            if (orientation != 2) {
                // handleX is rebuilt from the raw touch on every move, so clampToRange can
                // subtract the touch offset each time without the offset building up.
                this.handleX = x - this.centerX;
            }

            float y = event.getY(pointerIndex);

            if (orientation != 1) {
                this.handleY = y - this.centerY;
            }

            dispatchMove(false);
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    private void initView() {
        // Focusable so the view can take key focus.
        setFocusable(true);

        Context context = getContext();

        padding = (int) UiUtil.dpToPx(12, context);

        backgroundDrawable = ContextCompat.getDrawable(context, AppResources.DrawableIds.wdgt_joystick_bg);
        handleDrawable = ContextCompat.getDrawable(context, AppResources.DrawableIds.wdgt_joystick_handler);

        defaultHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultHandlePaint.setColor(Color.WHITE);
        defaultHandlePaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        backgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundStrokePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);

        // Defaults: pan reported in -10..10 and a 0.5 px resolution. movementRangeY starts at the
        // float default of 0, so tilt stays 0 until setMovementRangeY gives it a range.
        setMovementRangeX(10);
        setMoveResolution(0.5f);
        setYAxisInverted(true);
        setXAxisInverted(false);
        setAutoReturnToCenter(true);
    }


    private void clampToRange() {
        if (orientation != 2) {
            this.handleX -= this.touchOffsetX;
        }
        if (orientation != 1) {
            this.handleY -= this.touchOffsetY;
        }
        // A locked axis keeps its value between moves, so the touch offset is not applied to it;
        // the offset is zeroed only when returning to centre or resetting.
        double magnitude = Math.sqrt(this.handleX * this.handleX + this.handleY * this.handleY);

        // The offset is scaled back onto the movement circle and truncated to whole pixels. With
        // movementRadius 25, (30, 40) has magnitude 50 and becomes (15, 20).
        if (magnitude > this.movementRadius) {
            this.handleX = (int) (this.handleX / magnitude * this.movementRadius);
            this.handleY = (int) (this.handleY / magnitude * this.movementRadius);
        }
    }

    private void computeOffsets() {
        // Converts the pixel offset to a range value. With movementRadius 45 and range 10, handleX
        // 18 gives 18/45*10 = 4 and handleX 45 gives 10.
        int panDis = Math.round(this.handleX / (this.movementRadius) * this.movementRangeX);
        int tiltDis = Math.round(this.handleY / (this.movementRadius) * this.movementRangeY);

        // Screen y grows downward, so by default a handle below centre gives positive tilt.
        // Turning yAxisInverted off flips that sign.
        if (!this.yAxisInverted) {
            tiltDis *= -1;
        }

        if (this.xAxisInverted) {
            panDis *= -1;
        }

        this.offsetX = panDis;
        this.offsetY = tiltDis;

        if (movementRangeX >= 0f) {
            if (this.offsetX < -this.movementRangeX) {
                this.offsetX = (int) -this.movementRangeX;
            }

            if (this.offsetX > this.movementRangeX) {
                this.offsetX = (int) this.movementRangeX;
            }
        } else {
            // With a negative range r the bounds are swapped, so the clamp still works. For r =
            // -10, values above 10 become 10 and values below -10 become -10.
            if (this.offsetX > -this.movementRangeX) {
                this.offsetX = (int) -this.movementRangeX;
            }

            if (this.offsetX < this.movementRangeX) {
                this.offsetX = (int) this.movementRangeX;
            }
        }

        if (movementRangeY >= 0f) {
            if (this.offsetY < -this.movementRangeY) {
                this.offsetY = (int) -this.movementRangeY;
            }

            if (this.offsetY > this.movementRangeY) {
                this.offsetY = (int) this.movementRangeY;
            }
        } else {
            if (this.offsetY > -this.movementRangeY) {
                this.offsetY = (int) -this.movementRangeY;
            }

            if (this.offsetY < this.movementRangeY) {
                this.offsetY = (int) this.movementRangeY;
            }
        }
    }

    private void returnToCenter() {
        if (this.autoReturnToCenter) {
            // The touch offsets are zeroed before the animators start. Each animation frame goes
            // through clampToRange, which would otherwise shift the animated value by the old
            // offset.
            this.touchOffsetY = 0f;
            this.touchOffsetX = 0f;

            ValueAnimator handleXAnimation = ValueAnimator.ofFloat(handleX, 0f);
            handleXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    handleX = (Float) animation.getAnimatedValue();
                    // Each axis animator reports on its own, so a frame can cause two onMoved
                    // calls, one per axis update.
                    dispatchMove(true);
                    invalidate();
                }
            });

            ValueAnimator handleYAnimation = ValueAnimator.ofFloat(handleY, 0f);
            handleYAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    handleY = (Float) animation.getAnimatedValue();
                    dispatchMove(true);
                    invalidate();
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(handleXAnimation, handleYAnimation);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (moveListener != null) {
                        moveListener.onReturnedToCenter(JoystickView.this);
                    }
                }
            });

            // The two animators run together for 200 ms and slow down toward the centre.
            // onReturnedToCenter fires only when they finish.
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();

            // onReleased is called right after the animation starts, before it ends. When
            // autoReturnToCenter is off, neither onReleased nor onReturnedToCenter is called and
            // the handle stays where it was left.
            if (moveListener != null)
                this.moveListener.onReleased(this);
        }
    }

    /**
     * Builds a square bitmap twice the handle radius wide, holding a circle shaded from
     * translucent white at the centre to translucent gray at the rim. onDraw calls it only after
     * handleRadius is non-zero, so the bitmap always has a positive size there.
     */
    private Bitmap getInnerGradient() {
        int diameter = handleRadius * 2;

        Paint outerPaint = new Paint();
        if (handleRadius > 0) {
            RadialGradient shader = new RadialGradient(handleRadius, handleRadius, handleRadius, gradientCenterColor, gradientEdgeColor, Shader.TileMode.CLAMP);
            outerPaint.setDither(true);
            outerPaint.setShader(shader);
        }

        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(handleRadius, handleRadius, handleRadius, outerPaint);

        return bitmap;
    }

    /**
     * Same layout as the inner gradient, but the circle fades from black to transparent. onDraw
     * uses it as a soft shadow under the handle.
     */
    private Bitmap getShadowGradient() {
        int diameter = handleRadius * 2;

        Paint outerPaint = new Paint();
        if (handleRadius > 0) {
            RadialGradient shader = new RadialGradient(handleRadius, handleRadius, handleRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            outerPaint.setDither(true);
            outerPaint.setShader(shader);
        }

        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(handleRadius, handleRadius, handleRadius, outerPaint);

        return bitmap;
    }

    /**
     * This puts the handle back at the centre immediately, without animation and without notifying
     * the listener.
     */
    public void reset() {
        this.handleX = 0f;
        this.handleY = 0f;
        this.touchOffsetY = 0f;
        this.touchOffsetX = 0f;

        invalidate();
    }

    /**
     * Sets the handle from pan/tilt values, reversing the scaling in computeOffsets and the turn
     * for each screen orientation. In the default case, with movementRadius 45 and range 10, x = 5
     * gives round(22.5) = 23 px and y is negated. The result is neither clamped nor reported to
     * the listener.
     */
    public void moveHandleTo(int x, int y) {
        switch (screenOrientation) {
            case LANDSCAPE:
                this.handleX = Math.round(movementRadius * y / movementRangeX);
                this.handleY = Math.round(movementRadius * x / movementRangeY);
                break;
            case REVERSED_LANDSCAPE:
                this.handleX = Math.round(-y * movementRadius / movementRangeX);
                this.handleY = Math.round(-x * movementRadius / movementRangeY);
                break;
            case REVERSED_PORTRAIT:
                this.handleX = Math.round(-x * movementRadius / movementRangeX);
                this.handleY = Math.round(movementRadius * y / movementRangeY);
                break;
            default:
                this.handleX = Math.round(movementRadius * x / movementRangeX);
                this.handleY = Math.round(-y * movementRadius / movementRangeY);
                break;
        }

        invalidate();
    }

    public void applyStyle(AppTheme theme, JoystickStyle style) {
        this.style = style;

        Context context = getContext();
        // A null style switches drawing back to the bitmap drawables. A non-null style draws the
        // base and handle with paints instead.
        if (style == null) {
            backgroundDrawable = ContextCompat.getDrawable(context, AppResources.DrawableIds.wdgt_joystick_bg);
            handleDrawable = ContextCompat.getDrawable(context, AppResources.DrawableIds.wdgt_joystick_handler);
        } else {
            backgroundPaint.setColor(theme.parseColor(style.getBackgroundColor()));
            // setAlpha must follow setColor, because setColor also replaces the alpha. An alpha
            // fraction of 0.5 becomes 127.
            backgroundPaint.setAlpha((int) (255 * style.getBackgroundAlpha()));

            backgroundStrokePaint.setColor(theme.parseColor(style.getBackgroundStrokeColor()));
            backgroundStrokePaint.setStrokeWidth((int) UiUtil.dpToPx(style.getBackgroundStrokeWidth(), context));
            backgroundStrokePaint.setAlpha((int) (255 * style.getBackgroundStrokeAlpha()));

            handleStrokePaint.setColor(theme.parseColor(style.getHandleStrokeColor()));
            handleStrokePaint.setStrokeWidth((int) UiUtil.dpToPx(style.getHandleStrokeWidth(), context));
        }

        invalidate();
    }

    public int getHandleColor() {
        return this.handleColor;

    }

    public float getMovementRangeX() {
        return this.movementRangeX;
    }

    public float getMovementRangeY() {
        return this.movementRangeY;
    }

    public JoystickMoveListener getOnJoystickMoveListener() {
        return moveListener;
    }

    public OrientationListener.Orientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // handleRadius stays 0 until the first layout, so nothing is drawn before the geometry
        // exists.
        if (this.handleRadius == 0) {
            return;
        }

        canvas.save();

        float tx = 0f;
        float ty = 0f;

        //need to draw different position, because of rotation
        int rotation = 0;
        // The handle point is pre-rotated by the inverse of the canvas turn. In LANDSCAPE,
        // (handleY, -handleX) rotated 90° about the centre lands back at (handleX, handleY). The
        // handle therefore shows where the finger is, while the base artwork appears turned.
        switch (screenOrientation) {
            case LANDSCAPE:
                rotation = 90;

                tx = this.centerX + this.handleY;
                ty = -this.handleX + this.centerY;
                break;
            case REVERSED_LANDSCAPE:
                rotation = 270;

                tx = this.centerX - this.handleY;
                ty = this.handleX + this.centerY;
                break;
            case REVERSED_PORTRAIT:
                rotation = 180;

                tx = this.centerX - this.handleX;
                ty = -this.handleY + this.centerY;
                break;
            default:
                tx = this.centerX + this.handleX;
                ty = this.handleY + this.centerY;
                break;
        }

        if (rotation > 0) {
            canvas.rotate(rotation, this.centerX, this.centerY);
        }

        if (style == null) {
            backgroundDrawable.setBounds(centerX - baseRadius, centerY - baseRadius, centerX + baseRadius, centerY + baseRadius);
            backgroundDrawable.draw(canvas);

            // In drawable mode the handle drawable fills a square of handleRadius around the
            // point, and a small dot in the handle colour is drawn at its centre.
            handleDrawable.setBounds((int) tx - this.handleRadius, (int) ty - this.handleRadius, (int) tx + this.handleRadius, (int) ty + this.handleRadius);
            handleDrawable.draw(canvas);

            canvas.drawCircle(tx, ty, this.defaultHandleRadius, defaultHandlePaint);
        } else {
            canvas.drawCircle(this.centerX, this.centerY, this.baseRadius, backgroundPaint);
            canvas.drawCircle(this.centerX, this.centerY, this.baseStrokeRadius, backgroundStrokePaint);

            if (shadowGradientBitmap == null) {
                shadowGradientBitmap = getShadowGradient();
            }

            // The shadow bitmap is shifted down by a quarter of the radius. With radius 90 its top
            // sits 67 px above the handle centre, which puts the shadow's centre 23 px lower than
            // the handle's.
            canvas.drawBitmap(shadowGradientBitmap, tx - this.handleRadius, ty - this.handleRadius * 3 / 4, handlePaint);

            canvas.drawCircle(tx, ty, this.handleRadius, handlePaint);

            if (innerGradientBitmap == null) {
                innerGradientBitmap = getInnerGradient();
            }
            canvas.drawBitmap(innerGradientBitmap, tx - this.handleRadius, ty - this.handleRadius, handlePaint);
            canvas.drawCircle(tx, ty, this.handleRadius, this.handleStrokePaint);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        this.centerX = getMeasuredWidth() / 2;
        this.centerY = getMeasuredHeight() / 2;
        // Example: a 300×300 view with 36 px padding gives centre 150, baseRadius 114,
        // handleRadius 90, defaultHandleRadius 8 and movementRadius 150 - 105 = 45.
        this.baseRadius = this.size / 2 - padding;
        // The stroke circle is pulled in by half the stroke width so the outline stays inside the
        // base radius. The stroke width is read at layout time, so a later applyStyle change takes
        // effect on the next layout.
        this.baseStrokeRadius = (int) (baseRadius - this.backgroundStrokePaint.getStrokeWidth() / 2f);

        int handleRadius = Math.round(this.size * 0.3f);
        // The cached gradient bitmaps match the old radius. They are freed and set to null here,
        // and onDraw rebuilds them lazily.
        if (handleRadius != this.handleRadius) {
            if (innerGradientBitmap != null) {
                innerGradientBitmap.recycle();
            }
            innerGradientBitmap = null;

            if (shadowGradientBitmap != null) {
                shadowGradientBitmap.recycle();
            }
            shadowGradientBitmap = null;
        }

        this.handleRadius = handleRadius;
        this.defaultHandleRadius = Math.round(this.size * 0.025f);
        // The handle's travel radius leaves room for 7/6 of the handle radius inside the smaller
        // half-dimension, so the handle stays within the view.
        this.movementRadius = Math.min(this.centerX, this.centerY) - this.handleRadius * 7 / 6;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chosenWidth = measureSize(widthMeasureSpec);
        int chosenHeight = measureSize(heightMeasureSpec);

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        boolean result = false;

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (pointerId == -1) {
                    // Gets the index of the finger that just went down from the packed action
                    // value.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    if (pointerIndex >= ev.getPointerCount())
                        break;

                    int pointerId = ev.getPointerId(pointerIndex);
                    int x = (int) ev.getX(pointerIndex);
                    int y = (int) ev.getY(pointerIndex);

                    float offsetX = x - centerX - handleX;
                    float offsetY = y - centerY - handleY;

                    // The touch is accepted only inside a square of handleRadius around the
                    // handle's current position. A touch elsewhere on the base does not grab it.
                    if (Math.abs(offsetX) > this.handleRadius || Math.abs(offsetY) > this.handleRadius) {
                        setPointerId(-1);
                        break;
                    }

                    // Only the x bound is checked against the view width, not y.
                    if (x >= 0 && x < getMeasuredWidth()) {
                        this.touchOffsetX = offsetX;
                        this.touchOffsetY = offsetY;

                        setPointerId(pointerId);
                        // Stops parent views from intercepting the drag while this view owns the
                        // pointer. Every up, cancel or outside event releases that hold.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        result = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (pointerId == -1) {
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    float offsetX = x - centerX - handleX;
                    float offsetY = y - centerY - handleY;

                    if (Math.abs(offsetX) > this.handleRadius || Math.abs(offsetY) > this.handleRadius) {
                        setPointerId(-1);
                        break;
                    }

                    if (x >= 0 && x < getMeasuredWidth()) {
                        this.touchOffsetX = offsetX;
                        this.touchOffsetY = offsetY;

                        setPointerId(ev.getPointerId(0));
                        getParent().requestDisallowInterceptTouchEvent(true);
                        result = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);

                if (pointerId != -1) {
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    if (pointerIndex >= ev.getPointerCount())
                        break;

                    int id = ev.getPointerId(pointerIndex);

                    // Lifting some other finger leaves the drag active. Only the tracked pointer's
                    // release starts the return to centre.
                    if (id == pointerId) {
                        returnToCenter();
                        setPointerId(-1);
                        result = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                getParent().requestDisallowInterceptTouchEvent(false);

                // Any up, cancel or outside event ends a drag that is in progress. result stays
                // false here, unlike the pointer-up path.
                if (pointerId != -1) {
                    returnToCenter();
                    setPointerId(-1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                result = handleMove(ev);
                break;
            default:
                break;
        }

        return result;
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        // The handle colour is applied to both the styled and the drawable drawing modes.
        this.handlePaint.setColor(handleColor);
        defaultHandlePaint.setColor(handleColor);

        invalidate();
    }

    public void setMoveResolution(float moveResolution) {
        this.moveResolution = moveResolution;
    }

    public void setMovementRangeX(float value) {
        this.movementRangeX = value;
    }

    public void setMovementRangeY(float value) {
        this.movementRangeY = value;
    }

    public void setOnJoystickMovedListener(JoystickMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOrientation(int orientation) {
        // The background drawable is reloaded only when the value changes. Values other than 1 and
        // 2 use the standard base.
        if (this.orientation != orientation) {
            int resourceId = AppResources.DrawableIds.wdgt_joystick_bg;
            if (orientation == 2) {
                resourceId = AppResources.DrawableIds.wdgt_joystick_vert_bg;
            } else if (orientation == 1) {
                resourceId = AppResources.DrawableIds.wdgt_joystick_hor_bg;
            }

            backgroundDrawable = ContextCompat.getDrawable(getContext(), resourceId);
        }

        this.orientation = orientation;
    }

    public void setPointerId(int id) {
        this.pointerId = id;
    }

    public void setScreenOrientation(OrientationListener.Orientation screenOrientation) {
        // A redraw is requested so the rotation and the handle mapping in onDraw take effect at
        // once.
        this.screenOrientation = screenOrientation;
        invalidate();
    }

    public void setXAxisInverted(boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }
}
