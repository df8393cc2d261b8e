/*
 * Binds a text input widget that sends what the user types to the server as a WriteValueAction
 * when an editor action is pressed. onBind creates one TerminalListener per input view and stores
 * it in a view tag. onAfterBind reads that tag back and points the listener at the current project
 * id and widget, setListener hands it the action callback, and onRecycle detaches the widget.
 * onBind must therefore run before onAfterBind on a given view, or the tag lookup yields null. The
 * widget colour tints both the input's background and its text, and the last colour applied is
 * cached in a tag on the root.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.InputField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;

public class InputFieldControl extends BaseWidgetAdapter {
    public InputFieldControl() {
        super(AppResources.LayoutIds.control_input_field, WidgetType.FIELD_INPUT.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        EditText terminalInput = (EditText) root.findViewById(AppResources.ViewIds.input);

        TerminalListener terminalListener = new TerminalListener();
        terminalInput.setOnEditorActionListener(terminalListener);

        // Keeping the listener in a tag lets later calls that receive only the root view find the
        // same instance.
        terminalInput.setTag(AppResources.ViewIds.tag_terminal_listener, terminalListener);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        EditText terminalInput = (EditText) root.findViewById(AppResources.ViewIds.input);
        TextStyle inputLineStyle = appTheme.getTextStyle(appTheme.widget.terminal.getInputLineTextStyle());
        themeManager.applyTextStyle(terminalInput, appTheme, inputLineStyle);

        InputField inputField = (InputField) widget;
        int color = inputField.getColor();

        // mutate() gives this view its own drawable state, so the filter does not spread to other
        // views sharing the same background drawable.
        Drawable drawable = terminalInput.getBackground();
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        terminalInput.setTextColor(color);

        // Recording the applied colour lets tintInput skip a re-tint when the widget colour has
        // not changed.
        root.setTag(AppResources.ViewIds.tag_control_color, color);
    }

    @Override
    public void onRecycle(View root) {
        View terminalInput = root.findViewById(AppResources.ViewIds.input);
        if (terminalInput != null) {
            Object terminalListener = terminalInput.getTag(AppResources.ViewIds.tag_terminal_listener);
            if (terminalListener instanceof TerminalListener) {
                // Clearing the widget makes any later editor action return false without sending,
                // while the listener object itself stays attached to the view.
                terminalInput.setTag(AppResources.ViewIds.tag_terminal_listener, null);
                ((TerminalListener) terminalListener).clear();
            }
        }
    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        InputField inputField = (InputField) widget;

        WidgetHeaderView widgetHeaderView = (WidgetHeaderView) root.findViewById(AppResources.ViewIds.header);

        setHeaderTitle(widgetHeaderView, widget.getLabel());
        // The header value shows the widget's pin name; the flag passed is true when the project
        // is not active.
        widgetHeaderView.setValueText(FormatUtils.getWidgetPinName(inputField, !project.isActive()));

        EditText terminalInput = (EditText) root.findViewById(AppResources.ViewIds.input);
        final TerminalListener terminalListener = (TerminalListener) terminalInput.getTag(AppResources.ViewIds.tag_terminal_listener);
        // Binding again on every bind keeps the listener matched to the widget now shown in a
        // recycled view.
        terminalListener.bind(project.getId(), inputField);

        tintInput(inputField, root, terminalInput);
    }

    @Override
    public void setListener(View root, WidgetActionListener listener) {
        super.setListener(root, listener);
        View terminalInput = root.findViewById(AppResources.ViewIds.input);
        if (terminalInput != null) {
            Object terminalListener = terminalInput.getTag(AppResources.ViewIds.tag_terminal_listener);
            // The callback may be set before or after bind, because onEditorAction reads it only
            // when an action arrives.
            if (terminalListener instanceof TerminalListener) {
                ((TerminalListener) terminalListener).setCallback(listener);
            }
        }
    }

    /**
     * Re-tints only when the widget colour differs from the one cached in the root's tag, or when
     * no colour has been cached yet. For example, if the cache holds the same colour the widget
     * reports, nothing is done; a new colour tints the view and updates the cache.
     */
    private void tintInput(InputField inputField, View root, EditText terminalWindow) {
        int color = inputField.getColor();
        Integer curColor = (Integer) root.getTag(AppResources.ViewIds.tag_control_color);
        if (curColor == null || curColor != color) {
            Drawable drawable = terminalWindow.getBackground();

            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            terminalWindow.setTextColor(color);

            root.setTag(AppResources.ViewIds.tag_control_color, color);
        }
    }

    /**
     * Per-view editor listener: bind sets projectId and inputField, setCallback sets callback, and
     * clear sets inputField to null on recycle.
     */
    private static class TerminalListener implements TextView.OnEditorActionListener {

        private int projectId;
        private InputField inputField;
        private WidgetActionListener callback;

        public void clear() {
            inputField = null;
        }

        public void bind(int projectId, InputField inputField) {
            this.projectId = projectId;
            this.inputField = inputField;
        }

        public void setCallback(WidgetActionListener callback) {
            this.callback = callback;
        }

        @Override
        public boolean onEditorAction(TextView _text, int actionId, KeyEvent event) {
            // An unbound or recycled listener does not consume the action.
            if (inputField == null) {
                return false;
            }

            boolean result = false;

            // Only these three action ids are handled; any other id returns false, leaving the
            // action to the framework's default handling.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                // Empty input still consumes the action but sends nothing.
                if (!TextUtils.isEmpty(_text.getText())) {
                    String text = _text.getText().toString();

                    // Nothing is sent when the widget has no pin or no callback is set, yet the
                    // field is still cleared below.
                    if (inputField.getUiPin() != null) {
                        if (callback != null) {
                            callback.onServerAction(new WriteValueAction(inputField, text, projectId));
                        }
                    }

                    _text.setText("");
                }

                // True marks the action as handled for all three ids, even when the field was
                // empty.
                result = true;
            }

            return result;
        }
    }

}
