/*
 * Static helpers that turn the app's theme settings into concrete Android view styling: colors,
 * strokes, corner radii, fonts and text sizes for toolbars, snackbars, dialogs, buttons, edit
 * texts and layered widget backgrounds. Most methods read values from an AppTheme, convert dp
 * sizes to pixels with dpToPx, and then either edit the GradientDrawable children of a view's
 * existing background in place or build and set a new drawable. Several methods read
 * ThemeManager.getInstance().getCurrentTheme() and so need a current theme to be loaded; only
 * createDialogBuilder handles a null theme. The toolbar helpers depend on call order:
 * addToolbarTitle must add the title view before styleToolbar or setToolbarTitle can style or fill
 * it.
 */
package com.zenbefen.android.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.pin.IndexedEditText;
import com.zenbefen.android.widget.pin.IndexedPinButton;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Util functions (static)
 *
 * 1. UI mostly
 */
public final class UiUtil {

    /**
     * Counter for generateViewId below API 17. It starts at 1 and wraps back to 1, so 0 is never
     * handed out as an id.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * applyDimension multiplies dp by the display density, so 4dp at density 2.0 gives 8.0px.
     * Callers that cast the float to int truncate it, so 1.5px becomes 1.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Returns ids unique within the process. On API 17 and later it defers to the platform; older
     * versions use the shared atomic counter.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Compare-and-set loop: if another thread moves the counter between get and
            // compareAndSet, the swap fails and the loop retries with the new value. The value
            // returned is the one before the increment, so the first call returns 1.
            for (; ; ) {
                final int result = nextViewId.get();
                int newValue = result + 1;
                // Like the platform version, it keeps ids at or below 0x00FFFFFF, leaving values
                // with a nonzero high byte to resource-generated ids. After 0x00FFFFFF is
                // returned, the next id is 1.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (nextViewId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Builds a solid rectangle with 4dp corners. At density 3.0 the radius becomes 12px, and the
     * int cast drops any fraction.
     */
    public static Drawable createRoundedDrawable(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius((int) dpToPx(4f, context));

        return drawable;
    }

    /**
     * With no current theme, the dialog gets the primary typeface and the bg_dialog window
     * background through DefaultDialogBuilder. With a theme, the picker settings supply the title
     * color and typeface, the content and button colors, and the background color.
     */
    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        MaterialDialog.Builder builder;

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();

        if (theme == null) {
            builder = new DefaultDialogBuilder(context);
        } else {
            Picker picker = theme.widgetSettings.picker;

            // The header text style gives both the title color and the font name used to look up
            // the typeface.
            TextStyle someHeader = theme.getTextStyle(picker.getHeaderTextStyle());
            Typeface typeface = themeManager.getTypeface(context, someHeader.getFont(theme));

            // A single color, taken from the picker's pin-type text style, is used for the content
            // text and for all three action buttons.
            int textColor = theme.parseColor(theme.getTextStyle(theme.widgetSettings.picker.getPinTypeTextStyle()).getColor());

            int backgroundColor = theme.parseColor(picker.getBackgroundColor());

            builder = new ThemedDialogBuilder(context)
                    .titleColor(theme.parseColor(someHeader.getColor()))
                    .contentColor(textColor)
                    .positiveColor(textColor)
                    .negativeColor(textColor)
                    .neutralColor(textColor)
                    .backgroundColor(backgroundColor);

            // When the typeface lookup yields null, the builder keeps the library's default fonts.
            // A new NullPointerException is passed only so the log entry carries a stack trace;
            // nothing is thrown.
            if (typeface != null) {
                builder.typeface(typeface, typeface);
            } else {
                AppLog.logError("UiUtil", "typeface null with name=" + someHeader.getFontName() + " in " + theme.getName(), new NullPointerException());
            }
        }

        return builder;
    }

    /**
     * Styles a four-layer LayerDrawable in place. Each layer must be a GradientDrawable reachable
     * by its ViewIds id; a missing layer causes a NullPointerException and a different drawable
     * type causes a ClassCastException. In config view the shadow and highlight become fully
     * transparent (ARGB 0) and the back stroke uses the active-project color. The insets for layer
     * indices 1 to 3 are in pixels and grow with the border width.
     */
    public static void styleWidgetBackground(LayerDrawable drawable, Context ctx, AppTheme theme, WidgetBaseStyle style, boolean isConfigView) {
        GradientDrawable faceShape = (GradientDrawable) drawable.findDrawableByLayerId(ViewIds.widget_bg_face);
        GradientDrawable backShape = (GradientDrawable) drawable.findDrawableByLayerId(ViewIds.widget_bg_back);
        GradientDrawable shadowShape = (GradientDrawable) drawable.findDrawableByLayerId(ViewIds.widget_bg_shadow);
        GradientDrawable highlightShape = (GradientDrawable) drawable.findDrawableByLayerId(ViewIds.widget_bg_highlight);

        int fillColor = theme.getWidgetBackgroundColor();
        int strokeColor = isConfigView ? fillColor : theme.parseColor(style.getBorderStrokeColor());
        int cornersRadius = (int) dpToPx(style.getCornerRadius(), ctx);
        // The inset layers use a corner radius 1dp smaller than the back shape, so their curves
        // sit inside the border. Example at density 2.0 with radius 4dp: the back gets 8px and the
        // face, shadow and highlight get 6px. A radius of 1dp or less keeps the outer value, which
        // stops it from dropping to 0 or below.
        int facecornersRadius = (style.getCornerRadius() <= 1) ? cornersRadius : (int) dpToPx(style.getCornerRadius() - 1, ctx);
        int activeProjectStrokeColor = theme.getProjectActiveBackgroundColor();
        int shadowColor = isConfigView ? 0 : theme.parseColor(style.getShadowColor(), style.getShadowAlpha());
        int hightlightColor = isConfigView ? 0 : theme.parseColor(style.getHighlightColor(), style.getHighlightAlpha());

        int borderWidth = (int) dpToPx(style.getBorderStrokeWidth(), ctx);
        int subBorderWidth = (int) dpToPx(2f, ctx);
        int addHightlight = (int) dpToPx(1f, ctx);

        faceShape.setColor(fillColor);
        backShape.setColor(fillColor);
        backShape.setStroke(borderWidth, isConfigView ? activeProjectStrokeColor : strokeColor);
        shadowShape.setColor(shadowColor);
        highlightShape.setColor(hightlightColor);
        backShape.setCornerRadius(cornersRadius);

        faceShape.setCornerRadius(facecornersRadius);
        shadowShape.setCornerRadius(facecornersRadius);
        highlightShape.setCornerRadius(facecornersRadius);

        // Example at density 2.0 with a 1dp border (2px): layer 1 is inset 2,5,2,2, because the
        // top is 2 + 2 (1dp extra) + 1px. Layer 2 is inset 2,2,2,7 and layer 3 is inset 2,4,2,6.
        drawable.setLayerInset(
                1,
                borderWidth,
                borderWidth + addHightlight + 1,
                borderWidth,
                borderWidth
        );
        drawable.setLayerInset(
                2,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth + subBorderWidth + 1
        );
        drawable.setLayerInset(
                3,
                borderWidth,
                borderWidth + addHightlight,
                borderWidth,
                borderWidth + subBorderWidth
        );
    }

    /**
     * Needs a current theme. The snackbar's root view takes the project message background color,
     * and its text view, found by the design library's snackbar_text id, takes the message text
     * style.
     */
    public static void styleSnackbar(Snackbar bar) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();

        bar.getView().setBackgroundColor(appTheme.parseColor(appTheme.projectStyle.getMessageBackgroundColor()));

        TextStyle textStyle = appTheme.getTextStyle(appTheme.projectStyle.getMessageTextStyle());
        TextView titleView = (TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_text);

        themeManager.applyTextStyle(titleView, appTheme, textStyle);
    }

    /**
     * Adds a TextView with the toolbar_title id, which styleToolbar and setToolbarTitle look up
     * later. Text too long to fit is cut off at the end.
     */
    public static void addToolbarTitle(Toolbar toolbar) {
        TextView titleView = new TextView(toolbar.getContext());
        titleView.setId(ViewIds.toolbar_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        toolbar.addView(titleView);
    }

    /**
     * When the toolbar has no toolbar_title view, only the background color is set. When it has
     * one, the header text style is applied to it, and the same text color tints the navigation
     * icon.
     */
    public static void styleToolbar(Toolbar toolbar, AppTheme theme) {
        TextView titleView = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        if (titleView != null) {
            TextStyle textStyle = theme.getTextStyle(theme.header.getTextStyle());
            ThemeManager.getInstance().applyTextStyle(titleView, theme, textStyle);

            final int menuIconsColor = theme.parseColor(textStyle);
            titleView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            titleView.setTextIsSelectable(false);

            // SRC_ATOP paints the filter color over the icon's opaque pixels and keeps its shape
            // and transparency.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(menuIconsColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        toolbar.setBackgroundColor(theme.getPrimaryColor());
    }

    /**
     * Styling runs first, so the title view and the background color are set before the text
     * changes and before any animation starts.
     */
    public static void setToolbarTitle(final Toolbar toolbar, CharSequence title, boolean colorChanged, AppTheme theme) {
        styleToolbar(toolbar, theme);

        TextView titleView = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        // A null or empty title leaves the existing title text as it is.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        final int headerBackgroundColor = theme.getPrimaryColor();

        // The animation runs from the color held by the toolbar's background at this point to the
        // primary color. The background must be a ColorDrawable at this point, or the cast throws.
        if (colorChanged) {
            int color = ((ColorDrawable) toolbar.getBackground()).getColor();
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color, headerBackgroundColor);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }

    /**
     * Walks the view tree depth-first. A ViewGroup child is only searched, never checked for the
     * tag itself. A leaf whose tag equals the divider_tag string gets the color; equals on the
     * string makes views with null or other tags never match.
     */
    public static void setDividerColor(ViewGroup viewGroup, int separatorColor) {
        String dividerTag = viewGroup.getContext().getString(com.zenbefen.android.AppResources.StringIds.divider_tag);
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View nextChild = viewGroup.getChildAt(i);

            if (nextChild instanceof ViewGroup) {
                setDividerColor((ViewGroup) nextChild, separatorColor);
            } else if (dividerTag.equals(nextChild.getTag())) {
                nextChild.setBackgroundColor(separatorColor);
            }
        }
    }

    /**
     * Uses the same recursive walk as setDividerColor, but also styles label-tagged leaves with
     * the body label text style. Every label-tagged view must be a TextView, or the cast throws.
     * Colors and tag strings are computed again at each level of the recursion.
     */
    public static void applyThemeToGroup(ViewGroup viewGroup, AppTheme theme) {
        Body body = theme.widgetSettings.body;
        int separatorColor = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        TextStyle bodyTextStyle = theme.getTextStyle(body.getLabelTextStyle());
        String dividerTag = viewGroup.getContext().getString(StringIds.divider_tag);
        String labelTag = viewGroup.getContext().getString(StringIds.label_tag);
        ThemeManager themeManager = ThemeManager.getInstance();
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View nextChild = viewGroup.getChildAt(i);

            if (nextChild instanceof ViewGroup) {
                applyThemeToGroup((ViewGroup) nextChild, theme);
            } else if (dividerTag.equals(nextChild.getTag())) {
                nextChild.setBackgroundColor(separatorColor);
            } else if (labelTag.equals(nextChild.getTag())) {
                TextView label = (TextView) nextChild;
                themeManager.applyTextStyle(label, theme, bodyTextStyle);
            }
        }
    }

    /**
     * Applies the pin style from the current theme, so a theme must be loaded.
     */
    public static void applyDefaultPinButtonStyle(Button button) {
        applyPinButtonStyle(button, ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Shared by the pin-button path. An IndexedPinButton receives colors, a typeface and sizes
     * directly. Any other button must have a StateListDrawable background whose first two children
     * are GradientDrawables: child 0 is treated as selected and child 1 as normal. Text size, the
     * color list, the font and caps are applied on both paths.
     */
    private static void applyButtonAppearance(final Button button,
                                              final ColorStateList colorStateList,
                                              final int strokeUnselectedColor,
                                              final int strokeColor,
                                              final int textSizeSp,
                                              final int strokeWidthDp,
                                              final float cornerRadiusDp,
                                              final String fontName,
                                              final boolean isUppercase) {

        final int strokeWidth = (int) dpToPx(strokeWidthDp, button.getContext());
        float cornerRadius = dpToPx(cornerRadiusDp, button.getContext());

        if (button instanceof IndexedPinButton) {
            IndexedPinButton indexedPinButton = (IndexedPinButton) button;
            // Picks two colors out of the list. With the list built by applyPinButtonStyle, the
            // state {selected, not pressed} matches the selected entry and gives the ordinary
            // color, and the empty state matches only the wildcard and gives the active color.
            // Black and gray are used only if no entry matches.
            indexedPinButton.setTextColors(colorStateList.getColorForState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, Color.BLACK),
                    colorStateList.getColorForState(new int[]{}, Color.GRAY));
            Typeface typeface = ThemeManager.getInstance().getTypeface(button.getContext(), fontName);
            indexedPinButton.setAppearance(typeface, strokeWidth, cornerRadius);
        } else {
            // mutate gives this button its own drawable state, so editing strokes does not change
            // other views that use the same background resource.
            StateListDrawable stateListDrawable = (StateListDrawable) button.getBackground().mutate();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();

            GradientDrawable selectedDrawable = (GradientDrawable) children[0];
            GradientDrawable normalDrawable = (GradientDrawable) children[1];

            normalDrawable.setStroke(strokeWidth, strokeUnselectedColor);
            selectedDrawable.setStroke(strokeWidth, strokeColor);

            // Both states are drawn as outlines only, with no fill.
            normalDrawable.setColor(Color.TRANSPARENT);
            selectedDrawable.setColor(Color.TRANSPARENT);

            normalDrawable.setCornerRadius(cornerRadius);
            selectedDrawable.setCornerRadius(cornerRadius);
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setTextColor(colorStateList);

        ThemeManager.getInstance().applyFont(button, fontName);
        button.setAllCaps(isUppercase);
    }

    /**
     * Delegates to applyInputButtonStyle unchanged.
     */
    public static void applyDefaultInputButtonStyle(Button button, AppTheme theme) {
        applyInputButtonStyle(button, theme);
    }

    /**
     * setOnKeyListener keeps a single listener, so this replaces any listener set earlier. When
     * the key code equals one of the three EditorInfo constants, the soft keyboard is hidden and
     * the event is consumed. Any other code returns false, so normal key handling continues.
     */
    public static void setHideKeyboardOnDone(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE
                        || keyCode == EditorInfo.IME_ACTION_NONE
                        || keyCode == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Styles the field with the theme's default input-field settings.
     */
    public static void styleEditText(EditText editText, AppTheme theme) {
        applyInputFieldStyle(editText, theme, theme.widgetSettings.inputField);
    }

    /**
     * Installs the same key listener as setHideKeyboardOnDone, replacing any earlier one. It then
     * styles the background in one of four ways: an IndexedEditText styles itself, a two-state
     * StateListDrawable is edited in place, any other StateListDrawable is tinted, and any other
     * background is replaced with a GradientDrawable. Font, colors and text size are applied on
     * every path.
     */
    public static void applyInputFieldStyle(EditText editText, AppTheme theme, InputField inputField) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE
                        || keyCode == EditorInfo.IME_ACTION_NONE
                        || keyCode == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        Context ctx = editText.getContext();

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());
        int textColor = theme.parseColor(textStyle);
        int hintTextColor = theme.parseColor(textStyle.getColor(), inputField.getHintAlpha());
        String fontName = textStyle.getFont(theme);
        int textSize = textStyle.getSize();

        float corners;
        // A value of -1 means no percentage is set, so the radius falls back to dp. Otherwise the
        // radius is a percentage of the edittext_height dimension in pixels; for example, a height
        // of 48px at 50% gives 24px.
        if (inputField.getCornerRadiusInPercent() != -1) {
            corners = ctx.getResources().getDimensionPixelSize(com.zenbefen.android.AppResources.DimenRes.edittext_height) * inputField.getCornerRadiusInPercent() / 100;
        } else {
            corners = dpToPx(inputField.getCornerRadius(), ctx);
        }

        // An IndexedEditText applies the theme itself, so the border, background and corner values
        // are not used on this path.
        if (editText instanceof IndexedEditText) {
            IndexedEditText indexedEditText = (IndexedEditText) editText;
            indexedEditText.setStyle(theme);
        } else {

            int borderWidth = (int) dpToPx(inputField.getStrokeWidth(), ctx);
            int borderColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
            int borderUnselectedColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());

            // A background color of -1 means transparent; any other value is combined with the
            // background alpha.
            int backgroundColor = inputField.getBackgroundColor() == -1
                    ? Color.TRANSPARENT
                    : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

            Drawable bg = editText.getBackground().mutate();

            if (bg instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) bg;
                DrawableContainer.DrawableContainerState drawableContainerState =
                        (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
                Drawable[] children = drawableContainerState.getChildren();

                // getChildren can return an array with unused null slots, so only non-null entries
                // are counted to find the real number of states.
                int counter = 0;
                for (Drawable d : children) {
                    if (d != null) {
                        counter++;
                    }
                }

                // In-place editing requires exactly two states with a GradientDrawable first. The
                // second entry is cast as well and must also be a GradientDrawable.
                if (counter == 2
                        && children[0] instanceof GradientDrawable) {
                    GradientDrawable selectedDrawable = (GradientDrawable) children[0];
                    GradientDrawable normalDrawable = (GradientDrawable) children[1];

                    selectedDrawable.setStroke(borderWidth, borderColor);
                    normalDrawable.setStroke(borderWidth, borderUnselectedColor);

                    selectedDrawable.setColor(backgroundColor);
                    normalDrawable.setColor(backgroundColor);

                    selectedDrawable.setCornerRadius(corners);
                    normalDrawable.setCornerRadius(corners);
                } else {
                    // Fallback for other state lists: the whole drawable is tinted, with the
                    // selected state taking the full stroke color and every other state taking the
                    // unselected one. SRC_IN replaces the drawable's colors but keeps its alpha.
                    // The fill color and corner radius are not applied on this path.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                            new int[]{borderColor, borderUnselectedColor}
                    );

                    // wrap may return a different object, so the wrapped drawable is set back as
                    // the background for the tint to show.
                    bg = DrawableCompat.wrap(bg);
                    DrawableCompat.setTintList(bg, colorStateList);
                    DrawableCompat.setTintMode(bg, PorterDuff.Mode.SRC_IN);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        editText.setBackgroundDrawable(bg);
                    } else {
                        editText.setBackground(bg);
                    }
                }

            } else {
                // A plain GradientDrawable background is reused; anything else is replaced with a
                // new one. Only the full-alpha stroke color is used here, because a single
                // drawable has no selected state.
                GradientDrawable gradientDrawable;

                if (bg instanceof GradientDrawable) {
                    gradientDrawable = (GradientDrawable) bg;
                } else {
                    gradientDrawable = new GradientDrawable();
                }
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setStroke(borderWidth, borderColor);
                gradientDrawable.setCornerRadius(corners);
                gradientDrawable.setColor(backgroundColor);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    editText.setBackgroundDrawable(gradientDrawable);
                } else {
                    editText.setBackground(gradientDrawable);
                }
            }

        }

        // These steps run for every background path, including IndexedEditText.
        ThemeManager.getInstance().applyFont(editText, fontName);

        editText.setTextColor(textColor);
        editText.setHintTextColor(hintTextColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * After the header text style is applied, the style's size is set again explicitly in sp
     * units.
     */
    public static void styleHeaderText(TextView header, AppTheme theme) {
        TextStyle textStyle = theme.getTextStyle(theme.header.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(header, theme, textStyle);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());
    }

    /**
     * Same as the background variant with useBackground set to true.
     */
    public static void styleOffsetButton(StyledOffsetButton button, AppTheme theme, ButtonStyle.ButtonStyleDetails style) {
        styleOffsetButtonWithBackground(button, theme, style, true);
    }

    /**
     * A stroke color of -1 turns the border off with a zero width. Otherwise a width of -1 falls
     * back to the button-level width, and the border gets the full color and a copy with the
     * selected alpha. Text is drawn with the selected alpha while selected or pressed and at full
     * color otherwise. When useBackground is true, the corner radius and background colors are
     * resolved as well.
     */
    public static void styleOffsetButtonWithBackground(StyledOffsetButton button, AppTheme theme, ButtonStyle.ButtonStyleDetails style, boolean useBackground) {
        final ButtonStyle buttonStyle = theme.widgetSettings.button;
        TextStyle textStyle = theme.getTextStyle(style.getLabelTextStyle());

        int borderColor = style.getStrokeColor();
        if (borderColor != -1) {
            borderColor = theme.parseColor(borderColor, buttonStyle.getSelectedAlpha());
            int borderStrokeColor = theme.parseColor(style.getStrokeColor());
            int borderStrokeWidth = style.getStrokeWidth();
            if (borderStrokeWidth == -1) {
                borderStrokeWidth = buttonStyle.getStrokeWidth();
            }
            button.setStroke((int) dpToPx(borderStrokeWidth, button.getContext()), borderStrokeColor, borderColor);
        } else {
            button.setStroke(0, 0, 0);
        }

        ThemeManager.getInstance().applyTextStyle(button, theme, textStyle);

        int selectedColor = theme.parseColor(textStyle.getColor(), buttonStyle.getSelectedAlpha());
        int normalColor = theme.parseColor(textStyle.getColor());
        button.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{selectedColor,
                        selectedColor,
                        normalColor}
        ));

        if (useBackground) {
            Context ctx = button.getContext();

            // The corner radius is chosen in this order: the style's percentage, the style's dp,
            // the button-level percentage, then the button-level dp. Each percentage is taken of
            // the button_height dimension in pixels.
            if (style.getCornerRadiusInPercent() != -1 || style.getCornerRadius() != -1) {
                if (style.getCornerRadiusInPercent() != -1) {
                    button.setCornersRadius(ctx.getResources().getDimensionPixelSize(com.zenbefen.android.AppResources.DimenRes.button_height) * style.getCornerRadiusInPercent() / 100);
                } else {
                    button.setCornersRadius(dpToPx(style.getCornerRadius(), ctx));
                }
            } else {
                if (buttonStyle.getCornerRadiusInPercent() != -1) {
                    button.setCornersRadius(ctx.getResources().getDimensionPixelSize(com.zenbefen.android.AppResources.DimenRes.button_height) * buttonStyle.getCornerRadiusInPercent() / 100);
                } else {
                    button.setCornersRadius(dpToPx(buttonStyle.getCornerRadius(), ctx));
                }
            }

            // Any negative background color, not only -1, gives a transparent background in both
            // states. The normal color's alpha is the background alpha multiplied by the
            // button-level selected alpha, so it is never more opaque than the selected color when
            // the selected alpha is at most 1.
            if (style.getBackgroundColor() >= 0) {
                selectedColor = theme.parseColor(style.getBackgroundColor(), style.getBackgroundAlpha());
                normalColor = theme.parseColor(style.getBackgroundColor(), style.getBackgroundAlpha()
                        * buttonStyle.getSelectedAlpha());
                button.setBackgroundColors(selectedColor, normalColor);
            } else {
                button.setBackgroundColors(0, 0);
            }
        } else {
            // Without a background only the background color is cleared; the stroke and text
            // colors set above still apply.
            button.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds a new two-state background instead of editing the existing one. The selected state is
     * a filled shape with no stroke. Every other state is an outlined shape whose fill is
     * transparent when the unselected background color is -1.
     */
    public static void styleSelectableButton(StyledOffsetButton button, AppTheme theme, ButtonStyle.SelectableButtonStyleDetails style) {
        TextStyle firselectedTextStyle = theme.getTextStyle(style.getNormalTextStyle());
        TextStyle invertedTextStyle = theme.getTextStyle(style.getSelectedTextStyle());

        int backgroundColor = theme.parseColor(style.getBackgroundColor());
        int unselectedBackgroundColor = style.getUnselectedBackgroundColor() == -1 ? Color.TRANSPARENT : theme.parseColor(style.getUnselectedBackgroundColor(), style.getUnselectedBackgroundAlpha());
        int strokeColor = theme.parseColor(style.getStrokeColor(), style.getStrokeAlpha());
        int strokeWidth = (int) dpToPx(style.getStrokeWidth(), button.getContext());
        float cornerRadius = dpToPx(style.getCornerRadius(), button.getContext());

        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        // StateListDrawable uses the first state that matches, so the selected entry must come
        // before the wildcard; otherwise the wildcard would match selected buttons too.
        stateListDrawable.addState(
                new int[]{android.R.attr.state_selected},
                gradientDrawable
        );

        GradientDrawable gradientDrawableUnselected = new GradientDrawable();
        gradientDrawableUnselected.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableUnselected.setStroke(strokeWidth, strokeColor);
        gradientDrawableUnselected.setColor(unselectedBackgroundColor);
        gradientDrawableUnselected.setCornerRadius(cornerRadius);
        stateListDrawable.addState(
                StateSet.WILD_CARD,
                gradientDrawableUnselected
        );

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(stateListDrawable);
        } else {
            button.setBackground(stateListDrawable);
        }

        // The normal text style is applied first, and the state-based color list is set
        // afterwards, so the color list is the one the button keeps.
        ThemeManager.getInstance().applyTextStyle(button, theme, firselectedTextStyle);

        int selectedColor = theme.parseColor(invertedTextStyle);
        int normalColor = theme.parseColor(firselectedTextStyle);

        button.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        StateSet.WILD_CARD},
                new int[]{
                        selectedColor,
                        normalColor}
        ));
    }

    /**
     * Treats the value as sp and scales it by the scaled density, which includes the user's font
     * scale. For example, 14 with a scaled density of 2.0 gives 28.0px.
     */
    public static float dpToSp(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Combines the theme's pin-field settings into one color list and passes it, the two stroke
     * colors and the sizes in dp to applyButtonAppearance. The normal state gets the stroke alpha
     * and the selected state gets the pressed alpha.
     */
    public static void applyPinButtonStyle(Button button, AppTheme theme) {
        InputPinField pinStyle = theme.widgetSettings.inputPinField;

        int strokeColor = theme.parseColor(pinStyle.getStrokeColor(), pinStyle.getStrokeAlpha());
        int strokePressedColor = theme.parseColor(pinStyle.getStrokeColor(), pinStyle.getStrokePressedAlpha());
        TextStyle ordinaryText = theme.getTextStyle(pinStyle.getTextStyle());
        TextStyle activeText = theme.getTextStyle(pinStyle.getSelectedTextStyle());
        int textSizeSp = ordinaryText.getSize();
        String fontName = ordinaryText.getFont(theme);

        int ordinaryColor = theme.parseColor(ordinaryText);
        int activeColor = theme.parseColor(activeText);

        // A selected button shows the ordinary text color and any other state shows the active
        // color; the wildcard entry comes last, so it does not hide the selected entry.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        ordinaryColor,
                        activeColor

                }
        );

        applyButtonAppearance(
                button,
                colorStateList,
                strokeColor,
                strokePressedColor,
                textSizeSp,
                pinStyle.getStrokeWidth(),
                pinStyle.getCornerRadius(),
                fontName,
                ordinaryText.isUppercase());
    }

    /**
     * Once the text reaches 5 characters and does not start with '-', the fifth character, at
     * index 4, is deleted. For example, typing 9 into "12|34" gives "12934", which becomes "1293".
     * Text starting with '-' is never shortened. The length check runs first, so charAt(0) is
     * never called on empty text.
     */
    public static void addDigitLimitWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() >= 5 && s.toString().charAt(0) != '-') {
                    s.delete(4, 5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Divides by the display density, so 30px at density 3.0 gives 10dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Makes a button look like an input field: it gets the input-field text style, strokes and
     * background, plus a down-arrow on the right. The corner radius comes only from the dp
     * setting; the percentage setting is not read here. A non-IndexedPinButton needs the same
     * two-GradientDrawable StateListDrawable background as applyButtonAppearance.
     */
    public static void applyInputButtonStyle(Button button, AppTheme theme) {
        InputField inputField = theme.widgetSettings.inputField;

        int strokeColorUnselected = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        int strokeColorSelected = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());

        ThemeManager.getInstance().applyTextStyle(button, theme, textStyle);

        int textColor = theme.parseColor(textStyle);
        // The hint color is also used to tint the arrow and, for an IndexedPinButton, as its
        // second text color.
        int hintTextColor = theme.parseColor(textStyle, inputField.getHintAlpha());
        button.setTextColor(textColor);

        int strokeWidth = inputField.getStrokeWidth();
        int cornerRadius = inputField.getCornerRadius();
        strokeWidth = (int) dpToPx(strokeWidth, button.getContext());
        float cornerRadiusPx = dpToPx(cornerRadius, button.getContext());

        int backgroundColor = inputField.getBackgroundColor() == -1
                ? Color.TRANSPARENT
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        if (button instanceof IndexedPinButton) {
            IndexedPinButton indexedPinButton = (IndexedPinButton) button;
            indexedPinButton.setTextColors(textColor, hintTextColor);
            Typeface typeface = ThemeManager.getInstance().getTypeface(button.getContext(), textStyle.getFont(theme));
            indexedPinButton.setAppearance(typeface, strokeWidth, cornerRadiusPx);
        } else {
            StateListDrawable stateListDrawable = (StateListDrawable) button.getBackground().mutate();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();

            GradientDrawable selectedDrawable = (GradientDrawable) children[0];
            GradientDrawable normalDrawable = (GradientDrawable) children[1];

            normalDrawable.setStroke(strokeWidth, strokeColorUnselected);
            selectedDrawable.setStroke(strokeWidth, strokeColorSelected);

            normalDrawable.setColor(backgroundColor);
            selectedDrawable.setColor(backgroundColor);

            normalDrawable.setCornerRadius(cornerRadiusPx);
            selectedDrawable.setCornerRadius(cornerRadiusPx);
        }

        Drawable arrowDrawable = ContextCompat.getDrawable(button.getContext(), com.zenbefen.android.AppResources.DrawableIds.ic_arrow_bottom);
        // The resource drawable is mutated before the color filter is set, so the tint does not
        // spread to other users of the same drawable.
        arrowDrawable = arrowDrawable.mutate();
        arrowDrawable.setColorFilter(hintTextColor, PorterDuff.Mode.SRC_IN);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
    }

    /**
     * Adds nothing to MaterialDialog.Builder; createDialogBuilder sets every themed color on it
     * directly.
     */
    private static class ThemedDialogBuilder extends MaterialDialog.Builder {

        ThemedDialogBuilder(Context context) {
            super(context);
        }

    }

    /**
     * Fallback used when there is no theme. It uses the primary typeface for both typeface slots
     * and gives the dialog window the bg_dialog background.
     */
    private static class DefaultDialogBuilder extends MaterialDialog.Builder {

        DefaultDialogBuilder(Context context) {
            super(context);
            Typeface typeface = ThemeManager.getInstance().getPrimaryTypeface(context);
            typeface(typeface, typeface);
        }

        /**
         * The window background can only be set after super.build() has created the dialog and its
         * window.
         */
        public MaterialDialog build() {
            MaterialDialog dialog = super.build();
            dialog.getWindow().setBackgroundDrawableResource(com.zenbefen.android.AppResources.DrawableIds.bg_dialog);
            return dialog;
        }
    }

}
