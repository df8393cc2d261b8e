/*
 * Shows a snapshot of one dashboard widget inside a single ImageView, with a drop shadow and a
 * translucent coloured overlay that depends on the current mode. applyTheme reads the shadow and
 * overlay colours and the shadow size. On API 21+ it also gives the image a rounded background and
 * an elevation shadow. bindWidget then captures the widget's bitmap, or falls back to a themed
 * background, and on older APIs builds a blurred shadow bitmap behind it. setMode drops the
 * overlay mask, and dispatchDraw rebuilds it lazily in the mode's colour and paints it over the
 * children. The snapshot, shadow and mask bitmaps are recycled when the view is hidden or
 * detached, and bindWidget and buildMask use the colours and radius that applyTheme stores.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

class RoundedWidgetLayout extends RelativeLayout {

    /**
     * The only child; it holds the snapshot, and its background carries the rounded shape or the
     * blurred shadow.
     */
    private ImageView image;
    private float cornerRadius = 0;
    /**
     * 0 means no overlay; buildMask paints mode 2 in duplicateColor and every other non-zero mode
     * in deleteColor.
     */
    private int mode;

    /**
     * Built lazily in dispatchDraw and discarded on every mode change or new binding, so the next
     * draw rebuilds it with the current colour and size.
     */
    private Bitmap maskBitmap;
    private Bitmap blurredBitmap;

    private Bitmap widgetBitmap;
    private int shadowColor;
    private int shadowRadius;
    private BitmapUtil.ShadowMaker blurHelper;
    private int deleteColor;
    private int duplicateColor;

    public RoundedWidgetLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.image = new ImageView(context);
        // CENTER draws the bitmap at its captured size with no scaling.
        this.image.setScaleType(ImageView.ScaleType.CENTER);

        // Clipping is turned off so the image's shadow, which reaches past the image's bounds, is
        // not cut off by this layout.
        setClipChildren(false);
        setClipToPadding(false);

        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected void buildMask() {
        // Below API 21 the inset equals shadowRadius, so the rounded rect covers only the snapshot
        // area inside the shadow padding. For example, a 200x120 view with a 10 px radius gives
        // the rect (10,10)-(190,110).
        int inset = getInset();

        int height = getHeight();
        int width = getWidth();

        // If the view is too small to fit a rect, no mask is made and dispatchDraw tries again on
        // the next frame.
        if (width <= inset * 2 || height <= inset * 2) {
            return;
        }

        this.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas offScreenCanvas = new Canvas(maskBitmap);
        RectF maskRect = new RectF(inset, inset, width - inset, height - inset);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mode == 2 ? duplicateColor : deleteColor);
        // Alpha 100 of 255 replaces the theme colour's own alpha, so the overlay is always about
        // 39% opaque.
        paint.setAlpha(100);

        offScreenCanvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, paint);
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // Pre-21 the color filter tints the blurred-shadow background instead of tinting an
            // overlay. It is skipped when no background is set.
            Drawable background = image.getBackground();
            if (Build.VERSION.SDK_INT < 21 && background != null) {
                // modes 1 and 3 use the delete color, mode 2 the duplicate color
                if (mode == 1 || mode == 3) {
                    background.setColorFilter(deleteColor, PorterDuff.Mode.SRC_IN);
                } else if (mode == 2) {
                    background.setColorFilter(duplicateColor, PorterDuff.Mode.SRC_IN);
                } else {
                    background.setColorFilter(null);
                }
            }
            // Recycling the mask and invalidating makes the next dispatchDraw rebuild it in the
            // new mode's colour.
            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            invalidate();
        }
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        ProjectStyle projectStyle = appTheme.projectStyle;

        shadowColor = appTheme.parseColor(projectStyle.getWidgetDragShadowColor(), projectStyle.getWidgetDragShadowAlpha());
        // Used as the padding and mask inset below API 21, and as half of the elevation on 21+.
        shadowRadius = (int) UiUtil.dpToPx(projectStyle.getWidgetDragShadowRadius(), context);

        deleteColor = appTheme.parseColor(projectStyle.getHeaderDeleteWidgetBackgroundColor());
        duplicateColor = appTheme.parseColor(projectStyle.getHeaderDuplicateWidgetBackgroundColor());

        // cornerRadius is set only here, so below API 21 it stays 0 and the overlay mask has
        // square corners.
        if (Build.VERSION.SDK_INT >= 21) {
            cornerRadius = UiUtil.dpToPx(appTheme.widget.getCornerRadius(), context);
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(appTheme.getWidgetBackgroundColor());
            gradient.setCornerRadius(cornerRadius);

            this.image.setBackground(gradient);
            // The outline follows the gradient's rounded corners, so the elevation shadow is
            // rounded too.
            this.image.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            this.image.setElevation(shadowRadius * 2);
        }
    }

    public void bindWidget(DashboardLayout dashboard, View widgetView, Widget widget) {
        BaseWidgetAdapter handledAdapter = dashboard.getHandler(widget.getType());
        // The snapshot is taken while the widget type's adapter is detached from the view, and the
        // adapter is attached again right after.
        handledAdapter.onDetach(widgetView);
        widgetBitmap = dashboard.captureWidgetBitmap(widgetView, widget);
        handledAdapter.onAttach(widgetView);

        if (widgetBitmap == null) {
            // mutate gives this drawable its own state, so styling and resizing it does not touch
            // other drawables from the same resource. Its size is the widget's span in cells: for
            // example, a cell width of 90 px and a widget width of 2 give 180 px.
            LayerDrawable drawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(dashboard.getContext(),
                    AppResources.DrawableIds.vector_widget_bg).mutate();

            AppTheme appTheme = dashboard.getAppTheme();
            UiUtil.styleWidgetBackground(drawable, dashboard.getContext(), appTheme, appTheme.widget, false);
            drawable.setBounds(0, 0, dashboard.getWidgetsLayout().getCellWidth() * widget.getWidth(),
                    dashboard.getWidgetsLayout().getCellHeight() * widget.getHeight());
            image.setImageDrawable(drawable);
        } else {
            image.setImageBitmap(widgetBitmap);
        }

        // Below API 21 the shadow is a blurred copy of the snapshot set as the background, and
        // equal padding keeps the snapshot centred inside that margin.
        if (Build.VERSION.SDK_INT < 21 && widgetBitmap != null) {
            if (blurHelper == null) {
                blurHelper = new BitmapUtil.ShadowMaker(getContext());
            }
            blurredBitmap = blurHelper.makeShadowAndOffset(widgetBitmap, shadowRadius, shadowColor);

            image.setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);

            BitmapDrawable drawable = new BitmapDrawable(widgetView.getResources(), blurredBitmap);
            // setBackground exists only from API 16, so older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT < 16) {
                //noinspection deprecation
                image.setBackgroundDrawable(drawable);
            } else {
                image.setBackground(drawable);
            }
        }

        // A new binding starts with no overlay; no invalidate is issued here, so the old mask
        // simply disappears on the next draw.
        this.mode = 0;

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    public int getInset() {
        return Build.VERSION.SDK_INT >= 21 ? 0 : shadowRadius;
    }

    public void recycleBitmaps() {
        // The image is cleared before recycling, so the ImageView never draws a bitmap that has
        // already been recycled; the background is cleared first for the same reason.
        image.setImageBitmap(null);

        if (blurredBitmap != null) {
            //noinspection deprecation
            image.setBackgroundDrawable(null);
            blurredBitmap.recycle();
            blurredBitmap = null;
        }

        if (widgetBitmap != null) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    public Drawable getImageBackground() {
        return image.getBackground();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mask is built only when an overlay is needed. If allocation runs out of memory, this
        // frame draws without the overlay, and the next draw tries again.
        if (maskBitmap == null && mode != 0) {
            try {
                buildMask();
            } catch (OutOfMemoryError e) {
                AppLog.logError("RoundedMapLayout", "createWindowFrame", e);
                maskBitmap = null;
                System.gc();
            }
        }

        if (maskBitmap != null) {
            // Drawn after super.dispatchDraw, so the overlay lies on top of the snapshot.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurHelper != null) {
            // The blur helper is released here, and bindWidget creates a new one only while the
            // field is null.
            blurHelper.release();
        }
        recycleBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //force children not to fill width and height
        super.onMeasure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding frees all bitmaps, so bindWidget must run again before the snapshot can be shown.
        if (visibility == GONE || visibility == INVISIBLE) {
            recycleBitmaps();
        }
    }
}
