/*
 * Draws the slider's handle image and gives it a shadow. On Lollipop and later the shadow comes
 * from view elevation, and the thumb drawable becomes the background. On older platforms setShadow
 * renders the current image into an offscreen bitmap, blurs it through BitmapUtil.ShadowMaker and
 * installs the result as the background. Shadow color and radius are kept in fields so
 * onSizeChanged can rebuild the blurred bitmap at the new size, and the blur helper is released
 * when the view leaves its window.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.zenbefen.android.utils.BitmapUtil;

public class HandleView extends AppCompatImageView {

    /**
     * Decided once per process; every branch below uses it to choose between an elevation shadow
     * and a bitmap shadow.
     */
    private final static boolean useElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Created lazily on the first bitmap shadow and released in onDetachedFromWindow.
     */
    private BitmapUtil.ShadowMaker blurHelper;

    public HandleView(Context context) {
        super(context);
    }

    /**
     * Remembered so onSizeChanged can call setShadow again with the same arguments.
     */
    private int shadowColor;
    private float shadowRadius;

    private Paint createShadowPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Switches this view to software rendering before the paint is used.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // SRC_IN keeps the icon's alpha shape but replaces its pixels with shadowColor, so the
        // drawn result is a solid silhouette in the shadow color.
        paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));

        return paint;
    }

    public void setShadow(int shadowColor, float shadowRadius) {
        if (useElevation) {
            // A negative radius becomes zero elevation.
            setElevation(Math.max(shadowRadius, 0));
        } else {
            // A zero or negative radius returns early, leaving the current background and the
            // stored color and radius unchanged.
            if (shadowRadius <= 0) {
                return;
            }

            if (blurHelper == null) {
                blurHelper = new BitmapUtil.ShadowMaker(getContext());
            }

            this.shadowColor = shadowColor;
            this.shadowRadius = shadowRadius;
            Paint paint = createShadowPaint();
            Drawable iconDrawable = getDrawable();
            if (iconDrawable != null) {
                // The icon is shrunk by the radius on each side so the blur fits inside the view;
                // e.g. a 40 px view with radius 5 gives a 30 px icon drawn from 5 to 35.
                int targetWidth = (int) (getWidth() - 2 * shadowRadius);
                int targetHeight = (int) (getHeight() - 2 * shadowRadius);

                Bitmap bitmap = BitmapUtil.drawableToBitmap(iconDrawable, targetWidth, targetHeight);
                if (bitmap != null) {
                    // The target is the full view size, and the silhouette sits inset by the
                    // radius on every edge.
                    Bitmap shadowTarget = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas dstCanvas = new Canvas(shadowTarget);
                    dstCanvas.drawBitmap(bitmap,
                            new Rect(0, 0, targetWidth, targetHeight),
                            new RectF(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius),
                            paint
                    );

                    Bitmap shadowBitmap = blurHelper.makeShadow(shadowTarget, shadowRadius, shadowColor);
                    BitmapDrawable shadowDrawable = new BitmapDrawable(getResources(), shadowBitmap);

                    // setBackground exists only from Jelly Bean on, so older platforms use the
                    // older setter.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        setBackgroundDrawable(shadowDrawable);
                    } else {
                        setBackground(shadowDrawable);
                    }
                }
            }
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurHelper != null) {
            blurHelper.release();
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Elevation shadows follow the new size by themselves; only the bitmap shadow depends on
        // width and height and must be rebuilt.
        if (!useElevation) {
            //re-calculating shadow every time size changes.
            setShadow(shadowColor, shadowRadius);
        }
    }

    /**
     * With elevation the drawable becomes the background, so the elevation shadow follows its
     * outline; otherwise it is the image that setShadow turns into a silhouette.
     */
    public void setThumbDrawable(Drawable drawable) {
        if (useElevation) {
            setBackground(drawable);
        } else {
            setImageDrawable(drawable);
        }
    }
}
