/*
 * Shows a level bar for a LevelDisplay widget. The pin value is parsed, optionally range-mapped,
 * shifted so the widget's min becomes zero, and pushed to a LevelView together with a colour and
 * an animation duration. The header shows the value with at most two decimal places. The
 * package-private constructor and the protected updateHeader let other controls reuse this binding
 * with another layout and header.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

import java.text.DecimalFormat;

public class LevelControl extends BaseWidgetAdapter {

    /**
     * Pattern with up to two fraction digits, used for the value shown in the header.
     */
    private final DecimalFormat format = FormatUtils.createPatternDecimalFormat("#.##");

    public LevelControl() {
        this(AppResources.LayoutIds.control_level, WidgetType.LEVEL_DISPLAY.getEmptyTitleResId());
    }

    LevelControl(int layoutId, int namePattern) {
        super(layoutId, namePattern);
    }

    @Override
    public void onBind(Context context, View root, Project project, Widget widget) {
        LevelView levelView = (LevelView) root.findViewById(AppResources.ViewIds.level);
        levelView.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        LevelView levelView = (LevelView) root.findViewById(AppResources.ViewIds.level);
        levelView.applyTheme(appTheme);
    }

    @Override
    public void onRecycle(View root) {

    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        LevelDisplay levelDisplay = (LevelDisplay) widget;

        String value = levelDisplay.getValue();

        boolean isMappingOn = levelDisplay.isRangeMappingOn();
        int min = levelDisplay.getMin();

        // A null or unparsable value falls back to min.
        float preciseValue = parseFloatOr(value, min);

        if (isMappingOn) {
            // A value equal to Integer.MIN_VALUE is shown as min; only other values go through
            // range mapping.
            if (preciseValue == Integer.MIN_VALUE) {
                preciseValue = min;
            } else {
                preciseValue = PinValueMapper.getWidgetMappedFloat(project, levelDisplay, preciseValue);
            }
        } else {
            if (preciseValue == Integer.MIN_VALUE) {
                preciseValue = min;
            }
        }

        // Both progress and max are offset by min. For example, min 10, max 110 and value 60 give
        // progress 50 out of 100.
        float progress = preciseValue - min;
        int max = levelDisplay.getMax() - min;

        String formatValue = format.format(preciseValue);
        updateHeader(root, levelDisplay,
                FormatUtils.formatPinValueWithName(levelDisplay.getUiPin(),
                        formatValue, !project.isActive()));

        LevelView levelView = (LevelView) root.findViewById(AppResources.ViewIds.level);

        levelView.setFlipped(levelDisplay.isAxisFlipOn());

        levelView.setMax(max);
        levelView.setProgress(progress);
        // The gradient colour uses the unshifted min to max range and the unshifted value.
        levelView.setColor(BitmapUtil.resolveGradientColor(min, levelDisplay.getMax(), preciseValue, levelDisplay.getColor(), ThemeManager.getInstance().getThemeForProject(project).getPalette()));

        int animationTime;
        // Frequency 0 uses the system medium animation time. Otherwise the bar animates for 80% of
        // the update period with integer division; for example, 1000 gives 800.
        if (levelDisplay.getFrequency() == 0) {
            animationTime = root.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            animationTime = levelDisplay.getFrequency() * 4 / 5;
        }
        // The duration is only pushed to the view when it has changed.
        if (levelView.getMaxAnimationDuration() != animationTime) {
            levelView.setMaxAnimationDuration(animationTime);
        }
    }

    protected void updateHeader(View root, LevelDisplay levelDisplay, final String value) {
        WidgetHeaderView widgetHeaderView = (WidgetHeaderView) root.findViewById(AppResources.ViewIds.header);

        setHeaderTitle(widgetHeaderView, levelDisplay.getLabel());
        widgetHeaderView.setValueText(value);
    }

    /**
     * Returns defaultValue for null and for any string Float.parseFloat rejects.
     */
    private static float parseFloatOr(String value, int defaultValue) {
        float result;

        try {
            result = value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            result = defaultValue;
        }

        return result;
    }

}
