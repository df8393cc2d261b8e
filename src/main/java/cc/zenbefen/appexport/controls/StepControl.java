/*
 * Turns a step widget into a card whose minus and plus buttons move its value by the step size.
 * onBind gives each button its own StepClickListener. onAfterBind then supplies the project and
 * Step, setListener supplies the action listener, and onRecycle clears the listeners so later
 * clicks do nothing. A click reads the current value and steps it. It then wraps or clamps the
 * result to the range, shows it in the header, stores it on the widget and sends a write action.
 */
package cc.zenbefen.appexport.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.appexport.esppromon.R;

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

public class StepControl extends BaseWidgetAdapter {

    /**
     * Header format with at most two fraction digits. The same instance is handed to both button
     * listeners for the header text they write after a click.
     */
    private final DecimalFormat format = FormatUtils.createPatternDecimalFormat("#.##");

    public StepControl() {
        this(WidgetType.STEP);
    }

    /**
     * STEP gets control_step, and any other type gets control_vertical_step. The title resource
     * comes from the type in both cases.
     */
    StepControl(WidgetType widgetType) {
        super(widgetType == WidgetType.STEP ? R.layout.control_step : R.layout.control_vertical_step, widgetType.getTitleResId());
    }

    /**
     * The label title is always set. The value part is written only when the widget_value_enabled
     * resource flag is true.
     */
    private void updateValueText(WidgetHeaderView header, Project project, Step widget) {
        setHeaderTitle(header, widget.getLabel());

        if (header.getResources().getBoolean(R.bool.widget_value_enabled)) {
            String value = widget.getValue();
            int min = widget.getMin();
            // A null value shows min. With range mapping on, the value goes through
            // PinValueMapper; otherwise it is parsed with min as the fallback, so "abc" with min 0
            // shows "0".
            String dispValue = value != null
                    ? format.format(widget.isRangeMappingOn() ? PinValueMapper
                    .getWidgetValueFloat(project, widget, new Value(value, PinType.VIRTUAL))
                    : NumberParser.parseFloatOrDefault(value, min))
                    : format.format(min);
            header.setValueText(FormatUtils.formatPinValueWithNameOptional(
                    widget.getUiPin(), dispValue, !project.isActive(), false));
        }
    }

    /**
     * Icons used when arrows mode is on. The vertical variant overrides them.
     */
    protected int getArrowRes(boolean isMinus) {
        if (isMinus) {
            return R.drawable.ic_arrow_left;
        }
        return R.drawable.arrow_step;
    }

    @Override
    protected void onBind(Context appContext, View v, Project project, Widget wgt) {
        WidgetHeaderView header = (WidgetHeaderView) v.findViewById(R.id.header);

        OffsetImageButton btnMinus = (OffsetImageButton) v.findViewById(R.id.button_minus);
        // Until onAfterBind calls setData these listeners have no Step, so any click before that
        // returns early.
        btnMinus.setOnClickListener(new StepClickListener(header, format, -1));
        OffsetImageButton btnPlus = (OffsetImageButton) v.findViewById(R.id.button_plus);
        btnPlus.setOnClickListener(new StepClickListener(header, format, 1));
    }

    @Override
    protected void onApplyTheme(Context appContext, View v, ThemeManager tm, AppTheme appTheme, Widget wgt) {
        Body style = appTheme.widgetSettings.body;
        int splitColor = appTheme.parseColor(style.getSeparatorColor(), style.getSeparatorAlpha());
        v.findViewById(R.id.divider).setBackgroundColor(splitColor);
    }

    @Override
    public void onRecycle(View v) {
        OffsetImageButton btnMinus = (OffsetImageButton) v.findViewById(R.id.button_minus);
        // clear() leaves the listener attached but empties its Step, which turns later clicks into
        // no-ops.
        if (btnMinus != null && btnMinus.getOnClickListener() != null) {
            StepClickListener minusClickListener = (StepClickListener) btnMinus.getOnClickListener();
            minusClickListener.clear();
        }

        OffsetImageButton btnPlus = (OffsetImageButton) v.findViewById(R.id.button_plus);
        if (btnPlus != null && btnPlus.getOnClickListener() != null) {
            StepClickListener plusClickListener = (StepClickListener) btnPlus.getOnClickListener();
            plusClickListener.clear();
        }
    }

    /**
     * Assumes onBind already installed a StepClickListener on both buttons, since the casts below
     * would fail otherwise. The setData calls here are what make clicks work.
     */
    @Override
    public void onAfterBind(View v, Project project, Widget wgt) {
        Step step = (Step) wgt;
        WidgetHeaderView header = (WidgetHeaderView) v.findViewById(R.id.header);

        int color = step.getColor();

        OffsetImageButton btnMinus = (OffsetImageButton) v.findViewById(R.id.button_minus);
        // Arrows mode takes its icons from getArrowRes so subclasses can swap them. SRC_IN keeps
        // each icon's shape and fills it with the widget color.
        if (!step.isArrowsOn()) {
            btnMinus.setImageResource(R.drawable.minus_step);
        } else {
            btnMinus.setImageResource(getArrowRes(true));
        }
        btnMinus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StepClickListener minusClickListener = (StepClickListener) btnMinus.getOnClickListener();
        minusClickListener.setData(project, step);

        OffsetImageButton btnPlus = (OffsetImageButton) v.findViewById(R.id.button_plus);
        if (!step.isArrowsOn()) {
            btnPlus.setImageResource(R.drawable.plus_step);
        } else {
            btnPlus.setImageResource(getArrowRes(false));
        }
        btnPlus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StepClickListener plusClickListener = (StepClickListener) btnPlus.getOnClickListener();
        plusClickListener.setData(project, step);

        updateValueText(header, project, step);
    }

    /**
     * Without this call, clicks still update the widget and header but send no server action.
     */
    @Override
    public void setListener(View v, WidgetActionListener listener) {
        super.setListener(v, listener);
        OffsetImageButton btnMinus = (OffsetImageButton) v.findViewById(R.id.button_minus);
        if (btnMinus != null && btnMinus.getOnClickListener() != null) {
            StepClickListener minusClickListener = (StepClickListener) btnMinus.getOnClickListener();
            minusClickListener.setActionListener(listener);
        }

        OffsetImageButton btnPlus = (OffsetImageButton) v.findViewById(R.id.button_plus);
        if (btnPlus != null && btnPlus.getOnClickListener() != null) {
            StepClickListener plusClickListener = (StepClickListener) btnPlus.getOnClickListener();
            plusClickListener.setActionListener(listener);
        }
    }

    /**
     * Per-button click handler. direction is -1 for minus and +1 for plus; the Step, project and
     * action listener arrive later through the setters.
     */
    private static final class StepClickListener implements View.OnClickListener {

        private final int direction;
        private final boolean valueEnabled;
        private final DecimalFormat valueFormat = FormatUtils.createPatternDecimalFormat("#.#####");
        private DecimalFormat textFormat;
        private Project project;
        private WidgetHeaderView header;
        private Step step;
        private WidgetActionListener actionListener;

        StepClickListener(WidgetHeaderView header, DecimalFormat textFormat, int direction) {
            this.header = header;
            this.direction = direction;
            this.textFormat = textFormat;
            // The flag is read once, when the listener is built.
            this.valueEnabled = header.getResources().getBoolean(R.bool.widget_value_enabled);
        }

        /**
         * Called from onRecycle. Afterwards onClick stops at the null-Step check and never touches
         * the header.
         */
        void clear() {
            step = null;
            header = null;
            textFormat = null;
        }

        void setData(Project project, Step step) {
            this.project = project;
            this.step = step;
        }

        void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onClick(View v) {
            Step stepWidget = step;
            if (stepWidget == null) {
                return;
            }

            int max = stepWidget.getMax();
            int min = stepWidget.getMin();

            float currentValue;
            String valueString = stepWidget.getValue();
            // An empty or null value starts from min. Any other value is read the same way
            // updateValueText reads it.
            currentValue = TextUtils.isEmpty(valueString) ? min
                    : stepWidget.isRangeMappingOn() ? PinValueMapper
                    .getWidgetValueFloat(project, stepWidget, new Value(valueString, PinType.VIRTUAL))
                    : NumberParser.parseFloatOrDefault(valueString, min);

            float stepValue = stepWidget.getStep();
            // delta carries the sign, so a step of 0.5 on the minus button gives -0.5.
            float delta = direction * stepValue;
            currentValue += delta;

            boolean loop = stepWidget.isLoopOn();

            int _min, _max;
            // The bounds are sorted so reversed ranges still work: min 10 and max 0 give the range
            // 0 to 10.
            if (min > max) {
                _min = max;
                _max = min;
            } else {
                _min = min;
                _max = max;
            }

            // Take range 0 to 10 with step 1. With loop on, 11 wraps to 0 and -1 wraps to 10. With
            // loop off, the same values clamp to 10 and 0.
            if (loop) {
                if (Float.compare(currentValue, _max) > 0) {
                    currentValue = _min;
                }

                if (Float.compare(currentValue, _min) < 0) {
                    currentValue = _max;
                }
            } else {
                if (Float.compare(currentValue, _max) > 0) {
                    currentValue = _max;
                }

                if (Float.compare(currentValue, _min) < 0) {
                    currentValue = _min;
                }
            }

            // The header shows the unmapped value. The header null check also covers a cleared
            // listener, whose textFormat is null as well.
            if (valueEnabled && header != null) {
                header.setValueText(textFormat.format(currentValue));
            }

            float mappedValue;
            // Only the stored value is converted, with getWidgetMappedFloatAlt. It is then kept to
            // at most five fraction digits, against two in the header.
            if (stepWidget.isRangeMappingOn()) {
                mappedValue = PinValueMapper.getWidgetMappedFloatAlt(project, stepWidget, currentValue);
            } else {
                mappedValue = currentValue;
            }

            stepWidget.setValue(valueFormat.format(mappedValue));

            // A write needs both an action listener and a UI pin. With send-step on, the action
            // carries the delta as text, such as "-0.5". Otherwise the two-argument action is
            // built after setValue has stored the new value.
            if (actionListener != null && stepWidget.getUiPin() != null) {
                if (stepWidget.isSendStep()) {
                    actionListener.onServerAction(new WriteValueAction(stepWidget, "" + delta, project.getId()));
                } else {
                    actionListener.onServerAction(new WriteValueAction(stepWidget, project.getId()));
                }
            }
        }
    }
}
