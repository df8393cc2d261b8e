/*
 * Keeps one process-wide registry of themes and typefaces and applies them to TextViews.
 * loadThemes reads theme JSON from assets with Gson and stores each theme under the name given in
 * its JSON. getTheme resolves any name and falls back to "Zenbefen". When an app's color differs
 * from its theme's primary color, getThemeForApp creates a recolored copy, caches it under the
 * name plus the color, and reuses it. Typefaces are loaded from the assets fonts folder once per
 * name and cached. All state lives in the instance from getInstance, and lookups return null until
 * themes are loaded.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;
import com.google.gson.JsonParseException;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@SuppressWarnings("WeakerAccess")
public final class ThemeManager {

    public final static String[] THEME_NAMES = new String[]{
            "Zenbefen", "ZenbefenLight", "SparkFun"
    };

    /**
     * Typeface names stored as .otf files; getTypeface also uses .otf for names starting with
     * "Gotham", and .ttf for all others.
     */
    private static final List<String> OTF_FONT_NAMES = Arrays.asList(
            "Gauge-Heavy",
            "Gauge-Regular",
            "Montserrat-Light",
            "Phenomena-Light"
    );

    /**
     * Created on the first getInstance call; this class never resets it.
     */
    private static ThemeManager instance;

    /**
     * Keyed by the theme name from the JSON, and by themeKey for color variants.
     */
    private Map<String, AppTheme> themes = new HashMap<>();
    private Map<String, Typeface> typefaces = new HashMap<>();

    private String currentTheme;

    /**
     * Maps a preview project's id to a theme name; getThemeForProject checks it before the
     * project's own theme.
     */
    private SparseArray<String> projectThemeIds = new SparseArray<>();

    private ThemeManager() {
    }

    private void addTheme(AppTheme theme) {
        themes.put(theme.getName(), theme);
    }

    /**
     * Reads the whole asset as UTF-8 and parses it into an AppTheme. Returns false when the read
     * fails or Gson yields null, as it does for an empty file; a JSON error is logged. A later
     * file whose theme has the same name replaces the earlier one.
     */
    private boolean loadTheme(AssetManager assetManager, Gson gson, String file) {
        String json = null;

        InputStream in = null;
        try {
            in = assetManager.open(file);
            int length = in.available();
            byte[] data = new byte[length];
            in.read(data);
            json = new String(data, "UTF-8");
        } catch (IOException ioe) {
            AppLog.logError("ThemesManager", "loadTheme", ioe);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }

        if (json == null) {
            return false;
        }

        AppTheme theme = null;
        try {
            theme = gson.fromJson(json, AppTheme.class);
        } catch (JsonParseException e) {
            AppLog.logError("Themes", "Theme JSON parsing for " + file, e);
        }

        if (theme == null) {
            return false;
        }

        addTheme(theme);

        return true;
    }

    private static String themeKey(String originalThemeName, int primaryColor) {
        // Theme name plus decimal color, e.g. "Zenbefen" and -16711936 give "Zenbefen-16711936".
        return String.format("%s%s", originalThemeName, primaryColor);
    }

    private void createColorVariant(String originalThemeName, int primaryColor) {
        String key = themeKey(originalThemeName, primaryColor);
        AppTheme originalTheme = getTheme(originalThemeName);
        // Builds on the resolved base theme, which is "Zenbefen" if the name is unknown.
        AppTheme newTheme = new AppTheme(originalTheme, primaryColor);

        // Overwrites any variant already stored under this key; getThemeForApp calls this only
        // when the key is absent.
        themes.put(key, newTheme);
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Converts with the display's scaled density, so the user's font scale applies, e.g. 16 sp at
     * scaled density 2 is 32 px.
     */
    public float spToPx(Context context, int sp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    /**
     * Leaves the view unchanged when no typeface is returned. Otherwise it adds subpixel text
     * rendering while keeping the other paint flags.
     */
    public void applyFont(TextView textView, String fontName) {
        Typeface typeface = getTypeface(textView.getContext(), fontName);
        if (typeface != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * A null view or a null style makes this a no-op.
     */
    @SuppressWarnings({"deprecation", "WeakerAccess"})
    public void applyTextStyle(TextView textView, AppTheme theme, TextStyle style) {
        if (style == null || textView == null) {
            return;
        }
        //Text size
        final int textSize = style.getSize();

        if (textView instanceof AppCompatTextView) {
            AppCompatTextView compatTextView = (AppCompatTextView) textView;
            // With uniform auto-size on, the style size becomes a range instead. The minimum is
            // the larger of 12 and half the size, the maximum is double the size, and the step is
            // 1 sp. For example, size 16 gives 12 to 32 sp and size 30 gives 15 to 60.
            if (TextViewCompat.getAutoSizeTextType(compatTextView) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(compatTextView,
                        Math.max(12, textSize / 2),
                        2 * textSize, 1, TypedValue.COMPLEX_UNIT_SP);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        //Font
        String fontName = style.getFont(theme);
        applyFont(textView, fontName);

        // setAllCaps(false) clears caps set by an earlier style. When caps are on, the current
        // text is also uppercased, using the default locale.
        textView.setAllCaps(style.isUppercase());
        if (style.isUppercase()) {
            textView.setText(textView.getText().toString().toUpperCase());
        }

        //Color
        textView.setTextColor(theme.parseColor(style.getColor(), style.getAlpha()));
        // The link color comes from the theme's project style, not from the text style.
        textView.setLinkTextColor(theme.parseColor(theme.projectStyle.getLinkColor()));

        //Line height
        final int lineHeight = style.getLineHeight();
        // Extra spacing is added only when the line height exceeds the size. For example, height
        // 20 and size 16 pass 4, converted by UiUtil.dpToSp, as added spacing with a multiplier of
        // 1.
        if (lineHeight > textSize) {
            final float add = UiUtil.dpToSp(lineHeight - textSize, textView.getContext());
            textView.setLineSpacing(add, 1);
        }
    }

    /**
     * Uses the current theme, which is the "Zenbefen" fallback until setCurrentTheme picks a
     * loaded theme.
     */
    public void applyTextStyle(TextView textView, TextStyle style) {
        applyTextStyle(textView, getCurrentTheme(), style);
    }

    public AppTheme getCurrentTheme() {
        return getTheme(currentTheme);
    }

    public Typeface getLedTypeface(Context context) {
        return getTypeface(context, "EnhancedLEDBoard-7");
    }

    public Typeface getPrimaryTypeface(Context context) {
        return getTypeface(context, "PFDinDisplayPro-Light");
    }

    /**
     * A live view of the map's keys, which also includes color variant keys such as
     * "Zenbefen-16711936" once they are created.
     */
    public Collection<String> getThemeNames() {
        return themes.keySet();
    }

    public AppTheme getTheme(String theme) {
        if (theme == null) {
            // "Zenbefen" is the fallback for null and unknown names; null is returned if it was never
            // loaded.
            return themes.get("Zenbefen");
        }

        AppTheme res = themes.get(theme);
        res = res != null ? res : themes.get("Zenbefen");
        return res;
    }

    /**
     * Every name is cached after its first load along with whatever load returned, so the assets
     * are read once per name. For example, "Gauge-Regular" loads fonts/Gauge-Regular.otf and
     * "PFDinDisplayPro-Light" loads fonts/PFDinDisplayPro-Light.ttf.
     */
    public Typeface getTypeface(Context context, String typefaceName) {
        Typeface typeface;
        if (typefaces.containsKey(typefaceName)) {
            typeface = typefaces.get(typefaceName);
        } else {
            //need to check extension for montserrat etc.
            boolean isOtfFont = OTF_FONT_NAMES.contains(typefaceName)
                    || typefaceName.startsWith("Gotham");
            typeface = TypefaceUtils.load(context.getAssets(),
                    String.format("fonts/%s.%s",
                            typefaceName, isOtfFont ? "otf" : "ttf"));
            typefaces.put(typefaceName, typeface);
        }
        return typeface;
    }

    /**
     * The variant key uses the name as the app gives it, while the base theme is the resolved one,
     * so an unknown name yields a recolored "Zenbefen".
     */
    public AppTheme getThemeForApp(App app) {
        String themeName = app.getTheme();
        //check if user has overridden the color for app
        int color = app.getColor();
        AppTheme theme = getTheme(themeName);
        if (theme.getPrimaryColor() != color) {
            //search replicated theme
            String key = themeKey(themeName, color);
            if (!themes.containsKey(key)) {
                createColorVariant(themeName, color);
            }
            //use replicated theme
            theme = getTheme(key);
        }
        return theme;
    }

    /**
     * A null project gets "Zenbefen". A preview project first tries the theme recorded for its id,
     * and all other cases use the project's theme name through getTheme's fallback.
     */
    public AppTheme getThemeForProject(Project project) {
        if (project == null) {
            return getTheme("Zenbefen");
        } else if (project.isPreview()) {
            String theme = projectThemeIds.get(project.getId());
            if (theme != null) {
                return getTheme(theme);
            }
        }
        return getTheme(project.getTheme());
    }

    public void loadThemes(Context context, String[] themes) {
        if (themes.length == 0) {
            return;
        }

        AssetManager assetManager = context.getAssets();
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                .create();
        for (String theme : themes) {
            loadTheme(assetManager, gson, theme);
        }
    }

    /**
     * A name that is not loaded is ignored, and the previous choice stays.
     */
    public void setCurrentTheme(String currentTheme) {
        if (themes.containsKey(currentTheme)) {
            this.currentTheme = currentTheme;
        }
    }

    /**
     * Recolors the stored theme itself, not a copy, so everything holding it sees the change. Each
     * call adds one more slot to its colors array.
     */
    public void setPrimaryColor(String theme, int primaryColor) {
        AppTheme appTheme = themes.get(theme);
        if (appTheme != null) {
            appTheme.changePrimaryColor(primaryColor);
        }
    }

    /**
     * Stores an ARGB value directly in the theme's cache, replacing the value parsed from the
     * project style; an unknown theme name is ignored.
     */
    public void setProjectActiveBackgroundColor(String theme, int color) {
        AppTheme appTheme = themes.get(theme);
        if (appTheme != null) {
            appTheme.setProjectActiveBackgroundColor(color);
        }
    }

    /**
     * Same as above, for the widget background color.
     */
    public void setWidgetBackgroundColor(String theme, int color) {
        AppTheme appTheme = themes.get(theme);
        if (appTheme != null) {
            appTheme.setWidgetBackgroundColor(color);
        }
    }

}
