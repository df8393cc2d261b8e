/*
 * Binds a one-axis joystick widget to a JoystickView. Each onBind creates a JoystickListener that
 * holds the project, widget and header. setListener later hands that listener the action listener,
 * and onRecycle clears its references. onAfterBind sizes the handle's movement range from the
 * widget's min and max and places the handle at the stored value. As the handle moves, the
 * listener turns the offset into a value, writes it into the widget and sends a write action.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.OrientationListener;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickMoveListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

/**
 * An adapter for Joystick widget.
 */
public class JoystickWidget extends BaseWidgetAdapter {

    public JoystickWidget() {
        super(AppResources.LayoutIds.control_joystick, WidgetType.ONE_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    /**
     * Computes the movement range from the value range, adding a small margin
     * that depends on the axis size.
     *
     * @param width axis size of the joystick view
     * @return movement range
     */
    private static int computeMovementRange(int min, int max, int width) {
        // Math.abs makes a reversed range such as max 0 and min 255 give the same result as min 0
        // and max 255.
        int handleRange = Math.abs(max - min);

        // Half the span, rounded up. For 0..255, 127.5 becomes 128.
        int center = Math.round(handleRange / 2f);

        // A zero span or an unmeasured axis size of 0 yields just the half-span, with no margin.
        if (handleRange == 0 || width == 0) {
            return center;
        }

        int movementRange;
        // An axis smaller than the span gets a 5% margin. For 0..255 at width 200,
        // round(0.05*128)=6, so the result is 134.
        if (width < handleRange) {
            movementRange = Math.round(0.05f * center);
        } else {
            // Otherwise the margin is 10%, or 1 for small spans. For 0..255 at width 600,
            // round(12.8)=13 gives 141. For 0..10 at width 300, center 5 plus 1 gives 6.
            movementRange = center <= 10 ? 1 : Math.round(0.1f * center);
        }
        return center + movementRange;
    }

    private static String buildValueText(Project project, OneAxisJoystick joystick, int value) {
        StringBuilder buffer = new StringBuilder();
        // The pin name is shown only when a pin exists and the project is not active. Otherwise
        // the axis letter is shown, giving text like "X: 128".
        if (joystick.getUiPin() != null && !project.isActive()) {
            buffer.append(joystick.getUiPin().getName());
        } else {
            if (joystick.isHorizontal()) {
                buffer.append('X');
            } else {
                buffer.append('Y');
            }
        }

        buffer.append(':').append(' ');
        buffer.append(String.valueOf(value));
        return buffer.toString();
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.ViewIds.joystick);
        // Only the Y axis is set here. onAfterBind sets both inversions and the remaining view
        // settings again.
        joystickView.setYAxisInverted(false);
        // A new listener is created on every bind, so it always holds the widget and header of the
        // current bind.
        joystickView.setOnJoystickMovedListener(new JoystickListener(project, (OneAxisJoystick) widget, headerView));
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.ViewIds.joystick);
        OneAxisJoystick joystick = (OneAxisJoystick) widget;
        joystickView.applyStyle(appTheme, appTheme.widget.joystick);
        // The handle color is only written when it differs from the widget color, which avoids a
        // redundant set on rebinds.
        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    @Override
    public void onRecycle(View view) {
        //clear listener
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.ViewIds.joystick);
        if (joystickView != null) {
            // Clearing makes the old listener's onMoved return early, so a recycled view cannot
            // update a widget it no longer shows.
            if (joystickView.getOnJoystickMoveListener() instanceof JoystickListener) {
                ((JoystickListener) joystickView.getOnJoystickMoveListener()).clear();
            }
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        OneAxisJoystick joystick = (OneAxisJoystick) widget;

        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.ViewIds.joystick);
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);

        //applying label for header
        setHeaderTitle(headerView, widget.getLabel());

        // The movement range is computed from the measured size along the joystick's axis. Before
        // the view is measured this size is 0, and the range is then only the half-span.
        int width;
        if (joystick.isHorizontal()) {
            joystickView.setOrientation(1);
            width = joystickView.getMeasuredWidth();
        } else {
            joystickView.setOrientation(2);
            width = joystickView.getMeasuredHeight();
        }
        int movementRange = computeMovementRange(joystick.getMin(), joystick.getMax(), width);
        // Both axes get the same range, even though only one axis is used by the listener.
        joystickView.setMovementRangeX(movementRange);
        joystickView.setMovementRangeY(movementRange);

        joystickView.setScreenOrientation(OrientationListener.Orientation.PORTRAIT);
        joystickView.setXAxisInverted(false);
        joystickView.setYAxisInverted(false);
        joystickView.setAutoReturnToCenter(joystick.isAutoReturn());

        //apply widget color
        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }

        // The handle offset is measured from the rounded midpoint. For min 0 and max 255 that
        // midpoint is 128.
        int center = Math.round((joystick.getMax() + joystick.getMin()) / 2f);

        int viewValue;

        String stringValue = joystick.getValue();
        if (stringValue != null && !TextUtils.isEmpty(stringValue)) {
            // Unparsable text falls back to 0. With range mapping on, the parsed value is then
            // mapped into the widget's range.
            viewValue = NumberParser.parseIntOrDefault(stringValue, 0);
            if (joystick.isRangeMappingOn()) {
                viewValue = PinValueMapper.getWidgetMappedInt(project, joystick, viewValue);
            }
            if (joystick.isHorizontal()) {
                // The handle sits at value minus center along its axis. A value of 200 with center
                // 128 moves it 72 to the right.
                joystickView.moveHandleTo(viewValue - center, 0);
            } else {
                joystickView.moveHandleTo(0, viewValue - center);
            }
        } else {
            // With no stored value, the header shows the midpoint and the view is reset.
            viewValue = Math.round((joystick.getMin() + joystick.getMax()) / 2f);
            joystickView.reset();
        }

        headerView.setValueText(buildValueText(project, joystick, viewValue));
    }

    @Override
    public void setListener(View view, WidgetActionListener listener) {
        // If no JoystickListener has been installed yet, the instanceof check skips it, and the
        // action listener is not passed on.
        super.setListener(view, listener);
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.ViewIds.joystick);

        if (joystickView != null) {
            if (joystickView.getOnJoystickMoveListener() instanceof JoystickListener) {
                ((JoystickListener) joystickView.getOnJoystickMoveListener()).setActionListener(listener);
            }
        }
    }

    /**
     * Converts handle offsets into widget values and forwards them. It keeps the last value so
     * that identical successive moves do not resend.
     */
    private static class JoystickListener implements JoystickMoveListener {

        private Project project;
        private OneAxisJoystick joystick;
        private WidgetHeaderView header;

        private WidgetActionListener actionListener;

        /**
         * Starting at Integer.MIN_VALUE makes any first value other than Integer.MIN_VALUE count
         * as a change.
         */
        int lastValue = Integer.MIN_VALUE;

        JoystickListener(Project project, OneAxisJoystick joystick, WidgetHeaderView header) {
            this.project = project;
            this.joystick = joystick;
            this.header = header;
        }

        public void clear() {
            this.project = null;
            this.joystick = null;
            this.header = null;
        }

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onReleased(JoystickView joystickView) {
        }

        @Override
        public void onMoved(JoystickView joystickView, int movedX, int movedY) {
            // After clear() every move is ignored.
            if (project == null || joystick == null) {
                return;
            }

            //calculating the new value and whether it is sent immediately
            int newValue;
            boolean immediate = false;

            // Deviation is the half-span and is negative when max is below min. For 0..255 it is
            // 128: movedX -30 gives 98, and movedX at -128 or beyond gives min and is marked
            // immediate.
            int deviation = Math.round((joystick.getMax() - joystick.getMin()) / 2f);

            if (joystick.isHorizontal()) {
                if (deviation >= 0) {
                    if (movedX <= -deviation) {
                        immediate = true;
                        newValue = joystick.getMin();
                    } else if (movedX >= deviation) {
                        immediate = true;
                        newValue = joystick.getMax();
                    } else {
                        newValue = Math.round((joystick.getMax() + joystick.getMin()) / 2f) + movedX;
                    }
                } else {
                    // In a reversed range, for example min 255 and max 0, Math.round(-127.5f)
                    // gives -127. movedX at 127 or more gives max (0), and movedX 30 gives
                    // 128-30=98, which moves the value toward max.
                    if (movedX >= -deviation) {
                        immediate = true;
                        newValue = joystick.getMax();
                    } else if (movedX <= deviation) {
                        immediate = true;
                        newValue = joystick.getMin();
                    } else {
                        //calculating an offset from the center with reversed value
                        newValue = Math.round((joystick.getMax() + joystick.getMin()) / 2f) - movedX;
                    }
                }
            } else {
                // The vertical axis applies the same rules to movedY.
                if (deviation >= 0) {
                    if (movedY <= -deviation) {
                        immediate = true;
                        newValue = joystick.getMin();
                    } else if (movedY >= deviation) {
                        immediate = true;
                        newValue = joystick.getMax();
                    } else {
                        newValue = Math.round((joystick.getMax() + joystick.getMin()) / 2f) + movedY;
                    }
                } else {
                    if (movedY >= -deviation) {
                        immediate = true;
                        newValue = joystick.getMax();
                    } else if (movedY <= deviation) {
                        immediate = true;
                        newValue = joystick.getMin();
                    } else {
                        newValue = Math.round((joystick.getMax() + joystick.getMin()) / 2f) - movedY;
                    }
                }
            }

            //only when the value changed
            if (lastValue != newValue) {
                // The header shows the unmapped value. The value stored and sent is mapped back
                // through getWidgetMappedIntAlt when range mapping is on.
                lastValue = newValue;
                if (header != null) {
                    header.setValueText(buildValueText(project, joystick, newValue));
                }
                String valueToSend = String.valueOf(joystick.isRangeMappingOn()
                        ? PinValueMapper.getWidgetMappedIntAlt(project, joystick, newValue) : newValue);
                // The widget value is updated even when no pin is set.
                joystick.setValue(valueToSend);

                //creating command
                if (joystick.getUiPin() != null) {
                    // An action is sent only when a pin and an action listener are both present.
                    // It is marked immediate when the handle reached or passed an edge.
                    WriteValueAction writeValueAction = new WriteValueAction(joystick, project.getId());
                    writeValueAction.setImmediate(immediate);
                    if (actionListener != null) {
                        actionListener.onServerAction(writeValueAction);
                    }
                }
            }
        }

        @Override
        public void onReturnedToCenter(JoystickView joystickView) {
        }

    }

}
