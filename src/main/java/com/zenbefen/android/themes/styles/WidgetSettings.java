/*
 * Groups the styles for widget settings screens: shared controls such as the body, input fields,
 * picker, switch and button, plus style objects for particular widgets. Each is bound by Gson's
 * @SerializedName to a JSON key. Fields are public and stay null when their key is missing. A copy
 * constructor builds a new holder that shares every nested style object with its source.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.DeviceTilesSettingsStyle;
import com.zenbefen.android.themes.styles.settings.EventorSettingsStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.JoystickSettingsStyle;
import com.zenbefen.android.themes.styles.settings.LCDSettingsStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.themes.styles.settings.RGBSettingsStyle;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.themes.styles.settings.TerminalSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TimerSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TwitterSettingsStyle;
import com.google.gson.annotations.SerializedName;

/**
 * Base style class for widget settings.
 *
 */
public class WidgetSettings {

    @SerializedName("Body")
    public Body body;

    @SerializedName("InputField")
    public InputField inputField;

    /**
     * This field uses the same InputField type as inputField but is filled from its own
     * "InputRangeField" key, so the two can hold different values, or either can be null alone.
     */
    @SerializedName("InputRangeField")
    public InputField inputRangeField;

    @SerializedName("InputPinField")
    public InputPinField inputPinField;

    @SerializedName("Picker")
    public Picker picker;

    @SerializedName("Switch")
    public SwitchStyle switchButton;

    /**
     * This ButtonStyle is the one from the settings package, not the widgets ButtonStyle used by
     * WidgetBaseStyle.
     */
    @SerializedName("Button")
    public ButtonStyle button;

    @SerializedName("LCD")
    public LCDSettingsStyle lcd;

    @SerializedName("zeRGBa")
    public RGBSettingsStyle rgb;

    @SerializedName("Terminal")
    public TerminalSettingsStyle terminal;

    @SerializedName("Timer")
    public TimerSettingsStyle timer;

    @SerializedName("Twitter")
    public TwitterSettingsStyle twitter;

    @SerializedName("Joystick")
    public JoystickSettingsStyle joystick;

    @SerializedName("Eventor")
    public EventorSettingsStyle eventor;

    @SerializedName("DeviceTiles")
    public DeviceTilesSettingsStyle deviceTiles;

    public WidgetSettings() {
    }

    /**
     * Copies all fifteen references shallowly: both holders point at the same style objects. A
     * change to a nested style's contents through one holder shows through the other, while
     * reassigning a field affects only that holder. A null argument throws NullPointerException,
     * and any field added to the class must also be copied here.
     */
    public WidgetSettings(WidgetSettings settings) {
        this.body = settings.body;
        this.inputField = settings.inputField;
        this.inputRangeField = settings.inputRangeField;
        this.inputPinField = settings.inputPinField;
        this.picker = settings.picker;
        this.switchButton = settings.switchButton;
        this.button = settings.button;
        this.lcd = settings.lcd;
        this.rgb = settings.rgb;
        this.terminal = settings.terminal;
        this.timer = settings.timer;
        this.twitter = settings.twitter;
        this.joystick = settings.joystick;
        this.eventor = settings.eventor;
        this.deviceTiles = settings.deviceTiles;
    }
}
