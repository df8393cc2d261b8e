/*
 * Holds one visual theme read from JSON by Gson and turns its color indices into ARGB ints. Style
 * objects and text styles store positions in the colors array of color strings. The parseColor
 * overloads look those positions up, move out-of-range positions to slot 0 and apply alpha. A few
 * derived colors are parsed lazily and cached in fields that start at Integer.MIN_VALUE. The copy
 * constructor and changePrimaryColor build a variant whose header color is replaced: the
 * references they check that point to the old slot are moved onto a new slot appended to the
 * array.
 */
package com.zenbefen.android.themes;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.DevicesStyle;
import com.zenbefen.android.themes.styles.EnergyTutorial;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.Header;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.ProjectSettings;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.WidgetBox;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ShareScreenStyle;
import com.zenbefen.android.themes.styles.settings.TutorialScreenStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppTheme {

    //a few preset colors
    public final static String COLOR_BLACK = "black";
    public final static String COLOR_BLUE = "blue";
    public final static String COLOR_GREEN = "green";
    public final static String COLOR_RED = "red";
    public final static String COLOR_WHITE = "white";
    public final static String COLOR_YELLOW = "yellow";

    //colors map (name -> position)
    private Map<String, Integer> colorsMap = new HashMap<>();
    /**
     * Integer.MIN_VALUE marks these four cached ARGB values as not yet computed; each getter
     * parses its value on first use and keeps it.
     */
    private int primaryColor = Integer.MIN_VALUE;
    private int widgetsColor = Integer.MIN_VALUE;
    private int projectActiveBgColor = Integer.MIN_VALUE;
    private int widgetBgColor = Integer.MIN_VALUE;

    @SerializedName("WidgetBox")
    public WidgetBox widgetBox;
    @SerializedName("WidgetBaseStyle")
    public WidgetBaseStyle widget;
    @SerializedName("Header")
    public Header header;
    @SerializedName("WidgetSettings")
    public WidgetSettings widgetSettings;
    @SerializedName("Dashboard")
    public ProjectStyle projectStyle;
    @SerializedName("ProjectSettings")
    public ProjectSettings projectSettings;
    @SerializedName("Tutorial")
    public TutorialScreenStyle tutorial;
    @SerializedName("Share")
    public ShareScreenStyle share;
    @SerializedName("Comissioning")
    public ProvisioningStyle comissioning;
    @SerializedName("Purchases")
    public Purchases purchases;

    @SerializedName("EnergyTutorial")
    public EnergyTutorial energyTutorial;

    @SerializedName("Login")
    public LoginStyle login;

    @SerializedName("Devices")
    public DevicesStyle devices;

    @SerializedName("Export")
    public ExportStyle export;

    //primitive theme settings
    private boolean light;
    private String name;
    private int version;
    /**
     * darkColor and lightColor are indices into colors, not ARGB values; getDarkColor and
     * getLightColor parse them.
     */
    private int darkColor;
    private int lightColor;
    private int paletteSize;

    /**
     * Color strings in a form Color.parseColor accepts; every color index elsewhere in the theme
     * points into this array. changePrimaryColor replaces it with a longer copy instead of writing
     * into it.
     */
    private String[] colors;
    /**
     * Maps a font key to a typeface name; getFont falls back to the "primary" entry.
     */
    private Map<String, String> fonts;
    private Map<String, TextStyle> textStyles;

    /**
     * transient keeps Gson from reading or writing this field; getPalette builds it on first use.
     */
    private transient ThemePalette palette;

    /**
     * Gson uses this no-argument constructor, so the field initializers above, such as the
     * MIN_VALUE markers, are in place before the JSON values are set.
     */
    public AppTheme() {
    }

    /**
     * Builds a color variant of appTheme. widget and widgetSettings go through copy constructors,
     * and colorsMap is copied before changePrimaryColor edits it. colors is replaced with a longer
     * copy by that call. header and the remaining styles are shared with the source and are only
     * read here. The cached project and widget background colors are not carried over, so they are
     * parsed again from this variant's data.
     */
    public AppTheme(AppTheme appTheme, int primaryColor) {
        widgetBox = appTheme.widgetBox;
        widget = new WidgetBaseStyle(appTheme.widget);
        header = appTheme.header;
        widgetSettings = new WidgetSettings(appTheme.widgetSettings);
        projectStyle = appTheme.projectStyle;
        projectSettings = appTheme.projectSettings;
        tutorial = appTheme.tutorial;
        share = appTheme.share;
        comissioning = appTheme.comissioning;
        purchases = appTheme.purchases;
        energyTutorial = appTheme.energyTutorial;
        login = appTheme.login;
        devices = appTheme.devices;
        export = appTheme.export;

        name = appTheme.name;
        version = appTheme.version;
        paletteSize = appTheme.paletteSize;

        fonts = appTheme.fonts;
        // The maps are copied, so changePrimaryColor below does not rewrite the source's.
        textStyles = new HashMap<>(appTheme.textStyles);
        colors = appTheme.colors;

        colorsMap = new HashMap<>(appTheme.colorsMap);

        light = appTheme.light;
        lightColor = appTheme.lightColor;
        darkColor = appTheme.darkColor;

        // Must run last, after every field it reads and rewrites has been set.
        changePrimaryColor(primaryColor);
    }

    /**
     * Rewrites in place only the first entry equal to targetColor, e.g. [2, 5, 2] with target 2
     * and new 7 becomes [7, 5, 2]. A null gradient is left alone.
     */
    private void checkAndChangeGradientColor(int[] gradient, int targetColor, int newColor) {
        if (gradient == null)
            return;

        for (int i = 0, count = gradient.length; i < count; i++) {
            if (gradient[i] == targetColor) {
                gradient[i] = newColor;
                break;
            }
        }
    }

    /**
     * Looks the style up by name and swaps in a recolored copy only when its color index equals
     * targetColor.
     */
    private void checkAndChangeTextStyleColor(String textStyleName, int targetColor, int newColor) {
        TextStyle textStyle = getTextStyle(textStyleName);
        if (textStyle.getColor() == targetColor) {
            // A new TextStyle replaces the entry because the TextStyle may be shared with another
            // theme.
            textStyle = new TextStyle(textStyle, newColor);
            textStyles.put(textStyleName, textStyle);
        }
    }

    /**
     * Falls back to the primary color until changePrimaryColor sets it; after the first read the
     * value stays cached.
     */
    private int getWidgetsColor() {
        if (widgetsColor == Integer.MIN_VALUE) {
            widgetsColor = getPrimaryColor();
        }
        return widgetsColor;
    }

    /**
     * An unparsable string is logged and yields -1, which is opaque white as an ARGB int. Any
     * alpha other than exactly 1 replaces the alpha byte with alpha * 255, truncated. For example,
     * 0.5 gives 127, so 0xFF112233 becomes 0x7F112233. The fallback -1 gets the same treatment.
     */
    private int parseColor(String colorHex, float alpha) {
        int color = -1;

        try {
            color = Color.parseColor(colorHex);
        } catch (IllegalArgumentException iae) {
            AppLog.logError("AppTheme", "failed to parse color=" + colorHex, iae);
        }

        if (Float.compare(alpha, 1f) != 0) {
            int a = (int) (alpha * 255f);
            color = ColorUtils.setAlphaComponent(color, a);
        }

        return color;
    }

    /**
     * Puts the given ARGB color at the header background's index and keeps the old color
     * reachable. Example: with four colors and a header index of 1, the array grows to five. Slot
     * 1 gets "#" plus the hex of color, slot 4 gets the old string, and newIdx is 4. The
     * references checked below that pointed to 1 are moved to 4, so they keep the old color while
     * the header shows the new one. Each call appends one slot.
     */
    void changePrimaryColor(int color) {
        //updating color array
        int idx = header.getBackgroundColor();
        String colorTag = colors[idx];

        colors = Arrays.copyOf(colors, colors.length + 1);
        // Integer.toHexString gives the full ARGB value, e.g. 0xFF00FF00 becomes "#ff00ff00",
        // which Color.parseColor reads as AARRGGBB.
        colors[idx] = '#' + Integer.toHexString(color);

        int newIdx = colors.length - 1;

        colors[newIdx] = colorTag;

        //updating color map with new position

        //getting tag by replaced idx
        colorTag = null;
        // Finds a tag that named the old slot. If several tags share idx, HashMap order decides
        // which one is found, and only that tag is moved.
        for (String tag : colorsMap.keySet()) {
            int value = colorsMap.get(tag);
            if (value == idx) {
                colorTag = tag;
                break;
            }
        }

        //if tag exists moving it to the new idx
        if (colorTag != null) {
            colorsMap.put(colorTag, newIdx);
        }


        //updating widget primary colors
        if (idx == widget.getControllersColor()) {
            // Only the first group in this chain whose index equals idx is moved. A later group
            // with the same index keeps idx and so takes the new color.
            widget.setControllersColor(newIdx);
        } else if (idx == widget.getDisplaysColor()) {
            widget.setDisplaysColor(newIdx);
        } else if (idx == widget.getInterfaceColor()) {
            widget.setInterfaceColor(newIdx);
        } else if (idx == widget.getOtherColor()) {
            widget.setOtherColor(newIdx);
        } else if (idx == widget.getSensorsColor()) {
            widget.setSensorsColor(newIdx);
        } else if (idx == widget.getNotificationsColor()) {
            widget.setNotificationsColor(newIdx);
        }

        //updating light/dark colors
        if (lightColor == idx) {
            // Same rule: once lightColor matches, darkColor is not checked.
            lightColor = newIdx;
        } else if (darkColor == idx) {
            darkColor = newIdx;
        }

        //updating rest of possible widget colors
        HistoryGraphStyle graphStyle = widget.historyGraph;
        // The history graph, table and player styles are rebuilt from idx and newIdx. The legend
        // text style names are read from the previous graph style object.
        widget.historyGraph = new HistoryGraphStyle(graphStyle, idx, newIdx);

        checkAndChangeTextStyleColor(graphStyle.getLegend1LabelTextStyle(), idx, newIdx);
        checkAndChangeTextStyleColor(graphStyle.getLegend2LabelTextStyle(), idx, newIdx);
        checkAndChangeTextStyleColor(graphStyle.getLegend3LabelTextStyle(), idx, newIdx);
        checkAndChangeTextStyleColor(graphStyle.getLegend4LabelTextStyle(), idx, newIdx);

        widget.table = new TableStyle(widget.table, idx, newIdx);

        widget.player = new PlayerStyle(widget.player, idx, newIdx);

        // Video, bridge, mail, notification, RTC and webhook styles are replaced only when their
        // color index equals idx, and the previous objects are not modified.
        if (widget.video.getButtonColor() == idx) {
            widget.video = new VideoStyle(widget.video, newIdx);
        }

        if (widget.bridge.getColor() == idx) {
            widget.bridge = new BridgeStyle(newIdx);
        }
        if (widget.mail.getColor() == idx) {
            widget.mail = new MailStyle(newIdx);
        }
        if (widget.notification.getColor() == idx) {
            widget.notification = new NotificationStyle(newIdx);
        }
        if (widget.rtc.getColor() == idx) {
            widget.rtc = new RTCStyle(newIdx);
        }
        if (widget.webHook.getColor() == idx) {
            widget.webHook = new WebHookStyle(newIdx);
        }

        //updating gradients
        int[] palette = widgetSettings.body.getCustomizedPalette();
        // The palette is copied before editing, so the array held by the previous body is not
        // changed. As with gradients, only the first entry equal to idx moves.
        palette = Arrays.copyOf(palette, palette.length);
        for (int i = 0, count = palette.length; i < count; i++) {
            if (palette[i] == idx) {
                palette[i] = newIdx;
                break;
            }
        }
        // A new Body wraps the edited palette and replaces widgetSettings.body; the gradient
        // arrays it returns are then edited in place.
        Body body = new Body(widgetSettings.body, palette);
        widgetSettings.body = body;
        checkAndChangeGradientColor(body.getWarmGradient(), idx, newIdx);
        checkAndChangeGradientColor(body.getColdGradient(), idx, newIdx);


        //updating primaryColor and widgetColor
        this.primaryColor = color;
        // Both caches now hold the given ARGB color, so getPrimaryColor stops parsing the header
        // slot.
        this.widgetsColor = this.primaryColor;
    }

    /**
     * Resolves a tag through colorsMap to an index and parses it. An unknown tag or a null map
     * gives -1, the same value a parse failure gives.
     */
    public int getColorByTag(String tag) {
        if (colorsMap == null) {
            return -1;
        }
        Integer idx = colorsMap.get(tag);
        return idx == null ? -1 : parseColor(idx);
    }

    public int getDarkColor() {
        return parseColor(darkColor);
    }

    /**
     * Each group has its own color index on the widget style; a group the switch does not cover
     * falls back to the widgets color.
     */
    public int getDefaultColor(WidgetGroup group) {
        switch (group) {
            case CONTROLLERS:
                return parseColor(widget.getControllersColor());
            case DISPLAYS:
                return parseColor(widget.getDisplaysColor());
            case INTERFACE:
                return parseColor(widget.getInterfaceColor());
            case OTHER:
                return parseColor(widget.getOtherColor());
            case NOTIFICATIONS:
                return parseColor(widget.getNotificationsColor());
            case SENSORS:
                return parseColor(widget.getSensorsColor());
        }
        return getWidgetsColor();
    }

    /**
     * TERMINAL and LCD use their style's default index unless it is -1. Every other type, and
     * those two when the index is -1, get the widgets color.
     */
    public int getDefaultColor(WidgetType type) {
        //-1 means no type specific color, falling back to widgets color
        switch (type) {
            case TERMINAL:
                int terminalColor = widget.terminal.getDefaultColor();
                if (terminalColor != -1) {
                    return parseColor(terminalColor);
                }
                break;
            case LCD:
                int lcdColor = widget.lcd.getDefaultColor();
                if (lcdColor != -1) {
                    return parseColor(lcdColor);
                }
        }
        return getWidgetsColor();
    }

    /**
     * An unknown name is logged with a new exception for the stack trace and mapped to the
     * "primary" entry. That entry is null if the theme has none.
     */
    public String getFont(String font) {
        if (fonts.containsKey(font)) {
            return fonts.get(font);
        }
        AppLog.logError("AppTheme", "font not found: " + font, new IllegalArgumentException());
        return fonts.get("primary");
    }

    public int getLightColor() {
        return parseColor(lightColor);
    }

    public String getName() {
        return name;
    }

    /**
     * Built once, on the first call, from this theme. Because palette is transient and not copied,
     * a variant made by the copy constructor builds its own.
     */
    public ThemePalette getPalette() {
        if (palette == null) {
            palette = new ThemePalette(this);
        }
        return palette;
    }

    /**
     * Parses the header background slot on the first call and caches the result.
     */
    public int getPrimaryColor() {
        if (primaryColor == Integer.MIN_VALUE) {
            primaryColor = parseColor(header.getBackgroundColor());
        }
        return primaryColor;
    }

    /**
     * Cached after the first parse; setProjectActiveBackgroundColor overwrites the cache with an
     * explicit ARGB value.
     */
    public int getProjectActiveBackgroundColor() {
        if (projectActiveBgColor == Integer.MIN_VALUE) {
            projectActiveBgColor = parseColor(projectStyle.getActiveBackgroundColor());
        }
        return projectActiveBgColor;
    }

    /**
     * Reverse lookup that compares parsed ARGB values. HashMap iteration order is unspecified, so
     * when two tags resolve to the same color either may be returned; a color with no tag gives
     * null.
     */
    public String getTagByColor(int color) {
        if (colorsMap == null) {
            return null;
        }

        for (String tag : colorsMap.keySet()) {
            int c = parseColor(colorsMap.get(tag));
            if (c == color) {
                return tag;
            }
        }

        return null;
    }

    /**
     * Returns null for a tag that is not in the map.
     */
    public TextStyle getTextStyle(String textTag) {
        return textStyles.get(textTag);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Same lazy caching as the primary color; setWidgetBackgroundColor can overwrite it.
     */
    public int getWidgetBackgroundColor() {
        if (widgetBgColor == Integer.MIN_VALUE) {
            widgetBgColor = parseColor(widget.getBackgroundColor());
        }
        return widgetBgColor;
    }

    public boolean isLight() {
        return light;
    }

    /**
     * Alpha 1 keeps the alpha byte that parsing produced.
     */
    public int parseColor(int colorIndex) {
        return parseColor(colorIndex, 1f);
    }

    /**
     * Indices outside the array fall back to slot 0, so -1 and colors.length both read colors[0].
     */
    public int parseColor(int colorIndex, float alpha) {
        if (colorIndex >= colors.length || colorIndex < 0) {
            colorIndex = 0;
        }
        return parseColor(colors[colorIndex], alpha);
    }

    /**
     * Uses the text style's color index and its own alpha; the overload below takes the alpha from
     * the caller instead.
     */
    public int parseColor(TextStyle textStyle) {
        return parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public int parseColor(TextStyle textStyle, float alpha) {
        return parseColor(textStyle.getColor(), alpha);
    }

    /**
     * Package-private so ThemeManager can store an ARGB int here, replacing the value that would
     * be parsed from the style.
     */
    void setProjectActiveBackgroundColor(int projectActiveBgColor) {
        this.projectActiveBgColor = projectActiveBgColor;
    }

    void setWidgetBackgroundColor(int widgetBgColor) {
        this.widgetBgColor = widgetBgColor;
    }
}
