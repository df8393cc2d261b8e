/*
 * Binds a terminal widget to an output text view that shows the widget's stored lines and an input
 * field whose typed text is sent to the server, echoed into the output and recorded on the widget.
 * onBind creates a TerminalInputListener and stores it as a tag on the input view, where onRecycle
 * detaches it and setListener hands it the action listener. onApplyTheme applies the text style,
 * keeps the light and dark text colours in fields and tints both backgrounds with the widget
 * colour. onAfterBind then appends only new lines, scrolls, shows or hides the input and reapplies
 * colours that have changed.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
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
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;

import java.util.List;

/**
 * Terminal adapter.
 */
public class TerminalAdapter extends BaseWidgetAdapter {

    /**
     * Parsed from the theme in onApplyTheme and reused by updateColors, so they hold 0 until the
     * theme has been applied once.
     */
    private int lightTextColor;
    private int darkTextColor;

    /**
     * Scratch rectangle that scrollToBottom fills with line bounds, reused across binds instead of
     * being allocated each time.
     */
    private final Rect lineBounds = new Rect();

    public TerminalAdapter() {
        super(AppResources.LayoutIds.control_terminal, WidgetType.TERMINAL.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View v, Project project, Widget widget) {
        TextView textView = (TextView) v.findViewById(AppResources.ViewIds.terminal_output);
        // Lets the user drag-scroll the output; onAfterBind and scrollToBottom also move it
        // programmatically with scrollTo.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTag(0);
        textView.setGravity(Gravity.NO_GRAVITY);

        TextView editText = (TextView) v.findViewById(AppResources.ViewIds.terminal_input);
        // The listener captures the widget, the project id and the output view, so an editor
        // action can send, echo and record text without going back to the adapter.
        TerminalInputListener terminalInputListener = new TerminalInputListener((Terminal) widget, project.getId(), textView);
        editText.setOnEditorActionListener(terminalInputListener);
        // Kept under a tag so onRecycle can detach this listener and setListener can give it the
        // action handler; setListener only reaches it if it runs after this bind.
        editText.setTag(AppResources.ViewIds.tag_terminal_listener, terminalInputListener);
    }

    @Override
    protected void onApplyTheme(Context context, View v, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        Terminal terminal = (Terminal) widget;

        TextView terminalView = (TextView) v.findViewById(AppResources.ViewIds.terminal_output);
        // linearLayout holds the input field; both views are styled and tinted alike below.
        EditText linearLayout = (EditText) v.findViewById(AppResources.ViewIds.terminal_input);

        TerminalStyle terminalStyle = appTheme.widget.terminal;

        TextStyle inputLineTextStyle = appTheme.getTextStyle(terminalStyle.getInputLineTextStyle());
        themeManager.applyTextStyle(linearLayout, appTheme, inputLineTextStyle);
        // The output deliberately uses the same input-line text style as the input, so both share
        // font and size.
        themeManager.applyTextStyle(terminalView, appTheme, inputLineTextStyle);

        lightTextColor = appTheme.parseColor(terminalStyle.getLightColor());
        darkTextColor = appTheme.parseColor(terminalStyle.getDarkColor());

        // The widget's text-tone flag picks between the two theme colours for both views.
        if (terminal.isTextLightOn()) {
            linearLayout.setTextColor(lightTextColor);
            terminalView.setTextColor(lightTextColor);
        } else {
            linearLayout.setTextColor(darkTextColor);
            terminalView.setTextColor(darkTextColor);
        }
        int color = terminal.getColor();

        Drawable drawable = terminalView.getBackground();
        // mutate() gives this view its own drawable state, so the SRC_ATOP colour filter does not
        // tint other views that share the same background resource.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        drawable = linearLayout.getBackground();
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The colour recorded here is what updateColors compares against to skip re-tinting when
        // nothing changed.
        v.setTag(AppResources.ViewIds.tag_control_color, color);
    }

    @Override
    public void onRecycle(View v) {
        // Clearing the tag and detaching makes the old listener drop its widget and output view;
        // any editor action it receives afterwards returns false.
        TextView editText = (TextView) v.findViewById(AppResources.ViewIds.terminal_input);
        if (editText != null) {
            Object listener = editText.getTag(AppResources.ViewIds.tag_terminal_listener);
            if (listener instanceof TerminalInputListener) {
                editText.setTag(AppResources.ViewIds.tag_terminal_listener, null);
                ((TerminalInputListener) listener).detach();
            }
        }
    }

    @Override
    public void onAfterBind(View v, final Project project, Widget widget) {
        // setting title
        WidgetHeaderView titleView = (WidgetHeaderView) v.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(titleView, widget.getLabel());
        Terminal terminal = (Terminal) widget;
        // The header shows the widget's pin name next to the label, with the project's active
        // state passed as a flag.
        titleView.setValueText(FormatUtils.getWidgetPinName(terminal, !project.isActive()));

        TextView terminalView = (TextView) v.findViewById(AppResources.ViewIds.terminal_output);

        List<String> lines = terminal.getLines();
        int newLinesLength = lines.size();
        // The text already shown is compared with the widget's lines by length only, on the
        // assumption that it is those lines concatenated from the first.
        String currentLines = terminalView.getText().toString();
        int currentLinesLength = currentLines.length();

        boolean scrolled = false;
        if (newLinesLength > 0) {
            int lastIndex = newLinesLength - 1;

            // Walks the lines, summing their lengths, to find the first line index whose running
            // total no longer fits within the text already shown. Example: lines of 5, 5 and 5
            // characters with 10 shown give newFirstIndex 2.
            int newFirstIndex = 0;
            int currentSum = 0;
            for (int i = 0; i <= lastIndex; i++) {
                String line = lines.get(i);
                if (currentSum + line.length() > currentLinesLength) {
                    break;
                } else {
                    currentSum += line.length();
                    newFirstIndex = i + 1;
                }
            }
            // If the fitting lines do not add up to the text shown, the view is cleared and every
            // line is appended from the first.
            if (currentSum != currentLinesLength) {
                // reload the whole output
                terminalView.setText("");
                // With lines of 5, 5 and 5 characters and 7 shown, the walk stops at a sum of 5,
                // which differs from 7, so the view is cleared and all 15 characters are written
                // again.
                newFirstIndex = 0;
            }

            // Lines from newFirstIndex through the last index are appended.
            if (newFirstIndex <= lastIndex) {
                // Marks that the output text changed, which is the only case in which scrolling is
                // adjusted below.
                scrolled = true;
                for (int i = newFirstIndex; i <= lastIndex; i++) {
                    String line = lines.get(i);
                    // Lines are appended with no separator, so any line break must be part of the
                    // line itself, as the input listener's "> ...\n" lines are.
                    terminalView.append(line);
                }
            }

        } else if (!TextUtils.isEmpty(currentLines)) {
            // The widget has no lines but the view still shows text, so it is cleared.
            terminalView.setText("");
            scrolled = true;
        }

        // After a change, auto-scroll jumps to the last line; without it an inactive project
        // resets to the top, while an active one keeps the user's scroll position.
        boolean autoScroll = terminal.isAutoScrollOn();
        if (scrolled) {
            if (autoScroll) {
                scrollToBottom(terminalView, lineBounds);
            } else if (!project.isActive()) {
                terminalView.scrollTo(0, 0);
            }
        }

        // input
        EditText input = (EditText) v.findViewById(AppResources.ViewIds.terminal_input);
        // The last applied input visibility is cached on the view, so setVisibility runs only on
        // the first bind or when the widget flag changes.
        Boolean previousVisLine = (Boolean) v.getTag(AppResources.ViewIds.tag_terminal_input);

        if (previousVisLine == null || terminal.isTerminalInputOn() != previousVisLine) {
            previousVisLine = terminal.isTerminalInputOn();
            v.setTag(AppResources.ViewIds.tag_terminal_input, previousVisLine);

            if (previousVisLine) {
                input.setVisibility(View.VISIBLE);
            } else {
                input.setVisibility(View.GONE);
            }
        }

        updateColors(terminal, v, terminalView, input);
    }

    /**
     * Re-tints both backgrounds and resets text colours when the widget colour differs from the
     * colour tag or when the cached text tone is missing or differs; only the colour tag is
     * written back here.
     */
    private void updateColors(Terminal terminal, View v, TextView output, EditText input) {
        int color = terminal.getColor();
        Integer previousColor = (Integer) v.getTag(AppResources.ViewIds.tag_control_color);
        boolean textLight = terminal.isTextLightOn();
        Boolean previousTextTone = (Boolean) v.getTag(AppResources.ViewIds.tag_control_text_color);

        if (previousColor == null || previousColor != color
                || previousTextTone == null || !previousTextTone.equals(textLight)) {
            Drawable drawable = output.getBackground();
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            drawable = input.getBackground();
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            if (terminal.isTextLightOn()) {
                input.setTextColor(lightTextColor);
                output.setTextColor(lightTextColor);
            } else {
                input.setTextColor(darkTextColor);
                output.setTextColor(darkTextColor);
            }
            v.setTag(AppResources.ViewIds.tag_control_color, color);
        }
    }

    /**
     * Scrolls the text view to its last line, retrying after layout if it is not measured yet.
     */
    private static void scrollToBottom(TextView textView, Rect bounds) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            // getLineTop(lineCount) is the full text height; for 600 px of text, a 400 px view and
            // 16 px top padding this gives 216, while any value of 0 or less means the text fits
            // and the view goes to the top.
            int scrollAmount = layout.getLineTop(textView.getLineCount()) - textView.getHeight() + textView.getPaddingTop();
            if (scrollAmount > 0) {
                textView.scrollTo(0, scrollAmount);
            } else {
                textView.scrollTo(0, 0);
            }
        } else {
            // Without a layout, the last line's bounds are used instead; a zero-height result
            // means the view is not measured yet, so a one-shot layout listener retries once the
            // view has a positive height and then removes itself.
            int line = textView.getLineCount() - 1;
            textView.getLineBounds(line, bounds);
            textView.scrollTo(0, bounds.bottom - textView.getHeight() + textView.getPaddingTop());
            if (bounds.height() == 0) {
                textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int height = bottom - top;
                        if (height > 0) {
                            scrollToBottom((TextView) view, new Rect());
                            view.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setListener(View v, WidgetActionListener listener) {
        // After the base class stores the listener, the same handler is given to the bound input
        // listener so that sent text can reach the server.
        super.setListener(v, listener);

        TextView editText = (TextView) v.findViewById(AppResources.ViewIds.terminal_input);
        if (editText != null) {
            Object listenerTag = editText.getTag(AppResources.ViewIds.tag_terminal_listener);
            if (listenerTag instanceof TerminalInputListener) {
                ((TerminalInputListener) listenerTag).setActionHandler(listener);
            }
        }
    }

    /**
     * Input listener.
     */
    private static class TerminalInputListener implements TextView.OnEditorActionListener {

        /**
         * Set at bind time; detach clears terminal and outputView but leaves projectId and
         * actionHandler as they are.
         */
        private int projectId;
        private Terminal terminal;
        private WidgetActionListener actionHandler;
        private TextView outputView;
        private Rect scrollBounds = new Rect();

        TerminalInputListener(Terminal terminal, int projectId, TextView outputTextView) {
            this.terminal = terminal;
            this.projectId = projectId;
            this.outputView = outputTextView;
        }

        /**
         * Called on recycle so the listener no longer holds the widget or view; onEditorAction
         * treats a null terminal as unhandled.
         */
        public void detach() {
            this.terminal = null;
            this.outputView = null;
        }

        public void setActionHandler(WidgetActionListener actionHandler) {
            this.actionHandler = actionHandler;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (this.terminal == null) {
                return false;
            }

            // Send and Done come from the soft keyboard, and IME_NULL comes from the Enter key on
            // a hardware keyboard.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {
                // Empty input is still reported as handled, but nothing is sent, echoed or
                // recorded.
                if (!TextUtils.isEmpty(v.getText())) {
                    String message = v.getText().toString();
                    // The server write needs both a UI pin and an action handler; the local echo
                    // and the recorded line below happen even when it is skipped.
                    if (terminal.getUiPin() != null && actionHandler != null) {
                        actionHandler.onServerAction(new WriteValueAction(terminal, message, projectId));
                    }
                    v.setText("");

                    // The "> " prefix marks user input in the output, and the trailing newline
                    // starts the next line, since lines are appended without separators.
                    String terminalLine = String.format("> %s\n", message);
                    if (outputView != null) {
                        outputView.append(terminalLine);
                        TerminalAdapter.scrollToBottom(outputView, scrollBounds);
                    }
                    // The line is also recorded on the widget, so the widget's lines keep pace
                    // with the text just echoed into the output.
                    terminal.addLine(terminalLine);
                }
                // Returning true marks the action as handled, so the editor's default action is
                // not run.
                return true;
            }
            return false;
        }
    }
}
