/*
 * Shows a drawable named by the Image widget's image id, either in its own colours, tinted with a
 * solid colour, or filled with a theme gradient. All the work happens in onAfterBind, after the
 * base class binding; onBind, onApplyTheme and onRecycle do nothing here. Each branch resets or
 * replaces the colour filter, because a recycled ImageView may still carry the filter left by the
 * widget it showed before.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class ImageControl extends BaseWidgetAdapter {

    public ImageControl() {
        super(AppResources.LayoutIds.control_image);
    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        super.onAfterBind(root, project, widget);

        ImageView imageControl = (ImageView) root.findViewById(AppResources.ViewIds.image);

        Image image = (Image) widget;
        String imageId = image.getImageId();

        // An empty id shows no image, and the filter is cleared as well so no tint from an earlier
        // bind lingers.
        if (TextUtils.isEmpty(imageId)) {
            imageControl.clearColorFilter();
            imageControl.setImageBitmap(null);
            return;
        }

        Resources resources = root.getResources();
        // getIdentifier returns 0 when no drawable of that name exists in this package, and that
        // case is handled the same way as an empty id.
        int resId = resources.getIdentifier(imageId, "drawable", root.getContext().getPackageName());
        if (resId == 0) {
            imageControl.clearColorFilter();
            imageControl.setImageBitmap(null);
            return;
        }

        //logic to colorize the image
        if (image.isColorOverlay()) {
            // The overlay colour is either a plain colour or one of the GradientColorWidget
            // gradient constants, and the checks below branch on which it is.
            int color = image.getColor();

            ThemeManager themeManager = ThemeManager.getInstance();
            ThemePalette themePalette = themeManager.getThemeForProject(project).getPalette();

            // Without palette gradients the colour value is applied as an SRC_IN filter, which
            // keeps the drawable's alpha shape and replaces its colour.
            if (!themePalette.hasGradients()) {
                imageControl.setImageResource(resId);
                imageControl.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                // With gradients, each of the four gradient constants renders a new bitmap from
                // the drawable and the matching palette gradient array; the filter is cleared
                // first so it cannot recolour that bitmap. Any other colour falls through to the
                // plain SRC_IN tint.
                imageControl.clearColorFilter();
                if (color == GradientColorWidget.GRADIENT_COLD) {
                    Bitmap bitmap = BitmapUtil.createGradientBitmap(imageControl.getContext(), resId, themePalette.getColdGradient());
                    imageControl.setImageBitmap(bitmap);
                } else if (color == GradientColorWidget.GRADIENT_WARM) {
                    Bitmap bitmap = BitmapUtil.createGradientBitmap(imageControl.getContext(), resId, themePalette.getWarmGradient());
                    imageControl.setImageBitmap(bitmap);
                } else if (color == GradientColorWidget.GRADIENT_COLD_INVERTED) {
                    Bitmap bitmap = BitmapUtil.createGradientBitmap(imageControl.getContext(), resId, themePalette.getColdGradientReversed());
                    imageControl.setImageBitmap(bitmap);
                } else if (color == GradientColorWidget.GRADIENT_WARM_INVERTED) {
                    Bitmap bitmap = BitmapUtil.createGradientBitmap(imageControl.getContext(), resId, themePalette.getWarmGradientReversed());
                    imageControl.setImageBitmap(bitmap);
                } else {
                    imageControl.setImageResource(resId);
                    imageControl.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        } else {
            // Without overlay the drawable is shown in its own colours, with any earlier filter
            // removed.
            imageControl.clearColorFilter();
            imageControl.setImageResource(resId);
        }
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {

    }

    @Override
    public void onRecycle(View root) {

    }

}
