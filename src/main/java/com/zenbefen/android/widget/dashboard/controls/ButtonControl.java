/*
 * Drives an on/off button widget. onBind attaches a ButtonSelectedListener that holds the Button
 * and the project id. setListener later gives that listener the action callback, and onRecycle
 * detaches the Button from it. When the user toggles the view, the listener writes the high or low
 * value back into the model and, if a pin is set, sends a WriteValueAction. onAfterBind pushes the
 * model's style, labels and selected state into the ButtonStateView.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.button.ButtonStateView;

public class ButtonControl extends BaseWidgetAdapter {

    public ButtonControl() {
        super(LayoutIds.control_button, WidgetType.BUTTON.getEmptyTitleResId());
    }

    /**
     * Parses the stored value as a float, falling back to the low value, and truncates it to int
     * before comparing with high. For example, with low 0 and high 1, a null value gives 0 (off),
     * "1" gives on, and "1.9" truncates to 1 and also counts as on.
     */
    private static boolean isOn(Button button) {
        int currState = (int) NumberParser.parseFloatOrDefault(button.getValue(), (float) button.getLow());
        return currState == button.getHigh();
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
        ButtonStateView btView = rootView.findViewById(ViewIds.button_text);
        Button button = (Button) widget;

        // Each bind creates a new listener with no callback yet; it stays silent toward the server
        // until setListener supplies one.
        btView.setOnSelectedChangedListener(new ButtonSelectedListener(button, project.getId()));
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ButtonStateView buttonView = rootView.findViewById(ViewIds.button_text);
        buttonView.applyTheme(appTheme, appTheme.widget.button);
        buttonView.setColor(((Button) widget).getColor());
    }

    @Override
    public void onRecycle(View rootView) {
        // Clearing the Button means a toggle on a recycled view no longer changes the old widget's
        // value or sends actions for it.
        ButtonStateView buttonStateView = rootView.findViewById(ViewIds.button_text);

        if (buttonStateView != null) {
            ButtonStateView.OnSelectedChangedListener onSelectedChangedListener = buttonStateView.getOnSelectedChangedListener();
            // The instanceof check skips views whose listener was never set or was set by other
            // code.
            if (onSelectedChangedListener instanceof ButtonSelectedListener) {
                ((ButtonSelectedListener) onSelectedChangedListener).clearButton();
            }
        }
    }

    @Override
    public void onAfterBind(View rootView, Project project, Widget widget) {
        //updating data
        setTitle(rootView, widget.getLabel());

        Button button = (Button) widget;
        // A width of 2 selects style 0; every other width selects style 1.
        int style = button.getWidth() == 2 ? 0 : 1;

        ButtonStateView buttonView = rootView.findViewById(ViewIds.button_text);
        buttonView.setStyleAndColumns(style, button.getWidth());
        buttonView.setPushMode(button.isPushMode());
        buttonView.setColor(button.getColor());
        // Selected state is derived from the value at each bind, so an external value change is
        // reflected on the next bind.
        buttonView.setSelected(isOn(button));
        // The view is enabled only while the project is active.
        buttonView.setState(project.isActive());
        // The value text falls back to an empty string when no pin is attached.
        buttonView.setValueText(button.getUiPin() == null ? "" : button.getUiPin().getName());

        Resources resources = buttonView.getResources();
        String offText = button.getOffLabel();
        // Empty custom labels fall back to the generic off/on strings.
        if (TextUtils.isEmpty(offText)) {
            offText = resources.getString(StringIds.off);
        }

        String onText = button.getOnLabel();
        if (TextUtils.isEmpty(onText)) {
            onText = resources.getString(StringIds.on);
        }

        buttonView.setTexts(offText, onText);
    }

    @Override
    public void setWidgetEnabled(View rootView, Project project, Widget widget, boolean isEnabled) {
        super.setWidgetEnabled(rootView, project, widget, isEnabled);
        ButtonStateView buttonView = rootView.findViewById(ViewIds.button_text);
        // The view's state follows the enabled flag in addition to the base adapter's handling.
        buttonView.setState(isEnabled);
    }

    @Override
    public void setListener(View rootView, WidgetActionListener listener) {
        super.setListener(rootView, listener);

        ButtonStateView buttonStateView = rootView.findViewById(ViewIds.button_text);
        // The callback is stored only if onBind has already installed a ButtonSelectedListener;
        // otherwise it is dropped for this view.
        if (buttonStateView != null) {
            ButtonStateView.OnSelectedChangedListener onSelectedChangedListener = buttonStateView.getOnSelectedChangedListener();
            if (onSelectedChangedListener instanceof ButtonSelectedListener) {
                ((ButtonSelectedListener) onSelectedChangedListener).setActionCallback(listener);
            }
        }
    }

    /**
     * Bridges view toggles to the model. Its Button reference is nulled on recycle, and its
     * callback can be replaced after creation.
     */
    private static class ButtonSelectedListener implements ButtonStateView.OnSelectedChangedListener {

        private Button button;
        private int projectId;
        private WidgetActionListener actionCallback;

        ButtonSelectedListener(Button button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }

        public void clearButton() {
            this.button = null;
        }

        public void setActionCallback(WidgetActionListener actionCallback) {
            this.actionCallback = actionCallback;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            if (button != null) {
                // Stores the new state as a string, for example "255" when selected with high 255,
                // or "0" when deselected with low 0.
                button.setValue(String.valueOf(isSelected ? button.getHigh() : button.getLow()));
                // The local value is updated even when no pin or callback exists; only the server
                // write is skipped.
                if (button.getUiPin() != null) {
                    if (actionCallback != null) {
                        actionCallback.onServerAction(new WriteValueAction(button, projectId));
                    }
                }
            }
        }
    }
}
