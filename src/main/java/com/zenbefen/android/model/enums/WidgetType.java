/*
 * Maps each widget kind to everything the rest of the app asks about it: a dashboard adapter, a
 * communication helper, a Widget model class, a pin filter, default value ranges from a
 * HardwareModel, string and drawable ids, an energy cost, a group, a pin mode, a resize mode and
 * several capability flags. find() turns a stored name into a constant, and the per-kind methods
 * are then called on that constant. The enum declares no fields, so there is no shared state.
 * Every method is a switch on this, and the three create methods build a new object on every call.
 * createAdapter(), createHelper() and getControlClass() list the same kinds. Each other method
 * picks its own subset and default, so a newly added kind quietly takes those defaults (energy
 * 200, pin mode OUT, resize NONE, a null doc file name) until cases are added.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.helpers.widgets.PlaceholderHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.ButtonHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.OneAxisJoystickHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.RgbHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.SliderHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.StepHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.TimerHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.TwoAxisJoystickHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.VerticalSliderHelper;
import com.zenbefen.android.communication.helpers.widgets.controllers.VerticalStepHelper;
import com.zenbefen.android.communication.helpers.widgets.devicemanagement.DeviceTilesSync;
import com.zenbefen.android.communication.helpers.widgets.devicemanagement.SelectorWidgetSync;
import com.zenbefen.android.communication.helpers.widgets.displays.GaugeSync;
import com.zenbefen.android.communication.helpers.widgets.displays.GraphSync;
import com.zenbefen.android.communication.helpers.widgets.displays.HistoryGraphSync;
import com.zenbefen.android.communication.helpers.widgets.displays.LabeledValueSync;
import com.zenbefen.android.communication.helpers.widgets.displays.LcdSync;
import com.zenbefen.android.communication.helpers.widgets.displays.LedSync;
import com.zenbefen.android.communication.helpers.widgets.displays.LevelSync;
import com.zenbefen.android.communication.helpers.widgets.displays.SuperGraphHandler;
import com.zenbefen.android.communication.helpers.widgets.displays.TerminalHandler;
import com.zenbefen.android.communication.helpers.widgets.displays.UrlValidator;
import com.zenbefen.android.communication.helpers.widgets.displays.ValueDisplayHandler;
import com.zenbefen.android.communication.helpers.widgets.displays.VerticalLevelDisplayHandler;
import com.zenbefen.android.communication.controls.InputFieldHelper;
import com.zenbefen.android.communication.controls.MapHelper;
import com.zenbefen.android.communication.controls.MenuHelper;
import com.zenbefen.android.communication.controls.TableHelper;
import com.zenbefen.android.communication.controls.TabsHelper;
import com.zenbefen.android.communication.controls.TimeInputHelper;
import com.zenbefen.android.communication.converters.notifications.MailConverter;
import com.zenbefen.android.communication.converters.notifications.NotificationConverter;
import com.zenbefen.android.communication.converters.notifications.TwitterConverter;
import com.zenbefen.android.communication.converters.other.BluetoothConverter;
import com.zenbefen.android.communication.converters.other.BluetoothSerialConverter;
import com.zenbefen.android.communication.converters.other.BridgeConverter;
import com.zenbefen.android.communication.converters.other.EventorConverter;
import com.zenbefen.android.communication.converters.other.ImageConverter;
import com.zenbefen.android.communication.converters.other.PlayerConverter;
import com.zenbefen.android.communication.converters.other.RtcConverter;
import com.zenbefen.android.communication.converters.other.WebHookConverter;
import com.zenbefen.android.communication.converters.sensors.AccelerometerConverter;
import com.zenbefen.android.communication.converters.sensors.BarometerConverter;
import com.zenbefen.android.communication.converters.sensors.GPSTriggerHelper;
import com.zenbefen.android.communication.converters.sensors.GpsStreamConverter;
import com.zenbefen.android.communication.converters.sensors.GravitySensorHelper;
import com.zenbefen.android.communication.converters.sensors.HumiditySensorHelper;
import com.zenbefen.android.communication.converters.sensors.LightSensorHelper;
import com.zenbefen.android.communication.converters.sensors.ProximitySensorHelper;
import com.zenbefen.android.communication.converters.sensors.TemperatureSensorHelper;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.filter.AVSupportFilter;
import com.zenbefen.android.model.filter.AllSupportFilter;
import com.zenbefen.android.model.filter.OnlyVirtualSupportFilter;
import com.zenbefen.android.model.filter.PVSupportFilter;
import com.zenbefen.android.model.filter.PWMVirtualSupportFilter;
import com.zenbefen.android.model.filter.PinFilter;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.model.widget.controllers.VerticalSlider;
import com.zenbefen.android.model.widget.controllers.VerticalStep;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.VerticalLevelDisplay;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.InputField;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.Bridge;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.webhook.WebHook;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.AccelerometerWidget;
import com.zenbefen.android.widget.dashboard.controls.MenuWidget;
import com.zenbefen.android.widget.dashboard.controls.NotificationWidget;
import com.zenbefen.android.widget.dashboard.controls.JoystickWidget;
import com.zenbefen.android.widget.dashboard.controls.PlayerWidget;
import com.zenbefen.android.widget.dashboard.controls.ProximityWidget;
import com.zenbefen.android.widget.dashboard.controls.RgbWidget;
import com.zenbefen.android.widget.dashboard.controls.RtcWidget;
import com.zenbefen.android.widget.dashboard.controls.SliderWidget;
import com.zenbefen.android.widget.dashboard.controls.StepWidget;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;
import com.zenbefen.android.widget.dashboard.controls.TableWidgetBinder;
import com.zenbefen.android.widget.dashboard.controls.TabsWidgetBinder;
import com.zenbefen.android.widget.dashboard.controls.TemperatureSensorWidgetBinder;
import com.zenbefen.android.widget.dashboard.controls.TerminalAdapter;
import com.zenbefen.android.widget.dashboard.controls.TimeInputAdapter;
import com.zenbefen.android.widget.dashboard.controls.TimerAdapter;
import com.zenbefen.android.widget.dashboard.controls.TwitterAdapter;
import com.zenbefen.android.widget.dashboard.controls.TwoAxisJoystickWidget;
import com.zenbefen.android.widget.dashboard.controls.ValueDisplayWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalLevelWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalSliderWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalStepWidget;
import com.zenbefen.android.widget.dashboard.controls.VideoControl;
import com.zenbefen.android.widget.dashboard.controls.WebHookControl;
import com.zenbefen.android.widget.dashboard.controls.BarometerControl;
import com.zenbefen.android.widget.dashboard.controls.BluetoothSerialControl;
import com.zenbefen.android.widget.dashboard.controls.BluetoothControl;
import com.zenbefen.android.widget.dashboard.controls.BridgeControl;
import com.zenbefen.android.widget.dashboard.controls.ButtonControl;
import com.zenbefen.android.widget.dashboard.controls.CoverControl;
import com.zenbefen.android.widget.dashboard.controls.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.controls.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.controls.EventorWidget;
import com.zenbefen.android.widget.dashboard.controls.GpsStreamWidget;
import com.zenbefen.android.widget.dashboard.controls.GpsTriggerWidget;
import com.zenbefen.android.widget.dashboard.controls.GaugeWidget;
import com.zenbefen.android.widget.dashboard.controls.GraphWidget;
import com.zenbefen.android.widget.dashboard.controls.GravitySensorWidget;
import com.zenbefen.android.widget.dashboard.controls.HistoryGraphWidget;
import com.zenbefen.android.widget.dashboard.controls.HumiditySensorWidget;
import com.zenbefen.android.widget.dashboard.controls.ImageControl;
import com.zenbefen.android.widget.dashboard.controls.InputFieldControl;
import com.zenbefen.android.widget.dashboard.controls.LcdControl;
import com.zenbefen.android.widget.dashboard.controls.ValueDisplayControl;
import com.zenbefen.android.widget.dashboard.controls.LedControl;
import com.zenbefen.android.widget.dashboard.controls.LevelControl;
import com.zenbefen.android.widget.dashboard.controls.LightSensorWidget;
import com.zenbefen.android.widget.dashboard.controls.MailWidget;
import com.zenbefen.android.widget.dashboard.controls.MapWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A constant's behaviour is the sum of the switch cases that name it, since nothing else is
 * attached to it. A constant named in no switch at all, such as GAMEPAD or SD_CARD, gets the
 * default of every method.
 */
public enum WidgetType {
    /**
     * ROTARY_KNOB, TWO_WAY_ARROW, FOUR_WAY_ARROW, GAMEPAD and KEYPAD have no case in
     * createAdapter(), createHelper() or getControlClass(), so they are built with the same
     * fallback objects as NOT_SUPPORTED. KNOB differs from them only by having its own doc file
     * name in getDocFileName().
     */
    BUTTON, SLIDER, VERTICAL_SLIDER, KNOB, ROTARY_KNOB, RGB, TWO_WAY_ARROW, FOUR_WAY_ARROW, ONE_AXIS_JOYSTICK,
    TWO_AXIS_JOYSTICK, GAMEPAD, KEYPAD, STEP, VERTICAL_STEP, LED, DIGIT4_DISPLAY, GAUGE, LCD, GRAPH,
    LABELED_VALUE_DISPLAY, ENHANCED_GRAPH, LEVEL_DISPLAY, VERTICAL_LEVEL_DISPLAY, AUDIO, MICROPHONE, GYROSCOPE,
    TERMINAL, TWITTER, EMAIL, NOTIFICATION, VIDEO, SD_CARD, EVENTOR, RTC, TIMER, BRIDGE,
    LOGGER, TABS, WEBHOOK, IMAGE, BLUETOOTH, BLUETOOTH_SERIAL, GPS_TRIGGER, GPS_STREAMING, LIGHT, TEMPERATURE, PROXIMITY,
    /**
     * PRESSURE is named only in getWidgetGroup(), where it counts as a sensor. Every other method
     * gives it the default, so it gets the fallback adapter, helper and model class, a null doc
     * file name, the energy cost 200 and app_name for both title lookups.
     */
    ACCELEROMETER, GRAVITY, BAROMETER, HUMIDITY, PRESSURE,

    /**
     * With no fields or constructors in the enum, these later kinds get special treatment only
     * where a switch lists them. FIELD_INPUT, for instance, has its own adapter, helper, model
     * class, doc file, title, filter and HORIZONTAL resize. Its energy cost (200), icon (the
     * webhook drawable) and empty title (its normal title) come from defaults.
     */
    MENU, DEVICE_SELECTOR, FIELD_INPUT, MAP, TABLE, TIME_INPUT, PLAYER,

    /**
     * NOT_SUPPORTED is the fallback for unknown names. It has no explicit case anywhere, so every
     * method returns its default for it: CoverControl, PlaceholderHelper, NotSupportedWidget and
     * so on.
     */
    DEVICE_TILES, NOT_SUPPORTED;

    /**
     * Compares each constant's toString() with the given string. toString() is not overridden
     * here, so it is the declared constant name. The match is exact and case-sensitive: "BUTTON"
     * gives BUTTON, but "button" or "BUTTON " give the fallback constant.
     */
    public static WidgetType find(String name) {
        // values() returns a fresh copy of the constant array on each call, and the loop walks it
        // in declaration order, so every lookup scans up to all constants.
        for (WidgetType wt : WidgetType.values()) {
            // equals is called on the constant's string, not on the argument, so a null name
            // simply fails to match instead of throwing NullPointerException.
            if (wt.toString().equals(name)) {
                return wt;
            }
        }

        // A constant is returned instead of null or an exception, so callers can write
        // find(name).createAdapter() without a null check. A misspelled name, an unknown name or
        // null all degrade to NOT_SUPPORTED.
        return NOT_SUPPORTED;
    }

    /**
     * Builds a new dashboard adapter on each call; nothing is cached. The adapter class cannot be
     * derived from the constant name. DIGIT4_DISPLAY gets ValueDisplayWidget while
     * LABELED_VALUE_DISPLAY gets ValueDisplayControl, and TEMPERATURE gets
     * TemperatureSensorWidgetBinder. Trace a kind through this switch rather than by class suffix.
     */
    public BaseWidgetAdapter createAdapter() {
        BaseWidgetAdapter adapter;
        // Every case and the default assign adapter with new before break, so the variable is
        // definitely assigned and the returned adapter is never null.
        switch (this) {
            case BUTTON: {
                adapter = new ButtonControl();
                break;
            }
            case SLIDER: {
                adapter = new SliderWidget();
                break;
            }
            case VERTICAL_SLIDER: {
                adapter = new VerticalSliderWidget();
                break;
            }
            case TIMER: {
                adapter = new TimerAdapter();
                break;
            }
            // ONE_AXIS_JOYSTICK alone maps to JoystickWidget. TWO_AXIS_JOYSTICK, which
            // getDocFileName() and getIconResId() pair with joystick.md and ic_widget_joystick,
            // has its own TwoAxisJoystickWidget below.
            case ONE_AXIS_JOYSTICK: {
                adapter = new JoystickWidget();
                break;
            }
            case TWO_AXIS_JOYSTICK: {
                adapter = new TwoAxisJoystickWidget();
                break;
            }
            case RGB: {
                adapter = new RgbWidget();
                break;
            }
            case STEP: {
                adapter = new StepWidget();
                break;
            }
            case VERTICAL_STEP: {
                adapter = new VerticalStepWidget();
                break;
            }
            case DIGIT4_DISPLAY: {
                adapter = new ValueDisplayWidget();
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                adapter = new ValueDisplayControl();
                break;
            }
            case LED: {
                adapter = new LedControl();
                break;
            }
            case GAUGE: {
                adapter = new GaugeWidget();
                break;
            }
            case LCD: {
                adapter = new LcdControl();
                break;
            }
            case GRAPH: {
                adapter = new GraphWidget();
                break;
            }
            // ENHANCED_GRAPH and LOGGER are graph kinds with separate adapters, SuperGraphWidget
            // and HistoryGraphWidget, even though getIconResId() gives ENHANCED_GRAPH the same
            // drawable as GRAPH.
            case ENHANCED_GRAPH: {
                adapter = new SuperGraphWidget();
                break;
            }
            case LOGGER: {
                adapter = new HistoryGraphWidget();
                break;
            }
            case TERMINAL: {
                adapter = new TerminalAdapter();
                break;
            }
            case VIDEO: {
                adapter = new VideoControl();
                break;
            }
            case LEVEL_DISPLAY: {
                adapter = new LevelControl();
                break;
            }
            case VERTICAL_LEVEL_DISPLAY: {
                adapter = new VerticalLevelWidget();
                break;
            }
            case TWITTER: {
                adapter = new TwitterAdapter();
                break;
            }
            case NOTIFICATION: {
                adapter = new NotificationWidget();
                break;
            }
            case EMAIL: {
                adapter = new MailWidget();
                break;
            }
            case BRIDGE: {
                adapter = new BridgeControl();
                break;
            }
            case RTC: {
                adapter = new RtcWidget();
                break;
            }
            case EVENTOR: {
                adapter = new EventorWidget();
                break;
            }
            case PLAYER: {
                adapter = new PlayerWidget();
                break;
            }
            case WEBHOOK: {
                adapter = new WebHookControl();
                break;
            }
            case IMAGE: {
                adapter = new ImageControl();
                break;
            }
            case BLUETOOTH: {
                adapter = new BluetoothControl();
                break;
            }
            case BLUETOOTH_SERIAL: {
                adapter = new BluetoothSerialControl();
                break;
            }
            case GPS_STREAMING: {
                adapter = new GpsStreamWidget();
                break;
            }
            case GPS_TRIGGER: {
                adapter = new GpsTriggerWidget();
                break;
            }
            case ACCELEROMETER: {
                adapter = new AccelerometerWidget();
                break;
            }
            case GRAVITY: {
                adapter = new GravitySensorWidget();
                break;
            }
            case LIGHT: {
                adapter = new LightSensorWidget();
                break;
            }
            case PROXIMITY: {
                adapter = new ProximityWidget();
                break;
            }
            case TEMPERATURE: {
                adapter = new TemperatureSensorWidgetBinder();
                break;
            }
            case HUMIDITY: {
                adapter = new HumiditySensorWidget();
                break;
            }
            case BAROMETER: {
                adapter = new BarometerControl();
                break;
            }
            case DEVICE_TILES: {
                adapter = new DeviceTilesWidget();
                break;
            }
            case DEVICE_SELECTOR: {
                adapter = new DeviceSelectorWidget();
                break;
            }
            case TABS: {
                adapter = new TabsWidgetBinder();
                break;
            }
            case MENU: {
                adapter = new MenuWidget();
                break;
            }
            case TABLE: {
                adapter = new TableWidgetBinder();
                break;
            }
            case TIME_INPUT: {
                adapter = new TimeInputAdapter();
                break;
            }
            case MAP: {
                adapter = new MapWidget();
                break;
            }
            case FIELD_INPUT: {
                adapter = new InputFieldControl();
                break;
            }
            // Reached by KNOB, GAMEPAD, PRESSURE, NOT_SUPPORTED and every other kind without a
            // case above, so callers never have to handle a missing adapter.
            default: {
                adapter = new CoverControl();
                break;
            }
        }

        return adapter;
    }

    /**
     * Returns a new PinFilter for this kind, chosen by the case groups below. Every other kind,
     * BUTTON, TIMER and the value displays among them, gets AllSupportFilter. The slider and step
     * kinds that get PVSupportFilter are also the ones that get PWM-based default ranges in
     * getDefaultMinValue() and getDefaultMaxValue(). Most kinds with AVSupportFilter take their
     * ranges from getArMin() and getArMax().
     */
    public PinFilter createFilter() {
        PinFilter filter;
        switch (this) {
            // Both joystick kinds use PWMVirtualSupportFilter rather than the PVSupportFilter of
            // the sliders and steps, even though isPWMSupported() returns true for all of them.
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK: {
                filter = new PWMVirtualSupportFilter();
                break;
            }
            // LIGHT, TEMPERATURE and BAROMETER share this filter with the displays.
            // getDefaultMinValue() and getDefaultMaxValue() have no case for them, so their
            // default range is 0 to 0 whatever the model.
            case GAUGE:
            case LCD:
            case GRAPH:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case LIGHT:
            case TEMPERATURE:
            case BAROMETER: {
                filter = new AVSupportFilter();
                break;
            }
            // These kinds may bind only to virtual pins. The filter and getPinMode() are decided
            // separately: LED, TERMINAL, DEVICE_TILES, TABLE and MAP are IN there, while RTC,
            // EVENTOR, WEBHOOK and the sensors listed here are OUT.
            case LED:
            case TERMINAL:
            case VIDEO:
            case RTC:
            case EVENTOR:
            case PLAYER:
            case WEBHOOK:
            case GPS_STREAMING:
            case ACCELEROMETER:
            case GRAVITY:
            case DEVICE_TILES:
            case MENU:
            case TABLE:
            case TIME_INPUT:
            case MAP:
            case FIELD_INPUT:{
                filter = new OnlyVirtualSupportFilter();
                break;
            }
            // Horizontal and vertical sliders and steps share PVSupportFilter. A new vertical or
            // horizontal variant left off this list falls to AllSupportFilter.
            case SLIDER:
            case VERTICAL_SLIDER:
            case STEP:
            case VERTICAL_STEP: {
                filter = new PVSupportFilter();
                break;
            }
            // No break follows this default. Because it is the last label, control leaves the
            // switch anyway, but any label added below it would be entered by fall-through from
            // here.
            default: {
                filter = new AllSupportFilter();
            }
        }
        return filter;
    }

    /**
     * Creates a new communication helper for this kind on every call. The cases mirror
     * createAdapter() one to one, and unmatched kinds get PlaceholderHelper. When adding a
     * widget kind, update this switch together with createAdapter() and getControlClass(), or the
     * kind will mix a dedicated adapter with a default helper.
     */
    public WidgetHelper createHelper() {
        // Helper class names mix several styles (Helper, Sync, Handler, Converter, and
        // UrlValidator for VIDEO), so a kind's helper can only be found through this switch, not
        // by its name.
        WidgetHelper helper;
        switch (this) {
            case BUTTON: {
                helper = new ButtonHelper();
                break;
            }
            case SLIDER: {
                helper = new SliderHelper();
                break;
            }
            case VERTICAL_SLIDER: {
                helper = new VerticalSliderHelper();
                break;
            }
            case TIMER: {
                helper = new TimerHelper();
                break;
            }
            case ONE_AXIS_JOYSTICK: {
                helper = new OneAxisJoystickHelper();
                break;
            }
            case TWO_AXIS_JOYSTICK: {
                helper = new TwoAxisJoystickHelper();
                break;
            }
            case RGB: {
                helper = new RgbHelper();
                break;
            }
            case STEP: {
                helper = new StepHelper();
                break;
            }
            case VERTICAL_STEP: {
                helper = new VerticalStepHelper();
                break;
            }
            // DIGIT4_DISPLAY pairs with ValueDisplayHandler here, ValueDisplayWidget in
            // createAdapter() and ValueDisplay in getControlClass(). value_display.md and
            // title_empty_display also belong to DIGIT4_DISPLAY, not to LABELED_VALUE_DISPLAY.
            case DIGIT4_DISPLAY: {
                helper = new ValueDisplayHandler();
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                helper = new LabeledValueSync();
                break;
            }
            case LED: {
                helper = new LedSync();
                break;
            }
            case GAUGE: {
                helper = new GaugeSync();
                break;
            }
            case LCD: {
                helper = new LcdSync();
                break;
            }
            case GRAPH: {
                helper = new GraphSync();
                break;
            }
            case ENHANCED_GRAPH: {
                helper = new SuperGraphHandler();
                break;
            }
            case LOGGER: {
                helper = new HistoryGraphSync();
                break;
            }
            case TERMINAL: {
                helper = new TerminalHandler();
                break;
            }
            // VIDEO's helper is UrlValidator, unlike the other display kinds, which use Sync or
            // Handler classes.
            case VIDEO: {
                helper = new UrlValidator();
                break;
            }
            case LEVEL_DISPLAY: {
                helper = new LevelSync();
                break;
            }
            case VERTICAL_LEVEL_DISPLAY: {
                helper = new VerticalLevelDisplayHandler();
                break;
            }
            case TWITTER: {
                helper = new TwitterConverter();
                break;
            }
            case NOTIFICATION: {
                helper = new NotificationConverter();
                break;
            }
            case EMAIL: {
                helper = new MailConverter();
                break;
            }
            case BRIDGE: {
                helper = new BridgeConverter();
                break;
            }
            case RTC: {
                helper = new RtcConverter();
                break;
            }
            case EVENTOR: {
                helper = new EventorConverter();
                break;
            }
            case PLAYER: {
                helper = new PlayerConverter();
                break;
            }
            case WEBHOOK: {
                helper = new WebHookConverter();
                break;
            }
            case IMAGE: {
                helper = new ImageConverter();
                break;
            }
            case BLUETOOTH: {
                helper = new BluetoothConverter();
                break;
            }
            case BLUETOOTH_SERIAL: {
                helper = new BluetoothSerialConverter();
                break;
            }
            case GPS_STREAMING: {
                helper = new GpsStreamConverter();
                break;
            }
            case GPS_TRIGGER: {
                helper = new GPSTriggerHelper();
                break;
            }
            case ACCELEROMETER: {
                helper = new AccelerometerConverter();
                break;
            }
            case GRAVITY: {
                helper = new GravitySensorHelper();
                break;
            }
            case LIGHT: {
                helper = new LightSensorHelper();
                break;
            }
            case PROXIMITY: {
                helper = new ProximitySensorHelper();
                break;
            }
            case TEMPERATURE: {
                helper = new TemperatureSensorHelper();
                break;
            }
            case HUMIDITY: {
                helper = new HumiditySensorHelper();
                break;
            }
            case BAROMETER: {
                helper = new BarometerConverter();
                break;
            }
            case DEVICE_TILES: {
                helper = new DeviceTilesSync();
                break;
            }
            case DEVICE_SELECTOR: {
                helper = new SelectorWidgetSync();
                break;
            }
            case TABS: {
                helper = new TabsHelper();
                break;
            }
            case MENU: {
                helper = new MenuHelper();
                break;
            }
            case TABLE: {
                helper = new TableHelper();
                break;
            }
            case TIME_INPUT: {
                helper = new TimeInputHelper();
                break;
            }
            case MAP: {
                helper = new MapHelper();
                break;
            }
            case FIELD_INPUT: {
                helper = new InputFieldHelper();
                break;
            }
            default: {
                helper = new PlaceholderHelper();
                break;
            }
        }

        return helper;
    }

    /**
     * Returns a Class object rather than an instance, so no Widget is created here. The cases
     * match createAdapter() and createHelper(). Class names follow the kinds only loosely: EMAIL
     * gives Mail, LOGGER gives HistoryGraph, ENHANCED_GRAPH gives SuperGraph, DIGIT4_DISPLAY gives
     * ValueDisplay and FIELD_INPUT gives InputField.
     */
    public Class<? extends Widget> getControlClass() {
        Class<? extends Widget> controlClass;
        switch (this) {
            case BUTTON: {
                controlClass = Button.class;
                break;
            }
            case SLIDER: {
                controlClass = Slider.class;
                break;
            }
            case VERTICAL_SLIDER: {
                controlClass = VerticalSlider.class;
                break;
            }
            case TIMER: {
                controlClass = Timer.class;
                break;
            }
            case ONE_AXIS_JOYSTICK: {
                controlClass = OneAxisJoystick.class;
                break;
            }
            case TWO_AXIS_JOYSTICK: {
                controlClass = TwoAxisJoystick.class;
                break;
            }
            case RGB: {
                controlClass = RGB.class;
                break;
            }
            case STEP: {
                controlClass = Step.class;
                break;
            }
            case VERTICAL_STEP: {
                controlClass = VerticalStep.class;
                break;
            }
            case DIGIT4_DISPLAY: {
                controlClass = ValueDisplay.class;
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                controlClass = LabeledValueDisplay.class;
                break;
            }
            case LED: {
                controlClass = Led.class;
                break;
            }
            case GAUGE: {
                controlClass = Gauge.class;
                break;
            }
            case LCD: {
                controlClass = LCD.class;
                break;
            }
            case GRAPH: {
                controlClass = Graph.class;
                break;
            }
            case ENHANCED_GRAPH: {
                controlClass = SuperGraph.class;
                break;
            }
            case LOGGER: {
                controlClass = HistoryGraph.class;
                break;
            }
            case TERMINAL: {
                controlClass = Terminal.class;
                break;
            }
            case VIDEO: {
                controlClass = Video.class;
                break;
            }
            case LEVEL_DISPLAY: {
                controlClass = LevelDisplay.class;
                break;
            }
            case VERTICAL_LEVEL_DISPLAY: {
                controlClass = VerticalLevelDisplay.class;
                break;
            }
            case TWITTER: {
                controlClass = Twitter.class;
                break;
            }
            case NOTIFICATION: {
                controlClass = Notification.class;
                break;
            }
            case EMAIL: {
                controlClass = Mail.class;
                break;
            }
            case BRIDGE: {
                controlClass = Bridge.class;
                break;
            }
            case RTC: {
                controlClass = RTC.class;
                break;
            }
            case EVENTOR: {
                controlClass = Eventor.class;
                break;
            }
            case PLAYER: {
                controlClass = Player.class;
                break;
            }
            case WEBHOOK: {
                controlClass = WebHook.class;
                break;
            }
            case IMAGE: {
                controlClass = Image.class;
                break;
            }
            case BLUETOOTH: {
                controlClass = Bluetooth.class;
                break;
            }
            case BLUETOOTH_SERIAL: {
                controlClass = BluetoothSerial.class;
                break;
            }
            case GPS_STREAMING: {
                controlClass = GPSStream.class;
                break;
            }
            case GPS_TRIGGER: {
                controlClass = GPSTrigger.class;
                break;
            }
            case ACCELEROMETER: {
                controlClass = AccelerometerSensor.class;
                break;
            }
            case GRAVITY: {
                controlClass = GravitySensor.class;
                break;
            }
            case LIGHT: {
                controlClass = LightSensor.class;
                break;
            }
            case PROXIMITY: {
                controlClass = ProximitySensor.class;
                break;
            }
            case TEMPERATURE: {
                controlClass = TemperatureSensor.class;
                break;
            }
            case HUMIDITY: {
                controlClass = HumiditySensor.class;
                break;
            }
            case BAROMETER: {
                controlClass = BarometerSensor.class;
                break;
            }
            case DEVICE_TILES: {
                controlClass = DeviceTiles.class;
                break;
            }
            case DEVICE_SELECTOR: {
                controlClass = DeviceSelector.class;
                break;
            }
            case TABS: {
                controlClass = Tabs.class;
                break;
            }
            case MENU: {
                controlClass = Menu.class;
                break;
            }
            case TABLE: {
                controlClass = Table.class;
                break;
            }
            case TIME_INPUT: {
                controlClass = TimeInput.class;
                break;
            }
            case MAP: {
                // Map here is the imported com.zenbefen.android.model.widget.interfaces.map.Map.
                // java.util.Map is not imported in this file, which is why the bare name resolves
                // to the widget class; importing java.util.Map as well would make it ambiguous.
                controlClass = Map.class;
                break;
            }
            case FIELD_INPUT: {
                controlClass = InputField.class;
                break;
            }
            // A name that find() did not recognise ends here too, so code that dispatches on the
            // returned class sees NotSupportedWidget rather than null.
            default: {
                controlClass =  NotSupportedWidget.class;
                break;
            }
        }
        return controlClass;
    }

    /**
     * Derives a default upper bound from the board. The PWM-driven controllers read
     * model.getPwmMax(), and the value displays and graphs read model.getArMax(). For example,
     * SLIDER on a model whose getPwmMax() returns 100 gives 100. BUTTON, TIMER, LED, the sensors
     * and every other unlisted kind give 0 on any model.
     */
    public int getDefaultMaxValue(HardwareModel model) {
        int value = 0;

        // Checking model first means the getter calls below are never made on null. The cost is
        // that a null model and a kind outside both groups both yield the initial 0, and the
        // caller cannot tell them apart from the result.
        if (model != null) {
            // There is no default branch: an unlisted kind leaves value at 0, so for SLIDER with a
            // null model the result is 0.
            switch (this) {
                case SLIDER:
                case VERTICAL_SLIDER:
                case ONE_AXIS_JOYSTICK:
                case TWO_AXIS_JOYSTICK:
                case RGB:
                case STEP:
                case VERTICAL_STEP: {
                    value = model.getPwmMax();
                    break;
                }
                // ENHANCED_GRAPH and LOGGER are in this group even though createFilter() gives
                // them AllSupportFilter, so their default range comes from getArMax() whatever pin
                // they are bound to.
                case DIGIT4_DISPLAY:
                case LABELED_VALUE_DISPLAY:
                case GAUGE:
                case LCD:
                case GRAPH:
                case ENHANCED_GRAPH:
                case LOGGER:
                case LEVEL_DISPLAY:
                case VERTICAL_LEVEL_DISPLAY: {
                    value = model.getArMax();
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Mirrors getDefaultMaxValue(), using getPwmMin() and getArMin() for the same two groups. With
     * a model whose getArMin() is 0 and getArMax() is 1023, GAUGE gets the range 0 to 1023. Keep
     * both case lists identical, or a kind would pair a model-derived bound with a 0 bound.
     */
    public int getDefaultMinValue(HardwareModel model) {
        int value = 0;

        // Same null guard as in getDefaultMaxValue(): with a null model every kind returns 0.
        if (model != null) {
            switch (this) {
                case SLIDER:
                case VERTICAL_SLIDER:
                case ONE_AXIS_JOYSTICK:
                case TWO_AXIS_JOYSTICK:
                case RGB:
                case STEP:
                case VERTICAL_STEP: {
                    value = model.getPwmMin();
                    break;
                }
                case DIGIT4_DISPLAY:
                case LABELED_VALUE_DISPLAY:
                case GAUGE:
                case LCD:
                case GRAPH:
                case ENHANCED_GRAPH:
                case LOGGER:
                case LEVEL_DISPLAY:
                case VERTICAL_LEVEL_DISPLAY: {
                    value = model.getArMin();
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Returns only a bare file name, never a path. Some kinds share a file: both sliders use
     * slider.md, both steps use step.md, and both level displays use level_display.md. Kinds
     * without a case, such as ONE_AXIS_JOYSTICK, IMAGE, HUMIDITY, PRESSURE and NOT_SUPPORTED,
     * return null, so a caller that uses the result must allow for null.
     */
    public String getDocFileName() {
        // The variable starts as null and the switch has no default, so null is returned unchanged
        // for every unlisted kind.
        String fileName = null;
        switch (this) {
            case BUTTON: {
                fileName = "button.md"; break;
            }
            case SLIDER: {
                fileName = "slider.md"; break;
            }
            case TIMER: {
                fileName = "timer.md"; break;
            }
            case TWO_AXIS_JOYSTICK: {
                fileName = "joystick.md"; break;
            }
            case RGB: {
                fileName = "rgb.md"; break;
            }
            case STEP: {
                fileName = "step.md"; break;
            }
            case DIGIT4_DISPLAY: {
                fileName = "value_display.md"; break;
            }
            case LABELED_VALUE_DISPLAY: {
                fileName = "labeled_value.md"; break;
            }
            case LED: {
                fileName = "led.md"; break;
            }
            case GAUGE: {
                fileName = "gauge.md"; break;
            }
            case LCD: {
                fileName = "lcd.md"; break;
            }
            case GRAPH: {
                fileName = "graph.md"; break;
            }
            case TERMINAL: {
                fileName = "terminal.md"; break;
            }
            case VIDEO: {
                fileName = "video.md"; break;
            }
            case ENHANCED_GRAPH: {
                fileName = "super_chart.md"; break;
            }
            case LOGGER: {
                fileName = "history_graph.md"; break;
            }
            case VERTICAL_SLIDER: {
                fileName = "slider.md"; break;
            }
            case VERTICAL_STEP: {
                fileName = "step.md"; break;
            }
            case LEVEL_DISPLAY: {
                fileName = "level_display.md"; break;
            }
            // VERTICAL_LEVEL_DISPLAY shares level_display.md with LEVEL_DISPLAY, although
            // createAdapter() and getTitleResId() treat them as separate kinds.
            case VERTICAL_LEVEL_DISPLAY: {
                fileName = "level_display.md"; break;
            }
            case TWITTER: {
                fileName = "twitter.md"; break;
            }
            case NOTIFICATION: {
                fileName = "notification.md" ; break;
            }
            case EMAIL: {
                fileName = "email.md"; break;
            }
            case BRIDGE: {
                fileName = "bridge.md"; break;
            }
            case RTC: {
                fileName = "rtc.md"; break;
            }
            case EVENTOR: {
                fileName = "eventor.md"; break;
            }
            case PLAYER: {
                fileName = "music_player.md"; break;
            }
            case WEBHOOK: {
                fileName = "webhook.md"; break;
            }
            // The file names do not follow the constant names here: BLUETOOTH maps to ble.md and
            // BLUETOOTH_SERIAL to bluetooth.md.
            case BLUETOOTH: {
                fileName = "ble.md"; break;
            }
            case BLUETOOTH_SERIAL: {
                fileName = "bluetooth.md"; break;
            }
            case GPS_STREAMING: {
                fileName = "gps_streaming.md"; break;
            }
            case GPS_TRIGGER: {
                fileName = "gps_trigger.md"; break;
            }
            case ACCELEROMETER: {
                fileName = "accelerometer.md"; break;
            }
            case GRAVITY: {
                fileName = "gravity.md"; break;
            }
            case LIGHT: {
                fileName = "light.md"; break;
            }
            case PROXIMITY: {
                fileName = "proximity.md"; break;
            }
            case TEMPERATURE: {
                fileName = "temperature.md"; break;
            }
            case BAROMETER: {
                fileName = "barometer.md"; break;
            }
            case DEVICE_TILES: {
                fileName = "device_tiles.md"; break;
            }
            case DEVICE_SELECTOR: {
                fileName = "device_selector.md"; break;
            }
            // KNOB has a doc file although no other method in the enum gives it its own adapter,
            // helper, model class, icon or title.
            case KNOB:{
                fileName = "knob.md"; break;
            }
            case TABS: {
                fileName = "tabs.md"; break;
            }
            case MENU: {
                fileName = "menu.md"; break;
            }
            case TABLE: {
                fileName = "table.md"; break;
            }
            case TIME_INPUT: {
                fileName = "timeinput.md"; break;
            }
            case MAP: {
                fileName = "map.md"; break;
            }
            case FIELD_INPUT: {
                fileName = "input_field.md"; break;
            }
        }
        return fileName;
    }

    /**
     * Returns the title_empty_* string id for the kinds listed and defers to getTitleResId() for
     * all others. Paired kinds share one string, while their normal titles differ.
     */
    public int getEmptyTitleResId() {
        int titleResId;
        switch (this) {
            // STEP and VERTICAL_STEP share one empty-title string, though getTitleResId() gives
            // each its own title.
            case STEP:
            case VERTICAL_STEP: {
                titleResId = AppResources.StringIds.title_empty_step;
                break;
            }
            case DIGIT4_DISPLAY: {
                titleResId = AppResources.StringIds.title_empty_display;
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                titleResId = AppResources.StringIds.title_empty_labeled_display;
                break;
            }
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY: {
                titleResId = AppResources.StringIds.title_empty_level_display;
                break;
            }
            // GPS_STREAMING and GPS_TRIGGER share one empty-title string while having separate
            // normal titles.
            case GPS_STREAMING:
            case GPS_TRIGGER: {
                titleResId = AppResources.StringIds.title_empty_gps;
                break;
            }
            case ACCELEROMETER: {
                titleResId = AppResources.StringIds.title_empty_accelerometer_sensor;
                break;
            }
            case GRAVITY: {
                titleResId = AppResources.StringIds.title_empty_gravity_sensor;
                break;
            }
            case LIGHT: {
                titleResId = AppResources.StringIds.title_empty_light_sensor;
                break;
            }
            case PROXIMITY: {
                titleResId = AppResources.StringIds.title_empty_proximity_sensor;
                break;
            }
            case TEMPERATURE: {
                titleResId = AppResources.StringIds.title_empty_temp_sensor;
                break;
            }
            case HUMIDITY: {
                titleResId = AppResources.StringIds.title_empty_humidity_sensor;
                break;
            }
            case BAROMETER: {
                titleResId = AppResources.StringIds.title_empty_barometer_sensor;
                break;
            }
            case DEVICE_SELECTOR: {
                titleResId = AppResources.StringIds.title_empty_device_selector;
                break;
            }
            // Delegating means most kinds reuse their normal title. For example, BUTTON returns
            // widget_button_title. A kind in neither method, such as ONE_AXIS_JOYSTICK or
            // NOT_SUPPORTED, ends at app_name.
            default: {
                titleResId = getTitleResId();
                break;
            }
        }

        return titleResId;
    }

    /**
     * Returns a fixed cost per kind, starting at 200 and overwritten only for listed kinds.
     * BUTTON, SLIDER, VERTICAL_SLIDER, TIMER, IMAGE, TIME_INPUT, FIELD_INPUT and NOT_SUPPORTED are
     * not listed, so each costs 200. TWITTER, BLUETOOTH, BLUETOOTH_SERIAL and TABS cost 0. One
     * DEVICE_TILES and two sliders would total 4900 + 200 + 200 = 5300 if a caller adds the costs.
     */
    public int getEnergyCost() {
        // The switch has no default, so this initializer is the cost of every unlisted kind;
        // changing it changes all of them at once.
        int energy = 200;
        switch (this) {
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB: {
                energy = 400;
                break;
            }
            case STEP:
            case VERTICAL_STEP: {
                energy = 500;
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                energy = 400;
                break;
            }
            case LED: {
                energy = 100;
                break;
            }
            case GAUGE: {
                energy = 300;
                break;
            }
            case LCD: {
                energy = 400;
                break;
            }
            case GRAPH: {
                energy = 400;
                break;
            }
            case ENHANCED_GRAPH: {
                energy = 900;
                break;
            }
            case LOGGER: {
                energy = 900;
                break;
            }
            case VIDEO: {
                energy = 500;
                break;
            }
            case NOTIFICATION: {
                energy = 400;
                break;
            }
            case TWITTER: {
                energy = 0;
                break;
            }
            case EMAIL: {
                energy = 100;
                break;
            }
            case BRIDGE: {
                energy = 100;
                break;
            }
            case RTC: {
                energy = 100;
                break;
            }
            case EVENTOR: {
                energy = 500;
                break;
            }
            case PLAYER: {
                energy = 400;
                break;
            }
            case WEBHOOK: {
                energy = 500;
                break;
            }
            case BLUETOOTH: {
                energy = 0;
                break;
            }
            case BLUETOOTH_SERIAL: {
                energy = 0;
                break;
            }
            case GPS_STREAMING: {
                energy = 500;
                break;
            }
            case GPS_TRIGGER: {
                energy = 500;
                break;
            }
            case ACCELEROMETER: {
                energy = 400;
                break;
            }
            case GRAVITY: {
                energy = 300;
                break;
            }
            case LIGHT: {
                energy = 300;
                break;
            }
            case PROXIMITY: {
                energy = 300;
                break;
            }
            case TEMPERATURE: {
                energy = 300;
                break;
            }
            case HUMIDITY: {
                energy = 300;
                break;
            }
            case BAROMETER: {
                energy = 300;
                break;
            }
            // DEVICE_TILES is the most costly kind at 4900, which is 24.5 times the 200 default.
            // DEVICE_SELECTOR follows at 1900.
            case DEVICE_TILES: {
                energy = 4900;
                break;
            }
            case DEVICE_SELECTOR: {
                energy = 1900;
                break;
            }
            case TABS: {
                energy = 0;
                break;
            }
            case MENU: {
                energy = 400;
                break;
            }
            case TABLE: {
                energy = 800;
                break;
            }
            case MAP: {
                energy = 600;
                break;
            }
        }
        return energy;
    }

    /**
     * Maps each kind to a drawable id, and several kinds share one. GRAPH and ENHANCED_GRAPH share
     * ic_widget_graph, and both Bluetooth kinds share ic_widget_bluetooth. IMAGE uses
     * ic_widget_webhook, the same id the default returns for ONE_AXIS_JOYSTICK, FIELD_INPUT,
     * NOT_SUPPORTED and other unlisted kinds. The icon alone therefore cannot tell WEBHOOK or
     * IMAGE from an unhandled kind.
     */
    public int getIconResId() {
        int iconResId;
        switch (this) {
            case BUTTON: {
                iconResId = AppResources.DrawableIds.ic_widget_button;
                break;
            }
            case SLIDER: {
                iconResId = AppResources.DrawableIds.ic_widget_slider;
                break;
            }
            case TIMER: {
                iconResId = AppResources.DrawableIds.ic_widget_timer;
                break;
            }
            // Only TWO_AXIS_JOYSTICK gets the joystick drawable; ONE_AXIS_JOYSTICK has no case and
            // falls to the default.
            case TWO_AXIS_JOYSTICK: {
                iconResId = AppResources.DrawableIds.ic_widget_joystick;
                break;
            }
            case RGB: {
                iconResId = AppResources.DrawableIds.ic_widget_zergba;
                break;
            }
            case STEP: {
                iconResId = AppResources.DrawableIds.ic_widget_step_h;
                break;
            }
            case DIGIT4_DISPLAY: {
                iconResId = AppResources.DrawableIds.ic_widget_value_display;
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                iconResId = AppResources.DrawableIds.ic_widget_labeled_display;
                break;
            }
            case LED: {
                iconResId = AppResources.DrawableIds.ic_widget_led;
                break;
            }
            case GAUGE: {
                iconResId = AppResources.DrawableIds.ic_widget_gauge;
                break;
            }
            case LCD: {
                iconResId = AppResources.DrawableIds.ic_widget_lcd;
                break;
            }
            case GRAPH: {
                iconResId = AppResources.DrawableIds.ic_widget_graph;
                break;
            }
            case ENHANCED_GRAPH: {
                iconResId = AppResources.DrawableIds.ic_widget_graph;
                break;
            }
            case LOGGER: {
                iconResId = AppResources.DrawableIds.ic_widget_history;
                break;
            }
            case TERMINAL: {
                iconResId = AppResources.DrawableIds.ic_widget_terminal;
                break;
            }
            case VIDEO: {
                iconResId = AppResources.DrawableIds.ic_widget_video;
                break;
            }
            case VERTICAL_SLIDER: {
                iconResId = AppResources.DrawableIds.ic_widget_slider_v;
                break;
            }
            case VERTICAL_STEP: {
                iconResId = AppResources.DrawableIds.ic_widget_step_v;
                break;
            }
            case LEVEL_DISPLAY: {
                iconResId = AppResources.DrawableIds.ic_widget_level_h;
                break;
            }
            case VERTICAL_LEVEL_DISPLAY: {
                iconResId = AppResources.DrawableIds.ic_widget_level_v;
                break;
            }
            case TWITTER: {
                iconResId = AppResources.DrawableIds.ic_widget_twitter;
                break;
            }
            case NOTIFICATION: {
                iconResId = AppResources.DrawableIds.ic_widget_push_notifications;
                break;
            }
            case EMAIL: {
                iconResId = AppResources.DrawableIds.ic_widget_email;
                break;
            }
            case BRIDGE: {
                iconResId = AppResources.DrawableIds.ic_widget_bridge;
                break;
            }
            case RTC: {
                iconResId = AppResources.DrawableIds.ic_widget_rtc;
                break;
            }
            case EVENTOR: {
                iconResId = AppResources.DrawableIds.ic_widget_eventor;
                break;
            }
            case PLAYER: {
                iconResId = AppResources.DrawableIds.ic_widget_player;
                break;
            }
            case WEBHOOK: {
                iconResId = AppResources.DrawableIds.ic_widget_webhook;
                break;
            }
            case IMAGE: {
                iconResId = AppResources.DrawableIds.ic_widget_webhook;
                break;
            }
            case BLUETOOTH: {
                iconResId = AppResources.DrawableIds.ic_widget_bluetooth;
                break;
            }
            case BLUETOOTH_SERIAL: {
                iconResId = AppResources.DrawableIds.ic_widget_bluetooth;
                break;
            }
            case GPS_STREAMING: {
                iconResId = AppResources.DrawableIds.ic_widget_gps;
                break;
            }
            case GPS_TRIGGER: {
                iconResId = AppResources.DrawableIds.ic_widget_gps_trigger;
                break;
            }
            case ACCELEROMETER: {
                iconResId = AppResources.DrawableIds.ic_widget_accelerometer_sensor;
                break;
            }
            case GRAVITY: {
                iconResId = AppResources.DrawableIds.ic_widget_gravity_sensor;
                break;
            }
            case LIGHT: {
                iconResId = AppResources.DrawableIds.ic_widget_light_sensor;
                break;
            }
            case PROXIMITY: {
                iconResId = AppResources.DrawableIds.ic_widget_proximity_sensor;
                break;
            }
            case TEMPERATURE: {
                iconResId = AppResources.DrawableIds.ic_widget_temperature_sensor;
                break;
            }
            case HUMIDITY: {
                iconResId = AppResources.DrawableIds.ic_widget_humidity_sensor;
                break;
            }
            case BAROMETER: {
                iconResId = AppResources.DrawableIds.ic_widget_barometer_sensor;
                break;
            }
            case DEVICE_TILES: {
                iconResId = AppResources.DrawableIds.ic_widget_devicetiles;
                break;
            }
            case DEVICE_SELECTOR: {
                iconResId = AppResources.DrawableIds.ic_widget_device_selector;
                break;
            }
            case TABS: {
                iconResId = AppResources.DrawableIds.ic_widget_tabs;
                break;
            }
            case MENU: {
                iconResId = AppResources.DrawableIds.ic_widget_menu;
                break;
            }
            case TABLE: {
                iconResId= AppResources.DrawableIds.ic_widget_table;
                break;
            }
            case TIME_INPUT: {
                iconResId = AppResources.DrawableIds.ic_widget_timeinput;
                break;
            }
            case MAP: {
                iconResId = AppResources.DrawableIds.ic_widget_map;
                break;
            }
            // The same drawable as WEBHOOK and IMAGE. A kind that needs a distinct icon must have
            // its own case above.
            default: {
                iconResId = AppResources.DrawableIds.ic_widget_webhook;
                break;
            }
        }

        return iconResId;
    }

    /**
     * Returns the kinds listed as not supported together with this kind; only BLUETOOTH,
     * BLUETOOTH_SERIAL and DEVICE_TILES have entries. The relation is stored one way. BLUETOOTH
     * lists BRIDGE, but BRIDGE returns an empty list, so a check made only from BRIDGE's side
     * finds nothing. DEVICE_TILES lists itself, so a check against it also matches another
     * DEVICE_TILES.
     */
    public List<WidgetType> getNotSupportedWithList() {
        List<WidgetType> notSupportedWithMap;
        switch (this) {
            // BLUETOOTH and BLUETOOTH_SERIAL list each other, so that pair is recorded in both
            // directions, unlike their entries for BRIDGE, RTC, WEBHOOK and DEVICE_TILES.
            case BLUETOOTH: {
                // Arrays.asList returns a fixed-size list backed by its array, so add or remove on
                // this result throws UnsupportedOperationException. Only the empty default list
                // below is a resizable ArrayList.
                notSupportedWithMap = Arrays.asList(
                        BLUETOOTH_SERIAL,

                        BRIDGE,
                        RTC,
                        WEBHOOK,
                        DEVICE_TILES);
                break;
            }
            case BLUETOOTH_SERIAL: {
                notSupportedWithMap = Arrays.asList(
                        BLUETOOTH,

                        BRIDGE,
                        RTC,
                        WEBHOOK,
                        DEVICE_TILES);
                break;
            }
            // DEVICE_TILES excludes DEVICE_SELECTOR, itself, TABS, MAP, EVENTOR, the notification
            // kinds, BRIDGE, RTC, both Bluetooth kinds and every sensor kind except PRESSURE.
            // Unlike the Bluetooth lists, it does not name WEBHOOK.
            case DEVICE_TILES: {
                notSupportedWithMap = Arrays.asList(
                        DEVICE_SELECTOR,
                        DEVICE_TILES,
                        TABS,
                        MAP,

                        EVENTOR,
                        TWITTER,
                        NOTIFICATION,
                        EMAIL,

                        BRIDGE,
                        RTC,

                        BLUETOOTH,
                        BLUETOOTH_SERIAL,

                        GPS_TRIGGER,
                        GPS_STREAMING,
                        LIGHT,
                        TEMPERATURE,
                        PROXIMITY,
                        ACCELEROMETER,
                        GRAVITY,
                        BAROMETER,
                        HUMIDITY);
                break;
            }
            // A new ArrayList is made on each call, so a caller that modifies its result cannot
            // affect what another call returns.
            default: {
                notSupportedWithMap = new ArrayList<>();
                break;
            }
        }
        return notSupportedWithMap;
    }

    /**
     * Returns IN for the value displays, graphs, LED, TERMINAL, DEVICE_TILES, TABLE and MAP, and
     * OUT for every other kind, sensors and NOT_SUPPORTED included. VIDEO is a display in
     * getWidgetGroup() but is OUT here. A kind added without a case here is treated as OUT.
     */
    public PinMode getPinMode() {
        PinMode pinMode;
        switch (this) {
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LED:
            case GAUGE:
            case LCD:
            case GRAPH:
            case ENHANCED_GRAPH:
            case LOGGER:
            case TERMINAL:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case DEVICE_TILES:
            case TABLE:
            case MAP: {
                pinMode = PinMode.IN;
                break;
            }
            default: {
                pinMode = PinMode.OUT;
            }
        }
        return pinMode;
    }

    /**
     * Returns the ResizeSupport value for this kind. The split does not follow the names: SLIDER
     * is HORIZONTAL and VERTICAL_SLIDER is VERTICAL, but STEP and VERTICAL_STEP are both NONE, and
     * LEVEL_DISPLAY and VERTICAL_LEVEL_DISPLAY are both BOTH.
     */
    public ResizeSupport getResizeSupport() {
        ResizeSupport resizeSupport;
        switch (this) {
            case BUTTON:
            case SLIDER:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case DEVICE_SELECTOR:
            case MENU:
            case FIELD_INPUT: {
                resizeSupport = ResizeSupport.HORIZONTAL;
                break;
            }
            case VERTICAL_SLIDER:
            case GRAPH:
            case ENHANCED_GRAPH:
            case LOGGER:
            case DEVICE_TILES: {
                resizeSupport = ResizeSupport.VERTICAL;
                break;
            }
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case GAUGE:
            case RGB:
            case TERMINAL:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case IMAGE:
            case VIDEO:
            case TABLE:
            case MAP: {
                resizeSupport = ResizeSupport.BOTH;
                break;
            }
            // Unlisted kinds get NONE. These include TIMER, LED, LCD, both steps, every sensor
            // kind, TABS, TIME_INPUT and NOT_SUPPORTED.
            default: {
                resizeSupport = ResizeSupport.NONE;
            }
        }
        return resizeSupport;
    }

    /**
     * Maps each kind to its widget_*_title string id. A kind without a case, such as
     * ONE_AXIS_JOYSTICK, KNOB, PRESSURE or NOT_SUPPORTED, gets app_name. getEmptyTitleResId()
     * calls this for every kind it does not list, so a change here can also change the empty-title
     * text of those kinds.
     */
    public int getTitleResId() {
        int titleResId;
        switch (this) {
            case BUTTON: {
                titleResId = AppResources.StringIds.widget_button_title;
                break;
            }
            case VERTICAL_SLIDER: {
                titleResId = AppResources.StringIds.widget_vertical_slider_title;
                break;
            }
            case SLIDER: {
                titleResId = AppResources.StringIds.widget_slider_title;
                break;
            }
            case TIMER: {
                titleResId = AppResources.StringIds.widget_timer_title;
                break;
            }
            case TWO_AXIS_JOYSTICK: {
                titleResId = AppResources.StringIds.widget_twoaxisjoystick_title;
                break;
            }
            case RGB: {
                titleResId = AppResources.StringIds.widget_rgb_title;
                break;
            }
            case VERTICAL_STEP: {
                titleResId = AppResources.StringIds.widget_vertical_step_title;
                break;
            }
            case STEP: {
                titleResId = AppResources.StringIds.widget_step_title;
                break;

            }
            case DIGIT4_DISPLAY: {
                titleResId = AppResources.StringIds.widget_display_title;
                break;
            }
            case LABELED_VALUE_DISPLAY: {
                titleResId = AppResources.StringIds.widget_labeled_display_title;
                break;
            }
            case LED: {
                titleResId = AppResources.StringIds.widget_led_title;
                break;
            }
            case GAUGE: {
                titleResId = AppResources.StringIds.widget_gauge_title;
                break;
            }
            case LCD: {
                titleResId = AppResources.StringIds.widget_lcd_title;
                break;
            }
            case GRAPH: {
                titleResId =  AppResources.StringIds.widget_graph_title;
                break;
            }
            case TERMINAL: {
                titleResId = AppResources.StringIds.widget_terminal_title;
                break;
            }
            case VIDEO: {
                titleResId = AppResources.StringIds.widget_video_title;
                break;
            }
            case ENHANCED_GRAPH: {
                titleResId =  AppResources.StringIds.widget_supergraph_title;
                break;
            }
            case LOGGER: {
                titleResId =  AppResources.StringIds.widget_logger_title;
                break;
            }
            case LEVEL_DISPLAY: {
                titleResId = AppResources.StringIds.widget_level_display_title;
                break;
            }
            case VERTICAL_LEVEL_DISPLAY: {
                titleResId = AppResources.StringIds.widget_vertical_level_display_title;
                break;
            }
            case TWITTER: {
                titleResId = AppResources.StringIds.widget_twitter_title;
                break;
            }
            case NOTIFICATION: {
                titleResId = AppResources.StringIds.widget_notification_title;
                break;
            }
            case EMAIL: {
                titleResId = AppResources.StringIds.widget_mail_title;
                break;
            }
            case BRIDGE: {
                titleResId = AppResources.StringIds.widget_bridge_title;
                break;
            }
            case RTC: {
                titleResId = AppResources.StringIds.widget_rtc_title;
                break;
            }
            case EVENTOR: {
                titleResId = AppResources.StringIds.widget_eventor_title;
                break;
            }
            case PLAYER: {
                titleResId = AppResources.StringIds.widget_player_title;
                break;
            }
            case WEBHOOK: {
                titleResId = AppResources.StringIds.widget_webhook_title;
                break;
            }
            case IMAGE: {
                titleResId = AppResources.StringIds.widget_image_title;
                break;
            }
            case BLUETOOTH: {
                titleResId = AppResources.StringIds.widget_bluetooth_title;
                break;
            }
            case BLUETOOTH_SERIAL: {
                titleResId = AppResources.StringIds.widget_bluetooth_serial_title;
                break;
            }
            case GPS_STREAMING: {
                titleResId = AppResources.StringIds.widget_gps_stream_title;
                break;
            }
            case GPS_TRIGGER: {
                titleResId = AppResources.StringIds.widget_gps_trigger_title;
                break;
            }
            case ACCELEROMETER: {
                titleResId = AppResources.StringIds.widget_accelerometer_sensor_title;
                break;
            }
            case GRAVITY: {
                titleResId = AppResources.StringIds.widget_gravity_sensor_title;
                break;
            }
            case LIGHT: {
                titleResId = AppResources.StringIds.widget_light_sensor_title;
                break;
            }
            case PROXIMITY: {
                titleResId = AppResources.StringIds.widget_proximity_sensor_title;
                break;
            }
            case TEMPERATURE: {
                titleResId = AppResources.StringIds.widget_temp_sensor_title;
                break;
            }
            case HUMIDITY: {
                titleResId = AppResources.StringIds.widget_humidity_sensor_title;
                break;
            }
            case BAROMETER: {
                titleResId = AppResources.StringIds.widget_barometer_sensor_title;
                break;
            }
            case DEVICE_TILES: {
                titleResId = AppResources.StringIds.widget_device_tiles_title;
                break;
            }
            case DEVICE_SELECTOR: {
                titleResId = AppResources.StringIds.widget_device_selector_title;
                break;
            }
            case TABS: {
                titleResId = AppResources.StringIds.widget_tabs_title;
                break;
            }
            case MENU: {
                titleResId = AppResources.StringIds.widget_menu_title;
                break;
            }
            case TABLE: {
                titleResId = AppResources.StringIds.widget_table_title;
                break;
            }
            case TIME_INPUT: {
                titleResId = AppResources.StringIds.widget_time_input_title;
                break;
            }
            case MAP: {
                titleResId = AppResources.StringIds.widget_map_title;
                break;
            }
            case FIELD_INPUT: {
                titleResId = AppResources.StringIds.widget_input_field_title;
                break;
            }
            default: {
                titleResId = AppResources.StringIds.app_name;
                break;
            }
        }

        return titleResId;
    }

    /**
     * Sorts each kind into a WidgetGroup, and this grouping reaches further than the factories:
     * PRESSURE is a sensor here though it has no adapter, helper or title. INTERFACE is the
     * default, so TABS, MENU, TABLE, TIME_INPUT, MAP and FIELD_INPUT land there without being
     * listed. So do unhandled kinds like KNOB, GAMEPAD and NOT_SUPPORTED.
     */
    public WidgetGroup getWidgetGroup() {
        WidgetGroup widgetGroup;
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP: {
                widgetGroup = WidgetGroup.CONTROLLERS;
                break;
            }
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LED:
            case GAUGE:
            case LCD:
            case GRAPH:
            case ENHANCED_GRAPH:
            case LOGGER:
            case TERMINAL:
            case LEVEL_DISPLAY:
            case VIDEO:
            case VERTICAL_LEVEL_DISPLAY: {
                widgetGroup = WidgetGroup.DISPLAYS;
                break;
            }
            case TWITTER:
            case NOTIFICATION:
            case EMAIL: {
                widgetGroup = WidgetGroup.NOTIFICATIONS;
                break;
            }
            case EVENTOR:
            case WEBHOOK:
            case RTC:
            case BRIDGE:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case IMAGE:
            case PLAYER: {
                widgetGroup = WidgetGroup.OTHER;
                break;
            }
            case ACCELEROMETER:
            case BAROMETER:
            case GPS_TRIGGER:
            case GPS_STREAMING:
            case GRAVITY:
            case LIGHT:
            case PRESSURE:
            case HUMIDITY:
            case PROXIMITY:
            case TEMPERATURE: {
                widgetGroup = WidgetGroup.SENSORS;
                break;
            }
            case DEVICE_TILES:
            case DEVICE_SELECTOR: {
                widgetGroup = WidgetGroup.DEVICE_MANAGEMENT;
                break;
            }
            // This default has no break. It is the last label, so control leaves the switch
            // anyway, but any label added below would be reached by fall-through.
            default: {
                widgetGroup = WidgetGroup.INTERFACE;
            }
        }
        return widgetGroup;
    }

    /**
     * True only for BUTTON and TIMER. The flag starts false and the switch has no default, so
     * every other kind, the sliders and joysticks among them, returns false.
     */
    public boolean isAnalogAsDigitalSupported() {
        boolean supported = false;
        switch (this) {
            case BUTTON:
            case TIMER: {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * True for BUTTON and the PWM-ranged controllers. BUTTON is here although getDefaultMaxValue()
     * gives it 0, and TIMER is not here, so the PWM flag and the default range are decided
     * separately.
     */
    public boolean isPWMSupported() {
        boolean supported = false;
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP: {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * The only flag here that starts true. It is cleared only for EVENTOR, WEBHOOK, BLUETOOTH and
     * BLUETOOTH_SERIAL. Any new or unhandled kind, NOT_SUPPORTED included, reports true until it
     * is listed, whereas the other capability flags default to false.
     */
    public boolean isSelectorSelectionSupported() {
        boolean supported = true;
        switch (this) {
            case EVENTOR:
            case WEBHOOK:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL: {
                supported = false;
                break;
            }
        }
        return supported;
    }

    /**
     * True only for the kinds listed. GPS_TRIGGER is not listed, so it returns false while
     * GPS_STREAMING returns true. PRESSURE, which getWidgetGroup() counts as a sensor, also
     * returns false, as do WEBHOOK, PLAYER and IMAGE.
     */
    public boolean isSingleSupported() {
        boolean supported = false;
        switch (this) {
            case TWITTER:
            case NOTIFICATION:
            case EMAIL:
            case EVENTOR:
            case BRIDGE:
            case RTC:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case DEVICE_TILES:
            case TABS:
            case MAP:
            case ACCELEROMETER:
            case BAROMETER:
            case GPS_STREAMING:
            case GRAVITY:
            case LIGHT:
            case HUMIDITY:
            case PROXIMITY:
            case TEMPERATURE: {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * True for every kind in getWidgetGroup()'s CONTROLLERS group plus ENHANCED_GRAPH, MENU and
     * TIME_INPUT. The other display kinds, GRAPH and LOGGER included, return false.
     */
    public boolean isTagSelectionSupported() {
        boolean supported = false;
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case ENHANCED_GRAPH:
            case MENU:
            case TIME_INPUT: {
                supported = true;
                break;
            }
        }
        return supported;
    }
}
