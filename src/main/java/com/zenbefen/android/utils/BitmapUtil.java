/*
 * Color and bitmap helpers for themed widgets. The four GRADIENT_* codes are resolved against a
 * ThemePalette into concrete colors, color arrays or edge colors, and the ARGB/RGBA byte-order
 * converters pass those codes through unchanged. Bitmap helpers tint a bitmap's opaque pixels with
 * a vertical gradient or render a drawable into a bitmap. The nested ShadowMaker builds padded,
 * tinted, blurred shadows: it tries RenderScript first and falls back to a BlurMaskFilter draw
 * when the radius is over 25 or RenderScript creation has failed. Call release once no more
 * shadows are needed.
 */
package com.zenbefen.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.themes.body.ThemePalette;

public class BitmapUtil {

    /**
     * Scales the HSV value (brightness) by 0.7, so a value of 1.0 becomes 0.7 while hue and
     * saturation stay the same. HSVToColor without an alpha argument returns a fully opaque color,
     * so any input transparency is lost.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Maps value along a track of length units onto the color array. The track is split into size
     * equal steps; the step index picks the color pair and the remainder inside the step is the
     * blend ratio. Example with length 100 and 4 colors: steps is 25. Value 60 gives position 2
     * and ratio 10/25 = 0.4. Left to right, that blends array[2] with array[3]; in reverse, it
     * blends array[2] with array[1]. Values at or below 0, or falling in the first step, return
     * the starting edge color. Values at or past length, or in the last step, return the ending
     * edge color.
     */
    private static int sampleGradient(int length, float value, int[] array, boolean goLeftfToRight) {
        if (length < 0) {
            throw new IllegalArgumentException("size should be 0 or larger");
        }

        final int size = array.length;
        // A single-color array has nothing to blend, so its only entry is returned for every
        // value.
        if (size < 2) {
            return array[0];
        }
        if (value <= 0) {
            return goLeftfToRight ? array[0] : array[size - 1];
        }
        if (value >= length) {
            return goLeftfToRight ? array[size - 1] : array[0];
        }

        float steps = Math.abs(length) / (float) size; // size already checked
        if (steps == 0f) {
            return goLeftfToRight ? array[0] : array[size - 1];
        }
        int position = (int) Math.abs(value / steps);
        if (position == 0) {
            return goLeftfToRight ? array[0] : array[size - 1];
        }
        if (position >= size - 1) {
            return goLeftfToRight ? array[size - 1] : array[0];
        }

        // The fractional position inside the current step, from 0 up to just under 1. Example: 60
        // % 25 = 10, and 10 / 25 = 0.4.
        float perc = (value % steps) / steps;
        return goLeftfToRight ? blendColors(array[position], array[position + 1], perc)
                : blendColors(array[size - position], array[size - position - 1], perc);
    }

    /**
     * Linear per-channel mix: ratio 0 gives c1 and ratio 1 gives c2. Example: red channels 200 and
     * 100 at ratio 0.4 give 200*0.6 + 100*0.4 = 160. Color.rgb makes the result opaque whatever
     * the inputs' alpha.
     */
    private static int blendColors(int c1, int c2, float ratio) {
        return Color.rgb((int) (Color.red(c1) * (1f - ratio) + Color.red(c2) * ratio),
                (int) (Color.green(c1) * (1f - ratio) + Color.green(c2) * ratio),
                (int) (Color.blue(c1) * (1f - ratio) + Color.blue(c2) * ratio));
    }

    /**
     * Replaces one of the four gradient codes with the gradient color at pickedY between minY and
     * maxY. Any other color, or a palette without gradients, returns color unchanged. themePalette
     * must not be null because hasGradients is called on it.
     */
    public static int resolveGradientColor(int minY, int maxY, float pickedY, int color, ThemePalette themePalette) {
        if (themePalette.hasGradients()) {
            if (color == GradientColorWidget.GRADIENT_WARM) {
                color = interpolateGradientColor(minY, maxY, pickedY, themePalette.getWarmGradient());
            } else if (color == GradientColorWidget.GRADIENT_COLD) {
                color = interpolateGradientColor(minY, maxY, pickedY, themePalette.getColdGradient());
            } else if (color == GradientColorWidget.GRADIENT_COLD_INVERTED) {
                color = interpolateGradientColor(minY, maxY, pickedY, themePalette.getColdGradientReversed());
            } else if (color == GradientColorWidget.GRADIENT_WARM_INVERTED) {
                color = interpolateGradientColor(minY, maxY, pickedY, themePalette.getWarmGradientReversed());
            }
        }

        return color;
    }

    /**
     * Normalizes the range so that minY is the smaller bound before sampling. Sampling always runs
     * right to left, so a relative position of 0 takes the array's last color.
     */
    private static int interpolateGradientColor(int minY, int maxY, float pickedY, int[] gradientColors) {
        int y;
        // This offset is taken from the original minY before any swap. Example: minY 200, maxY 0
        // and pickedY 50 give -150, and abs turns that into 150 on a track of length 200.
        float relativeY = pickedY - minY;
        if (minY > maxY) {
            y = minY;
            minY = maxY;
            maxY = y;

            relativeY = Math.abs(relativeY);
        }

        return sampleGradient(maxY - minY, relativeY, gradientColors, false);
    }

    /**
     * For a gradient code, returns the first (left) or last entry of the matching palette
     * gradient. A null palette yields white. A non-code color, or a gradient array that is null,
     * returns color unchanged. Unlike resolveGradientColor, this does not check hasGradients
     * first.
     */
    public static int getGradientEdgeColor(ThemePalette themePalette, int color, boolean left) {
        if (themePalette == null) {
            return Color.WHITE;
        }

        if (color == GradientColorWidget.GRADIENT_WARM) {
            int[] colors = themePalette.getWarmGradient();
            if (colors != null) {
                color = colors[left ? 0 : colors.length - 1];
            }
        } else if (color == GradientColorWidget.GRADIENT_COLD) {
            int[] colors = themePalette.getColdGradient();
            if (colors != null) {
                color = colors[left ? 0 : colors.length - 1];
            }
        } else if (color == GradientColorWidget.GRADIENT_WARM_INVERTED) {
            int[] colors = themePalette.getWarmGradientReversed();
            if (colors != null) {
                color = colors[left ? 0 : colors.length - 1];
            }
        } else if (color == GradientColorWidget.GRADIENT_COLD_INVERTED) {
            int[] colors = themePalette.getColdGradientReversed();
            if (colors != null) {
                color = colors[left ? 0 : colors.length - 1];
            }
        }

        return color;
    }

    /**
     * Decodes the resource at its natural size and returns a new gradient-tinted copy. The decoded
     * bitmap is recycled only after applyGradientMask has drawn it, because the mask reads its
     * pixels.
     */
    public static Bitmap createGradientBitmap(Context context, int drawableResource, int[] gradientColors) {
        Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), drawableResource);
        Bitmap gradientImage = applyGradientMask(baseBitmap, gradientColors);
        baseBitmap.recycle();

        return gradientImage;
    }

    /**
     * Scales the source bitmap into a new width by height ARGB bitmap, then fills the whole area
     * with a vertical gradient from top (first color) to bottom (last color). The colors are
     * spaced evenly because positions is null. SRC_IN keeps the gradient only where the drawn
     * bitmap already has alpha, so the bitmap acts as a shape mask and its own colors are
     * replaced. The source bitmap is not recycled here.
     */
    public static Bitmap drawGradientMask(Bitmap bitmap, int width, int height, int[] gradientColors) {
        // Init foreground paint
        Paint setupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupPaint.setStyle(Paint.Style.FILL);
        setupPaint.setShader(new LinearGradient(0, 0, 0, height, gradientColors, null, Shader.TileMode.CLAMP));
        setupPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Draw base bitmap with gradient into result bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Rect rect = new Rect(0, 0, width, height);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, rect, null);
        canvas.drawRect(0, 0, width, height, setupPaint);

        return resultBitmap;
    }

    /**
     * Keeps the source bitmap's own size, so the gradient spans its full height.
     */
    public static Bitmap applyGradientMask(Bitmap bitmap, int[] gradientColors) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        return drawGradientMask(bitmap, width, height, gradientColors);
    }

    /**
     * Returns null for non-positive sizes. A BitmapDrawable that has a bitmap returns that same
     * bitmap at its own size, ignoring width and height. Any other drawable is drawn into a new
     * ARGB bitmap after its bounds are set to fill it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = null;
        if (width <= 0 || height <= 0) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the palette's gradient array for a gradient code. Any other mode, or a palette
     * without gradients, yields a two-entry array of mode itself, which gives a flat gradient
     * because LinearGradient needs at least two colors.
     */
    public static int[] getGradientColors(int mode, ThemePalette palette) {
        if (palette.hasGradients()) {
            if (mode == GradientColorWidget.GRADIENT_WARM) {
                return palette.getWarmGradient();
            } else if (mode == GradientColorWidget.GRADIENT_COLD) {
                return palette.getColdGradient();
            } else if (mode == GradientColorWidget.GRADIENT_COLD_INVERTED) {
                return palette.getColdGradientReversed();
            } else if (mode == GradientColorWidget.GRADIENT_WARM_INVERTED) {
                return palette.getWarmGradientReversed();
            }
        }

        return new int[]{mode, mode};
    }

    /**
     * Reorders ordinary colors from ARGB to RGBA. The four gradient codes are markers rather than
     * colors, so they pass through untouched.
     */
    static int convertColorFormat(int color) {
        return color != GradientColorWidget.GRADIENT_WARM && color != GradientColorWidget.GRADIENT_COLD && color != GradientColorWidget.GRADIENT_COLD_INVERTED && color != GradientColorWidget.GRADIENT_WARM_INVERTED
                ? argbToRgba(color) : color;
    }

    // RGBA -> ARGB
    private static int rgbaToArgb(int color) {
        // The top byte is read with an unsigned shift so a set sign bit does not spread. Example:
        // RGBA 0x11223344 becomes ARGB 0x44112233, moving the alpha byte 0x44 to the top.
        int r = (0xFF000000 & color) >>> 24;
        int g = (0x00FF0000 & color) >> 16;
        int b = (0x0000FF00 & color) >> 8;
        int a = (0x000000FF & color);

        return (a << 24) | (r << 16)
                | (g << 8)
                | b;
    }

    // ARGB -> RGBA
    private static int argbToRgba(int color) {
        // Inverse of rgbaToArgb. Example: ARGB 0x44112233 becomes RGBA 0x11223344, moving the
        // alpha byte to the low end.
        int a = (0xFF000000 & color) >>> 24;
        int r = (0x00FF0000 & color) >> 16;
        int g = (0x0000FF00 & color) >> 8;
        int b = (0x000000FF & color);

        return (r << 24) | (g << 16)
                | (b << 8)
                | a;
    }

    /**
     * Draws the bitmap's alpha mask with an OUTER blur in the given color, which paints only the
     * halo outside the shape's edge, then draws the bitmap again with the same paint. The result
     * is the same size as the input. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private static Bitmap makeOuterBlur(Bitmap bitmap, float radius, int color) {
        final Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Bitmap alpha = bitmap.extractAlpha();
        final BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
        Paint outerPaint = new Paint();
        outerPaint.setMaskFilter(filter);
        outerPaint.setColor(color);

        final Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(alpha, 0, 0, outerPaint);
        canvas.drawBitmap(bitmap, 0, 0, outerPaint);

        alpha.recycle();
        bitmap.recycle();

        return bitmapResult;
    }

    /**
     * Maps four fixed input values to the four gradient codes and passes the codes themselves
     * through. Every other value is treated as RGBA and converted to ARGB, the reverse of
     * convertColorFormat.
     */
    static int encodeColorCode(int color) {
        if (color == -129) {
            color = GradientColorWidget.GRADIENT_WARM;
        } else if (color == -385) {
            color = GradientColorWidget.GRADIENT_WARM_INVERTED;
        } else if (color == 128) {
            color = GradientColorWidget.GRADIENT_COLD;
        } else if (color == 384) {
            color = GradientColorWidget.GRADIENT_COLD_INVERTED;
        } else if (color != GradientColorWidget.GRADIENT_WARM && color != GradientColorWidget.GRADIENT_COLD && color != GradientColorWidget.GRADIENT_COLD_INVERTED && color != GradientColorWidget.GRADIENT_WARM_INVERTED) {
            color = BitmapUtil.rgbaToArgb(color);
        }
        return color;
    }

    public static boolean isSpecialColor(int color) {
        return color == GradientColorWidget.GRADIENT_WARM || color == GradientColorWidget.GRADIENT_COLD || color == GradientColorWidget.GRADIENT_COLD_INVERTED || color == GradientColorWidget.GRADIENT_WARM_INVERTED;
    }

    /**
     * Builds blurred shadows from a bitmap's shape. It keeps the Context needed to create
     * RenderScript and a flag that remembers a failed creation.
     */
    public static class ShadowMaker {

        private Context context;
        /**
         * Set when RenderScript.create throws and never cleared, so every later blur with a radius
         * of 25 or less goes through the fallback.
         */
        private boolean renderScriptFailed = false;
        private RenderScript renderScript;

        public ShadowMaker(Context context) {
            this.context = context;
        }

        /**
         * SRC_IN replaces each pixel's color with the given color while keeping the pixel's alpha,
         * turning the bitmap into a solid silhouette.
         */
        private Paint createTintPaint(int color) {
            Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
            result.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            return result;
        }

        /**
         * Pads the canvas by shadowRadius on every side so the blur has room to spread. Example: a
         * 100x50 bitmap with radius 10 becomes 120x70, with the silhouette drawn at
         * (10,10)-(110,60). Sizes are truncated, so radius 2.5 adds 5 pixels. Only the tinted
         * silhouette is drawn, never the original colors, and because the result is larger than
         * the input, a caller overlaying it must shift it by shadowRadius.
         */
        private Bitmap drawShadowWithOffset(Bitmap bitmap, float shadowRadius, int shadowColor) {
            final Bitmap bitmapResult = Bitmap.createBitmap((int) (bitmap.getWidth() + shadowRadius * 2f),
                    (int) (bitmap.getHeight() + shadowRadius * 2f), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmapResult);
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(shadowRadius, shadowRadius, bitmap.getWidth() + shadowRadius, bitmap.getHeight() + shadowRadius),
                    createTintPaint(shadowColor));
            return makeShadow(bitmapResult, shadowRadius, shadowColor);
        }

        /**
         * Raises the shadow's alpha before the outer blur: below 120 it doubles (100 becomes 200),
         * otherwise it grows by half (160 becomes 240). This path recycles the input bitmap.
         */
        private Bitmap blurShadowFallback(Bitmap bitmap, float radius, int color) {
            int alpha = Color.alpha(color);
            alpha = alpha < 120 ? alpha * 2 : alpha * 6 / 4;
            int shadowColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            return makeOuterBlur(bitmap, radius, shadowColor);
        }

        /**
         * A radius of 0 or less returns the input unchanged. A radius over 25 goes to the
         * fallback. Otherwise a fresh RenderScript context blurs the already-tinted pixels into a
         * new bitmap and is destroyed afterwards; color is used only by the fallback. This path
         * leaves the input bitmap alive, while the fallback recycles it.
         */
        private Bitmap blurShadowRenderScript(Bitmap bitmap, float radius, int color) {
            Bitmap blurredBitmap;
            if (radius <= 0) {
                blurredBitmap = bitmap;
            } else if (radius > 25) { //if radius > 25 RenderScript will crash
                blurredBitmap = blurShadowFallback(bitmap, radius, color);
            } else {
                try {
                    renderScript = RenderScript.create(context);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    renderScriptFailed = true;
                }

                if (renderScriptFailed) {
                    blurredBitmap = blurShadowFallback(bitmap, radius, color);
                } else {
                    Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmap);
                    Allocation outAllocation = Allocation.createFromBitmap(renderScript, bitmapResult);
                    // U8_4 matches ARGB_8888, which has four 8-bit channels per pixel.
                    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                    theIntrinsic.setInput(inAllocation);
                    theIntrinsic.setRadius(radius);
                    theIntrinsic.forEach(outAllocation);
                    outAllocation.copyTo(bitmapResult);
                    renderScript.destroy();
                    blurredBitmap = bitmapResult;
                }
            }

            return blurredBitmap;
        }

        /**
         * Pads, tints and blurs in one step. A radius of 0 or less returns the input unchanged. On
         * OutOfMemoryError the error is logged, a garbage collection is requested and the
         * untouched input is returned.
         */
        public Bitmap makeShadowAndOffset(Bitmap bitmap, float shadowRadius, int shadowColor) {
            Bitmap bitmapResult = bitmap;
            if (shadowRadius <= 0) {
                return bitmap;
            } else {
                try {
                    bitmapResult = drawShadowWithOffset(bitmap, shadowRadius, shadowColor);
                } catch (OutOfMemoryError oom) {
                    AppLog.logError("BitmapUtil", "makeShadowAndOffset", oom);
                    System.gc();
                }
            }

            return bitmapResult;
        }

        /**
         * Call after the last shadow is made. It drops the Context that RenderScript.create needs,
         * and on API 23 and above releases every RenderScript context the process holds.
         */
        public void release() {
            context = null;
            if (Build.VERSION.SDK_INT >= 23) {
                RenderScript.releaseAllContexts();
            }
        }

        /**
         * Blurs without padding or tinting. The radius rules and the OutOfMemoryError handling are
         * the same as in makeShadowAndOffset, so the input comes back unchanged on failure.
         */
        public Bitmap makeShadow(Bitmap bitmap, float shadowRadius, int shadowColor) {
            Bitmap bitmapResult = bitmap;
            if (shadowRadius <= 0) {
                return bitmap;
            } else {
                try {
                    bitmapResult = blurShadowRenderScript(bitmap, shadowRadius, shadowColor);
                } catch (OutOfMemoryError oom) {
                    AppLog.logError("BitmapUtil", "makeShadow", oom);
                    System.gc();
                }
            }

            return bitmapResult;
        }
    }

}
