/*
 * Binds one device tile in a RecyclerView, showing a device name, a title and a value on a
 * background colored from the pin value. bind caches theme-derived colors, fonts and sizes per
 * theme name and applies the visibility mode. It then calls bindValueStyle for the background,
 * text colors and value text with its styled suffix, and last sets the name, title, offline
 * styling and alignment from the template. Because the offline styling runs after bindValueStyle,
 * it overrides that background and those text colors. onItemSelected and onItemClear enlarge and
 * restore the tile and toggle its clickability.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.reorder.TouchViewHolder;
import com.zenbefen.android.widget.text.BaselineShiftSpan;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

class TileViewHolder extends RecyclerView.ViewHolder implements TouchViewHolder {

    private TextView deviceNameView;
    private TextView titleView;
    private TextView valueView;

    /**
     * Theme lightness; it gives dark text on tiles whose background is neither the theme dark nor
     * the theme light color.
     */
    private boolean isLight = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;
    private int offlineColor = Color.GRAY;

    private Typeface typeface;
    private int suffixSize;
    private int suffixAlpha = 255;
    /**
     * Baseline shift for the value suffix, set in bind as value size over suffix size, halved.
     */
    private float valueSizeRatio = 0f;

    private ThemePalette palette;

    /**
     * Last applied visibility mode; because it starts at 2, a first bind with mode 2 changes no
     * visibility.
     */
    private int visibilityMode = 2;

    /**
     * Theme whose values are cached in the fields above; bind reloads them when a different name
     * arrives.
     */
    private String themeName;

    TileViewHolder(View itemView) {
        super(itemView);

        deviceNameView = (TextView) itemView.findViewById(AppResources.ViewIds.device_name);

        titleView = (TextView) itemView.findViewById(AppResources.ViewIds.title);

        valueView = (TextView) itemView.findViewById(AppResources.ViewIds.value);
    }

    /**
     * Picks the background from the pin value and template color, matches the text color to it and
     * formats the value. The valueView parameter is the same field that bind passes. The no-pin
     * branch writes that field directly and sets no text colors.
     */
    private void bindValueStyle(Project project, Tile tile, TileTemplate template, TextView valueView, ThemePalette pallete) {
        // Without a template, the gradient base is the theme dark color.
        int templateColor = darkColor;
        if (template != null) {
            templateColor = template.getColor();
        }

        SplitPin splitPin = tile.getSplitPin();
        String text = "";
        boolean haveValue = false;
        int bgColor;
        if (splitPin == null) {
            bgColor = templateColor;
            itemView.setBackgroundColor(bgColor);
            this.valueView.setText(AppResources.StringIds.empty);
        } else {
            Pin uiPin = splitPin.getUiPin();
            String value = splitPin.getValue();
            // An empty value or a missing UI pin takes the palette edge color and leaves the value
            // text empty.
            if (TextUtils.isEmpty(value) || uiPin == null) {
                bgColor = BitmapUtil.getGradientEdgeColor(pallete, templateColor, true);
            } else {
                Value valueHolder = new Value(value, uiPin.getType());
                if (valueHolder.isNull()) {
                    bgColor = BitmapUtil.getGradientEdgeColor(pallete, templateColor, true);
                } else if (valueHolder.isLong()) {
                    haveValue = true;
                    long pinMappedLong = PinValueMapper.getPinMappedLong(project, tile.getDeviceId(), splitPin, valueHolder.getLong());
                    text = String.valueOf(pinMappedLong);
                    bgColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), pinMappedLong, templateColor, pallete);
                } else if (valueHolder.isFloat()) {
                    haveValue = true;
                    float pinMappedFloat = PinValueMapper.getPinMappedFloat(project, tile.getDeviceId(), splitPin, valueHolder);
                    text = String.valueOf(pinMappedFloat);
                    bgColor = BitmapUtil.resolveGradientColor(splitPin.getMin(), splitPin.getMax(), pinMappedFloat, templateColor, pallete);
                } else {
                    haveValue = true;
                    bgColor = BitmapUtil.getGradientEdgeColor(pallete, templateColor, true);
                    text = valueHolder.toString();
                }
            }

            itemView.setBackgroundColor(bgColor);

            int textColor;

            // A background equal to the theme dark or light color gets the opposite color; any
            // other background falls back on theme lightness. On a dark theme, an edge color that
            // differs from both gets lightColor text.
            if (bgColor == darkColor) {
                textColor = lightColor;

                titleView.setTextColor(textColor);
                deviceNameView.setTextColor(textColor);
                valueView.setTextColor(textColor);
            } else if (bgColor == lightColor) {
                textColor = darkColor;

                titleView.setTextColor(textColor);
                deviceNameView.setTextColor(textColor);
                valueView.setTextColor(textColor);
            } else if (isLight) {
                textColor = darkColor;

                titleView.setTextColor(textColor);
                deviceNameView.setTextColor(textColor);
                valueView.setTextColor(textColor);
            } else {
                textColor = lightColor;

                titleView.setTextColor(textColor);
                deviceNameView.setTextColor(textColor);
                valueView.setTextColor(textColor);
            }

            if (template == null || TextUtils.isEmpty(text)) {
                valueView.setText(AppResources.StringIds.empty);
            } else {
                String valueSuffix = template.getValueSuffix();
                if (!TextUtils.isEmpty(valueSuffix) && haveValue) {
                    // The suffix spans from the end of the value to the end of the builder and
                    // gets the suffix font, a size in dp, the text color at suffix alpha and a
                    // baseline shift.
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    builder.append(valueSuffix);
                    int start = text.length();
                    int end = builder.length();
                    builder.setSpan(new CalligraphyTypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(suffixSize, true), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(android.support.v4.graphics.ColorUtils.setAlphaComponent(textColor, suffixAlpha)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    builder.setSpan(new BaselineShiftSpan(valueSizeRatio), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    valueView.setText(builder);
                } else {
                    valueView.setText(text);
                }
            }
        }
    }

    /**
     * Enlarges the tile by 10 percent over the platform short animation time and blocks clicks;
     * onItemClear brings it back to full size and re-enables clicks.
     */
    @Override
    public void onItemSelected() {
        itemView.setClickable(false);
        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    /**
     * Theme values are reloaded only when themeName changes, so rebinding with the same theme
     * skips the style work.
     */
    public void bind(Project project, Tile tile, TileTemplate template, String themeName, int visibilityMode, int lines) {
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            final ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getTheme(themeName);

            final DeviceTilesStyle deviceTilesStyle = appTheme.widget.deviceTiles;

            palette = deviceTilesStyle.getPallete(appTheme);
            darkColor = deviceTilesStyle.getDarkColor(appTheme);
            lightColor = deviceTilesStyle.getLightColor(appTheme);

            // Offline background is the theme's offline color with its configured alpha.
            offlineColor = appTheme.parseColor(deviceTilesStyle.getOfflineColor(), deviceTilesStyle.getOfflineAlpha());
            isLight = appTheme.isLight();

            this.themeName = themeName;

            themeManager.applyTextStyle(deviceNameView, appTheme, appTheme.getTextStyle(deviceTilesStyle.getTemplateTitleTextStyle()));
            themeManager.applyTextStyle(titleView, appTheme, appTheme.getTextStyle(deviceTilesStyle.getTileTitleTextStyle()));

            final TextStyle valueTextStyle = appTheme.getTextStyle(deviceTilesStyle.getTileValueTextStyle());
            themeManager.applyTextStyle(valueView, appTheme, valueTextStyle);

            final TextStyle suffixTextStyle = appTheme.getTextStyle(deviceTilesStyle.getTileSuffixTextStyle());
            typeface = themeManager.getTypeface(valueView.getContext(), suffixTextStyle.getFont(appTheme));
            suffixSize = suffixTextStyle.getSize();
            // The alpha is multiplied by 255 and truncated, so 0.5 gives 127.
            suffixAlpha = (int) (suffixTextStyle.getAlpha() * 255f);

            // The 1f forces float division: a value size of 40 and a suffix size of 20 give
            // 40/20/2 = 1.0.
            valueSizeRatio = 1f * valueTextStyle.getSize() / suffixTextStyle.getSize() / 2f;
        }

        if (this.visibilityMode != visibilityMode) {
            this.visibilityMode = visibilityMode;
            // 0 hides the title and value, 1 hides only the title, and 2 or any other value shows
            // both; the device name is handled further down.
            switch (visibilityMode) {
                case 0: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
                case 2:
                default: {
                    titleView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // Runs before the name and offline steps so that they can override its colors and text.
        bindValueStyle(project, tile, template, valueView, palette);

        // getMaxLines exists only from API 16, so older versions set the limit on every bind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (deviceNameView.getMaxLines() != lines) {
                deviceNameView.setMaxLines(lines);
            }
        } else {
            deviceNameView.setMaxLines(lines);
        }

        // With no template, the name is always shown, taken from the project device or replaced by
        // the default name when the device is missing or unnamed, and the title is cleared.
        if (template == null) {
            deviceNameView.setVisibility(View.VISIBLE);

            if (project.containsDevice(tile.getDeviceId())) {
                String name = project.getDevice(tile.getDeviceId()).getName();
                if (TextUtils.isEmpty(name)) {
                    deviceNameView.setText(AppResources.StringIds.default_device_name);
                } else {
                    deviceNameView.setText(name);
                }
            } else {
                deviceNameView.setText(AppResources.StringIds.default_device_name);
            }
            titleView.setText("");
        } else {
            // Offline tiles whose template disables them show the name, an offline prompt, an
            // empty value and the offline background, with the text color chosen by theme
            // lightness alone.
            if (template.isDisableWhenOffline() && !tile.isOnline()) {
                deviceNameView.setVisibility(View.VISIBLE);
                if (project.containsDevice(tile.getDeviceId())) {
                    String name = project.getDevice(tile.getDeviceId()).getName();
                    if (TextUtils.isEmpty(name)) {
                        deviceNameView.setText(AppResources.StringIds.default_device_name);
                    } else {
                        deviceNameView.setText(name);
                    }
                } else {
                    deviceNameView.setText(AppResources.StringIds.default_device_name);
                }
                titleView.setText(AppResources.StringIds.prompt_offline);
                valueView.setText(AppResources.StringIds.empty);

                itemView.setBackgroundColor(offlineColor);
                if (isLight) {
                    titleView.setTextColor(darkColor);
                    deviceNameView.setTextColor(darkColor);
                    valueView.setTextColor(darkColor);
                } else {
                    titleView.setTextColor(lightColor);
                    deviceNameView.setTextColor(lightColor);
                    valueView.setTextColor(lightColor);
                }
            } else {
                if (template.isShowDeviceName()) {
                    deviceNameView.setVisibility(View.VISIBLE);

                    if (project.containsDevice(tile.getDeviceId())) {
                        String name = project.getDevice(tile.getDeviceId()).getName();
                        if (TextUtils.isEmpty(name)) {
                            deviceNameView.setText(AppResources.StringIds.default_device_name);
                        } else {
                            deviceNameView.setText(name);
                        }
                    } else {
                        deviceNameView.setText(AppResources.StringIds.default_device_name);
                    }
                } else {
                    deviceNameView.setVisibility(View.GONE);
                }

                titleView.setText(template.getValueName());
            }
            // Alignment applies only with a template; without one, recycled views keep whatever
            // gravity they had.
            int gravity = template.getAlignment().getGravity();
            titleView.setGravity(gravity);
            valueView.setGravity(gravity);
            deviceNameView.setGravity(gravity);
        }
    }

    @Override
    public void onItemClear() {
        itemView.setClickable(true);
        ViewCompat.animate(itemView)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }
}
