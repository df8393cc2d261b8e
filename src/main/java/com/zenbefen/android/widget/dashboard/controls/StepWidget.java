/*
 * Binds a dashboard step control, in which a header shows the current value and a minus and a plus
 * button each own a click listener that moves that value by the widget's step. onBind creates the
 * two listeners and setListener hands them the action callback. onAfterBind sets their icons and
 * tint and binds the project and widget, and onRecycle drops their references. A click reads the
 * stored value (mapped through the pin range when range mapping is on) and adds the signed step.
 * It then wraps or clamps the result to the min/max range, shows it, stores it back on the widget
 * and sends a write action.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources.DrawableIds;
import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;

import java.text.DecimalFormat;

/**
 * Dashboard adapter for the step control widget with minus and plus buttons.
 *
 */
public class StepWidget extends BaseWidgetAdapter {

    /** The decimal format. */
    private final DecimalFormat decimalFormat = FormatUtils.createPatternDecimalFormat("#.##");

    /**
     * Instantiates a new step widget.
     */
    public StepWidget() {
        // The public constructor always uses the STEP type and so the horizontal layout.
        this(WidgetType.STEP);
    }

    /**
     * Instantiates a new step widget.
     *
     * @param widgetType the widget type
     */
    StepWidget(WidgetType widgetType) {
        // Any type other than STEP selects the vertical layout, while the title always comes from
        // the given type.
        super(widgetType == WidgetType.STEP ? LayoutIds.control_step : LayoutIds.control_vertical_step,
                widgetType.getTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        WidgetHeaderView header = view.findViewById(ViewIds.header);

        OffsetImageButton button = view.findViewById(ViewIds.button_minus);
        // Both listeners share this adapter's "#.##" format, so header text after a click is
        // formatted the same way as in updateValueText.
        button.setOnClickListener(new StepClickListener(header, decimalFormat, -1));

        button = view.findViewById(ViewIds.button_plus);
        button.setOnClickListener(new StepClickListener(header, decimalFormat, +1));
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        Body body = appTheme.widgetSettings.body;

        // The divider takes the theme body's separator colour combined with its separator alpha.
        int dividerColor = appTheme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        view.findViewById(ViewIds.divider).setBackgroundColor(dividerColor);
    }

    /**
     * Gets button arrow resource ID.
     *
     * @param isMinus true if it is for minus button
     * @return the button resource ID
     */
    protected int getArrowResId(boolean isMinus) {
        // The minus button gets the left arrow and the plus button gets the step arrow; a subclass
        // can override this to change the arrows-on icons.
        return isMinus ? DrawableIds.ic_arrow_left : DrawableIds.arrow_step;
    }

    @Override
    public void onRecycle(View view) {
        OffsetImageButton button = view.findViewById(ViewIds.button_minus);
        // Each button is checked separately, so a view lacking a button or a listener is skipped
        // instead of failing.
        if (button != null && button.getOnClickListener() != null) {
            ((StepClickListener) button.getOnClickListener()).clearReferences();
        }

        button = view.findViewById(ViewIds.button_plus);
        if (button != null && button.getOnClickListener() != null) {
            ((StepClickListener) button.getOnClickListener()).clearReferences();
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        // The cast requires the bound widget to be a Step.
        Step step = (Step) widget;

        WidgetHeaderView header = view.findViewById(ViewIds.header);

        int color = step.getColor();

        OffsetImageButton button = view.findViewById(ViewIds.button_minus);
        // Arrows-off selects the minus/plus icons, while arrows-on uses the subclass-overridable
        // arrow icons.
        if (!step.isArrowsOn()) {
            button.setImageResource(DrawableIds.minus_step);
        } else {
            button.setImageResource(getArrowResId(true));
        }
        // SRC_IN paints the icon's visible pixels in the widget colour and leaves transparent
        // areas untouched.
        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) button.getOnClickListener()).bind(project, step);

        button = view.findViewById(ViewIds.button_plus);
        if (!step.isArrowsOn()) {
            button.setImageResource(DrawableIds.plus_step);
        } else {
            button.setImageResource(getArrowResId(false));
        }
        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) button.getOnClickListener()).bind(project, step);

        // The header text is refreshed from the stored value each time the view is bound.
        updateValueText(header, project, step);
    }

    @Override
    public void setListener(View view, WidgetActionListener actionCallback) {
        // The same callback is then forwarded to both listeners; without it clicks still update
        // the header and widget but send no action.
        super.setListener(view, actionCallback);

        OffsetImageButton button = view.findViewById(ViewIds.button_minus);
        if (button != null && button.getOnClickListener() != null) {
            ((StepClickListener) button.getOnClickListener()).setActionCallback(actionCallback);
        }
        button = view.findViewById(ViewIds.button_plus);
        if (button != null && button.getOnClickListener() != null) {
            ((StepClickListener) button.getOnClickListener()).setActionCallback(actionCallback);
        }
    }

    /**
     * Displays proper text.
     *
     * @param header  target for displaying
     * @param project the current project
     * @param step    the step widget
     */
    protected void updateValueText(WidgetHeaderView header, Project project, Step step) {
        setTitle(header, step.getLabel());

        String value = step.getValue();
        int min = step.getMin();

        float rValue;
        String formattedValue;

        // A null value shows min, so min 0 displays "0".
        if (value != null) {
            if (step.isRangeMappingOn()) {
                rValue = PinValueMapper.getWidgetValueFloat(project, step,
                        new Value(value, PinType.VIRTUAL));
            } else {
                // Text that cannot be parsed falls back to min as the default.
                rValue = NumberParser.parseFloatOrDefault(value, (float) min);
            }
            // "#.##" keeps at most two decimals, so 2.5 shows as "2.5" and 3.0 as "3".
            formattedValue = decimalFormat.format(rValue);
        } else {
            formattedValue = decimalFormat.format(min);
        }
        // The pin name may be added to the text; the inverted active flag of the project is passed
        // along.
        formattedValue = FormatUtils.formatPinValueWithNameOptional(step.getUiPin(),
                formattedValue, !project.isActive(), false);
        header.setValueText(formattedValue);
    }

    /**
     * The click listener for step button. Plus or minus depends on direction for step widget.
     *
     */
    private static final class StepClickListener implements View.OnClickListener {

        /** The fraction format. */
        private final DecimalFormat fractionFormat =
                FormatUtils.createPatternDecimalFormat("#.#####");
        /** The step direction: -1 for the minus button, +1 for the plus button. */
        private final int direction;
        /** The current project. */
        private Project project;
        /** The current step. */
        private Step step;
        /** The callback for sending a value to the server. */
        private WidgetActionListener actionCallback;
        /** The header for changing numbers. */
        private WidgetHeaderView header;
        /** The value decimal format. */
        private DecimalFormat valueFormat;

        /**
         * Instantiates a new step click listener.
         *
         * @param header      the target for displaying value
         * @param valueFormat the value decimal format
         * @param direction   the step direction: -1 for the minus button, +1 for the plus button
         */
        StepClickListener(WidgetHeaderView header, DecimalFormat valueFormat, int direction) {
            // The header and value format come from the adapter, and direction is fixed for the
            // life of this listener.
            this.header = header;
            this.direction = direction;
            this.valueFormat = valueFormat;
        }

        /**
         * Clears references.
         */
        void clearReferences() {
            // Once step is null, onClick ignores clicks until bind is called again.
            this.step = null;
            this.header = null;
            this.valueFormat = null;
        }

        /**
         * Binds project and step.
         *
         * @param project the current project
         * @param step    the current step
         */
        void bind(Project project, Step step) {
            // bind runs on every onAfterBind, so a recycled listener always acts on the currently
            // bound widget.
            this.project = project;
            this.step = step;
        }

        /**
         * Sets callback for sending a value to the server.
         *
         * @param actionCallback the callback
         */
        void setActionCallback(WidgetActionListener actionCallback) {
            this.actionCallback = actionCallback;
        }

        @Override
        public void onClick(View v) {
            // This ignores clicks made before bind or after clearReferences.
            if (step == null) {
                return;
            }

            int min = step.getMin();
            int max = step.getMax();

            String pinValue = step.getValue();

            float rValue;
            float rValuePlusDiff;
            // A null or empty stored value starts the step from min.
            if (TextUtils.isEmpty(pinValue)) {
                rValue = min;
            } else {
                if (step.isRangeMappingOn()) {
                    rValue = PinValueMapper.getWidgetValueFloat(project, step,
                            new Value(pinValue, PinType.VIRTUAL));
                } else {
                    rValue = NumberParser.parseFloatOrDefault(pinValue, (float) min);
                }
            }

            // The step size is signed by the button, so a step of 0.5 on the minus button gives
            // -0.5.
            float plusDiff = step.getStep() * direction;

            rValuePlusDiff = rValue + plusDiff;

            boolean checkLoop = step.isLoopOn();

            // tmpMin and tmpMax put the bounds in order, so min 10 with max 0 gives tmpMin 0 and
            // tmpMax 10.
            int tmpMin = min > max ? max : min;
            int tmpMax = tmpMin == min ? max : min;

            // With looping, passing one end jumps to the other: with max 10, 10 plus 1 gives 11,
            // which becomes 0. Without looping, 11 is clamped to 10.
            if (checkLoop) {
                if (Float.compare(rValuePlusDiff, tmpMax) > 0) {
                    rValuePlusDiff = tmpMin;
                }
                if (Float.compare(rValuePlusDiff, tmpMin) < 0) {
                    rValuePlusDiff = tmpMax;
                }
            } else {
                if (Float.compare(rValuePlusDiff, tmpMax) > 0) {
                    rValuePlusDiff = tmpMax;
                }
                if (Float.compare(rValuePlusDiff, tmpMin) < 0) {
                    rValuePlusDiff = tmpMin;
                }
            }

            // The header shows the value in widget units, before any mapping back to the pin
            // range.
            if (header != null) {
                header.setValueText(valueFormat.format(rValuePlusDiff));
            }

            // With range mapping on, the displayed value is converted back to the pin scale before
            // storing; "#.#####" keeps up to five decimals.
            float fraction = rValuePlusDiff;
            if (step.isRangeMappingOn()) {
                fraction = PinValueMapper.getWidgetMappedFloatAlt(project, step, rValuePlusDiff);
            }
            step.setValue(fractionFormat.format(fraction));

            // An action is sent only when a callback is set and the widget has a pin. When the
            // step itself is sent, its text is the float's string form, such as "-0.5" or "1.0";
            // otherwise no explicit value is passed, only the widget whose value was just set.
            if (actionCallback != null && step.getUiPin() != null) {
                if (step.isSendStep()) {
                    actionCallback.onServerAction(
                            new WriteValueAction(step, plusDiff + "", project.getId()));
                } else {
                    actionCallback.onServerAction(
                            new WriteValueAction(step, project.getId()));
                }
            }
        }
    }

}
