/*
 * Holds the visual settings for widgets in a theme. These are plain colour, stroke, radius, alpha
 * and text-style values shared by all widgets, plus one nested style object per widget type, each
 * bound by Gson's @SerializedName to the JSON key given. The primitive and string values are
 * private and read through getters; setters exist only for the background and the six tab-group
 * colours. A copy constructor duplicates an instance field by field and shares the nested style
 * objects with its source. The class is final, so it cannot be subclassed.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.themes.styles.widgets.LedStyle;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.themes.styles.widgets.TimerStyle;
import com.zenbefen.android.themes.styles.widgets.TwitterStyle;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

/**
 * Base style class for widgets.
 *
 */
public final class WidgetBaseStyle {

    /**
     * Colours are stored as plain ints with no conversion or range check, so whatever value is
     * loaded or set is returned unchanged by its getter.
     */
    private int backgroundColor;
    private int borderStrokeWidth;
    private int borderStrokeColor;

    private int cornerRadius;
    private int shadowColor;
    /**
     * shadowAlpha, like highlightAlpha, is a float that stays 0 when never loaded; only
     * resizeFrameAlpha has a non-zero initial value.
     */
    private float shadowAlpha;

    private int highlightedShadowColor;
    private int highlightColor;
    private float highlightAlpha;

    /**
     * Label text styles are strings that stay null when not supplied; toString prints them inside
     * quotes, giving 'null' in that case.
     */
    private String nameLabelTextStyle;
    private String pinLabelTextStyle;

    //resize frame
    private int resizeFrameColor;
    /**
     * The 1f initializer runs whenever the no-argument constructor does, and Gson uses that
     * constructor for this class, so theme JSON without this key leaves 1f rather than 0.
     */
    private float resizeFrameAlpha = 1f;

    //tabs
    private int controllersColor;
    /**
     * Besides the background, these six tab-group colours are the only values with setters. A copy
     * made by the copy constructor holds its own ints, so later setter calls on the copy leave the
     * source unchanged.
     */
    private int displaysColor;
    private int notificationsColor;
    private int otherColor;
    private int sensorsColor;
    private int interfaceColor;

    /**
     * Each public field below is filled from the JSON key in its annotation, which can differ from
     * the field name: "BLE" fills bluetooth, "zeRGBa" fills rgb and "EnhancedGraph" fills
     * superGraph. A key absent from the JSON leaves its field null, so callers must check before
     * use.
     */
    @SerializedName("Button")
    public ButtonStyle button;

    @SerializedName("Slider")
    public SliderStyle slider;

    @SerializedName("Gauge")
    public GaugeStyle gauge;

    @SerializedName("HistoryGraph")
    public HistoryGraphStyle historyGraph;

    @SerializedName("LCD")
    public LCDStyle lcd;

    @SerializedName("zeRGBa")
    public RGBStyle rgb;

    @SerializedName("LED")
    public LedStyle led;

    @SerializedName("RTC")
    public RTCStyle rtc;

    @SerializedName("Terminal")
    public TerminalStyle terminal;

    @SerializedName("Graph")
    public GraphStyle graph;

    @SerializedName("Joystick")
    public JoystickStyle joystick;

    @SerializedName("Timer")
    public TimerStyle timer;

    @SerializedName("ValueDisplay")
    public ValueDisplayStyle valueDisplay;

    @SerializedName("Bridge")
    public BridgeStyle bridge;

    @SerializedName("Notification")
    public NotificationStyle notification;

    @SerializedName("Mail")
    public MailStyle mail;

    @SerializedName("Twitter")
    public TwitterStyle twitter;

    @SerializedName("Tabs")
    public TabsStyle tabs;

    @SerializedName("BLE")
    public BluetoothStyle bluetooth;

    @SerializedName("Table")
    public TableStyle table;

    @SerializedName("Player")
    public PlayerStyle player;

    @SerializedName("TimeInput")
    public TimeInputStyle timeInput;

    @SerializedName("WebHook")
    public WebHookStyle webHook;

    @SerializedName("GPS")
    public GPSStyle gps;

    @SerializedName("Map")
    public MapStyle map;

    @SerializedName("Video")
    public VideoStyle video;

    @SerializedName("Level")
    public LevelStyle level;

    @SerializedName("EnhancedGraph")
    public SuperGraphStyle superGraph;

    @SerializedName("DeviceTiles")
    public DeviceTilesStyle deviceTiles;

    /**
     * Creates an empty style in which every field keeps its Java default (0, 0f or null), except
     * resizeFrameAlpha, which is 1f.
     */
    public WidgetBaseStyle() {
    }

    /**
     * Makes a shallow copy: ints and floats are copied by value, strings are immutable, but each
     * nested widget style is the same instance as in the source. Changing, for example, the
     * contents of copy.button also changes the source's button. A null argument throws
     * NullPointerException on the first read. Any field added to the class must also be copied
     * here, or copies will carry its default.
     */
    public WidgetBaseStyle(WidgetBaseStyle widgetBaseStyle) {
        button = widgetBaseStyle.button;
        slider = widgetBaseStyle.slider;
        gauge = widgetBaseStyle.gauge;
        historyGraph = widgetBaseStyle.historyGraph;
        lcd = widgetBaseStyle.lcd;
        rgb = widgetBaseStyle.rgb;
        led = widgetBaseStyle.led;
        rtc = widgetBaseStyle.rtc;
        terminal = widgetBaseStyle.terminal;
        graph = widgetBaseStyle.graph;
        joystick = widgetBaseStyle.joystick;
        timer = widgetBaseStyle.timer;
        valueDisplay = widgetBaseStyle.valueDisplay;
        bridge = widgetBaseStyle.bridge;
        notification = widgetBaseStyle.notification;
        mail = widgetBaseStyle.mail;
        twitter = widgetBaseStyle.twitter;
        tabs = widgetBaseStyle.tabs;
        bluetooth = widgetBaseStyle.bluetooth;
        table = widgetBaseStyle.table;
        player = widgetBaseStyle.player;
        timeInput = widgetBaseStyle.timeInput;
        webHook = widgetBaseStyle.webHook;
        gps = widgetBaseStyle.gps;
        map = widgetBaseStyle.map;
        video = widgetBaseStyle.video;
        level = widgetBaseStyle.level;
        superGraph = widgetBaseStyle.superGraph;
        deviceTiles = widgetBaseStyle.deviceTiles;
        // Each assignment reads only the source, so the order of these lines has no effect.
        borderStrokeWidth = widgetBaseStyle.borderStrokeWidth;
        borderStrokeColor = widgetBaseStyle.borderStrokeColor;
        backgroundColor = widgetBaseStyle.backgroundColor;
        cornerRadius = widgetBaseStyle.cornerRadius;
        shadowColor = widgetBaseStyle.shadowColor;
        shadowAlpha = widgetBaseStyle.shadowAlpha;
        highlightedShadowColor = widgetBaseStyle.highlightedShadowColor;
        highlightColor = widgetBaseStyle.highlightColor;
        highlightAlpha = widgetBaseStyle.highlightAlpha;
        nameLabelTextStyle = widgetBaseStyle.nameLabelTextStyle;
        pinLabelTextStyle = widgetBaseStyle.pinLabelTextStyle;
        resizeFrameColor = widgetBaseStyle.resizeFrameColor;
        // The source's value overwrites the 1f set by the initializer, so a source holding 0
        // yields a copy holding 0.
        resizeFrameAlpha = widgetBaseStyle.resizeFrameAlpha;
        controllersColor = widgetBaseStyle.controllersColor;
        displaysColor = widgetBaseStyle.displaysColor;
        notificationsColor = widgetBaseStyle.notificationsColor;
        otherColor = widgetBaseStyle.otherColor;
        sensorsColor = widgetBaseStyle.sensorsColor;
        interfaceColor = widgetBaseStyle.interfaceColor;
    }

    /**
     * Getters return stored values with no fallback, so a colour that was never loaded or set
     * reads as 0.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderStrokeColor() {
        return borderStrokeColor;
    }

    public int getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public int getControllersColor() {
        return controllersColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getDisplaysColor() {
        return displaysColor;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getHighlightedShadowColor() {
        return highlightedShadowColor;
    }

    public int getInterfaceColor() {
        return interfaceColor;
    }

    public String getNameLabelTextStyle() {
        return nameLabelTextStyle;
    }

    public int getNotificationsColor() {
        return notificationsColor;
    }

    public int getOtherColor() {
        return otherColor;
    }

    public String getPinLabelTextStyle() {
        return pinLabelTextStyle;
    }

    public float getResizeFrameAlpha() {
        return resizeFrameAlpha;
    }

    public int getResizeFrameColor() {
        return resizeFrameColor;
    }

    public int getSensorsColor() {
        return sensorsColor;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Unlike the tab-colour setters, this setter has package access, so only classes in this
     * styles package can change the background colour.
     */
    void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setControllersColor(int controllersColor) {
        this.controllersColor = controllersColor;
    }

    public void setDisplaysColor(int displaysColor) {
        this.displaysColor = displaysColor;
    }

    public void setInterfaceColor(int interfaceColor) {
        this.interfaceColor = interfaceColor;
    }

    public void setNotificationsColor(int notificationsColor) {
        this.notificationsColor = notificationsColor;
    }

    public void setOtherColor(int otherColor) {
        this.otherColor = otherColor;
    }

    public void setSensorsColor(int sensorsColor) {
        this.sensorsColor = sensorsColor;
    }

    /**
     * The output lists the border, background, corner, shadow, highlight and label values and, of
     * the nested styles, only button, slider, gauge and historyGraph, each through its own
     * toString. highlightedShadowColor, the resize frame values, the tab colours and the other
     * widget styles are left out.
     */
    @Override
    public String toString() {
        return "WidgetBaseStyle{" +
                "borderStrokeWidth=" + borderStrokeWidth +
                ", borderStrokeColor=" + borderStrokeColor +
                ", backgroundColor=" + backgroundColor +
                ", cornerRadius=" + cornerRadius +
                ", shadowColor=" + shadowColor +
                ", shadowAlpha=" + shadowAlpha +
                ", highlightColor=" + highlightColor +
                ", highlightAlpha=" + highlightAlpha +
                ", nameLabelTextStyle='" + nameLabelTextStyle + '\'' +
                ", pinLabelTextStyle='" + pinLabelTextStyle + '\'' +
                ", button=" + button +
                ", slider=" + slider +
                ", gauge=" + gauge +
                ", historyGraph=" + historyGraph +
                '}';
    }
}
