/*
 * Binds a two-axis joystick widget to a JoystickView and turns handle moves into pin values.
 * onBind creates a JoystickState, stores it as the view's tag and shares it with a
 * TwoAxisMoveListener. onAfterBind reads that tag back, sizes each axis's handle travel from the
 * pin ranges, fills the state with those symmetric ranges and moves the handle to the stored
 * value. In landscape, unless the joystick is portrait locked, the pins swap view axes and some
 * axes invert. On each move the listener maps offsets to pin values, updates the header and pins,
 * and sends writes through the action listener that setListener supplies.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.OrientationListener;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.adapter.pinrange.PinRangeMap;
import com.zenbefen.android.widget.dashboard.adapter.pinrange.PinRangeMapList;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

public class TwoAxisJoystickWidget extends BaseWidgetAdapter {

    /**
     * Applied at the next onAfterBind unless the joystick is portrait locked; starts as PORTRAIT
     * and changes only through setScreenOrientation.
     */
    private OrientationListener.Orientation screenOrientation;

    public TwoAxisJoystickWidget() {
        super(LayoutIds.control_joystick, WidgetType.TWO_AXIS_JOYSTICK.getEmptyTitleResId());
        this.screenOrientation = OrientationListener.Orientation.PORTRAIT;
    }

    /**
     * Handle travel for one axis is half of |max - min|, rounded half up, so an inverted pin gives
     * the same result. When both the span and the view size are known it is padded: a view smaller
     * than the span adds 5%, otherwise a half of 10 or less adds 1 and a larger half adds 10%.
     * Example 0..255: the half is 128, with wh 500 it becomes 128 + 13 = 141, with wh 200 it
     * becomes 128 + 6 = 134.
     */
    private static int movementRange(int min, int max, int wh) {
        max = Math.abs(max - min);
        int range = Math.round(max / 2f);
        // A view not yet laid out measures 0, which takes this exit and leaves the range unpadded.
        if (max == 0 || wh == 0) return range;

        if (wh < max) {
            range += Math.round(range * 0.05f);
        } else if (range <= 10) {
            range++;
        } else {
            range += Math.round(range * 0.1f);
        }

        return range;
    }

    /**
     * Clamps into the pin's range whichever way round min and max are. For an inverted pin (min
     * 255, max 0) 300 becomes 255 and -5 becomes 0; when min equals max every value becomes min.
     */
    private int clampToPin(TwoAxisJoystick joystick, int index, int value) {
        final SplitPin pin = joystick.getPin(index);
        if (pin.getMin() < pin.getMax()) {
            if (value < pin.getMin())
                value = pin.getMin();
            else if (value > pin.getMax())
                value = pin.getMax();
        } else {
            if (value > pin.getMin())
                value = pin.getMin();
            else if (value < pin.getMax())
                value = pin.getMax();
        }
        return value;
    }

    /**
     * Two lines, x over y. A line gets the UI pin's name and ': ' only while the project is not
     * active and that pin exists; while active the text is just '12\n34'.
     */
    private static String buildValueText(Project project, TwoAxisJoystick joystick, int xValue, int yValue) {
        final Pin xPin = joystick.getUiPin(0);
        final Pin yPin = joystick.getUiPin(1);

        StringBuilder sb = new StringBuilder();
        if (xPin != null && !project.isActive()) {
            sb.append(xPin.getName()).append(':').append(' ');
        }
        sb.append(String.valueOf(xValue));
        sb.append('\n');
        if (yPin != null && !project.isActive()) {
            sb.append(yPin.getName()).append(':').append(' ');
        }
        sb.append(String.valueOf(yValue));

        return sb.toString();
    }

    @Override
    public void onRecycle(View view) {
        final JoystickView joystickView = (JoystickView) view.findViewById(ViewIds.joystick);
        if (joystickView != null) {
            // Clears the listener's project, joystick and state so a recycled view stops acting on
            // this widget; a listener of any other type is left alone.
            if (joystickView.getOnJoystickMoveListener() instanceof TwoAxisMoveListener) {
                TwoAxisMoveListener joystickMoveListener = (TwoAxisMoveListener) joystickView.getOnJoystickMoveListener();
                joystickMoveListener.release();
            }
        }
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        final JoystickView joystickView = (JoystickView) view.findViewById(ViewIds.joystick);

        final WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(ViewIds.header);

        // A fresh state on every bind. The view tag is how onAfterBind finds the same object the
        // listener uses.
        final JoystickState state = new JoystickState();
        joystickView.setTag(state);

        joystickView.setOrientation(0);
        joystickView.setScreenOrientation(OrientationListener.Orientation.PORTRAIT);
        joystickView.setMoveResolution(0.5f);
        // The listener starts without an action handler; until setListener gives it one, moves
        // send nothing to the server.
        joystickView.setOnJoystickMovedListener(new TwoAxisMoveListener(state, (TwoAxisJoystick) widget, project, headerView));
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager manager, AppTheme appTheme, Widget widget) {
        final JoystickView joystickView = (JoystickView) view.findViewById(ViewIds.joystick);

        TwoAxisJoystick joystick = (TwoAxisJoystick) widget;

        final WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(ViewIds.header);

        // Header pin colours change only when the theme gives at least two; otherwise the header
        // keeps its current ones.
        int[] pinColors = appTheme.widgetSettings.inputPinField.getPinColors();

        if (pinColors.length >= 2) {
            int xColor = appTheme.parseColor(pinColors[0]);
            int yColor = appTheme.parseColor(pinColors[1]);

            headerView.setPinColor(0, xColor);
            headerView.setPinColor(1, yColor);
        }

        joystickView.applyStyle(appTheme, appTheme.widget.joystick);

        // Runs after applyStyle, so the handle ends up in the widget's own colour.
        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        final JoystickView joystickView = (JoystickView) view.findViewById(ViewIds.joystick);

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(ViewIds.header);
        setHeaderTitle(headerView, widget.getLabel());

        final TwoAxisJoystick joystick = (TwoAxisJoystick) widget;
        JoystickState state = (JoystickState) joystickView.getTag();

        final SplitPin xPin = joystick.getPin(0);
        final SplitPin yPin = joystick.getPin(1);

        // Portrait lock ignores screenOrientation: pin 0 drives the horizontal axis, pin 1 the
        // vertical one, and nothing is inverted.
        if (joystick.isPortraitLocked()) {
            joystickView.setScreenOrientation(OrientationListener.Orientation.PORTRAIT);
            joystickView.setXAxisInverted(false);
            joystickView.setYAxisInverted(false);

            // The ranges set on the view are read back, cast to int, to fill the state, so state
            // and view agree on handle travel.
            int movementX = movementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth());
            joystickView.setMovementRangeX(movementX);

            int movementY = movementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight());
            joystickView.setMovementRangeY(movementY);

            //pre apply movement ranges
            state.applyMovement(project, joystick.getTargetId(), xPin, yPin,
                    (int) joystickView.getMovementRangeX(),
                    (int) joystickView.getMovementRangeY());
        } else {
            // The stored orientation decides which pin each view axis carries and which axes
            // invert. The state must get the pins in the order the listener's landscape swap
            // expects.
            joystickView.setScreenOrientation(screenOrientation);
            switch (screenOrientation) {
                case LANDSCAPE: {
                    //movementRangeX is vertical range
                    int movementX = movementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredWidth());
                    joystickView.setMovementRangeX(movementX);
                    // Pin 0's range sizes the view's Y axis here, and the state gets yPin as entry
                    // 0 and xPin as entry 1. In landscape the listener reads pin 0 from y and pin
                    // 1 from x.
                    int movementY = movementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredHeight());
                    joystickView.setMovementRangeY(movementY);

                    //pre apply movement ranges
                    state.applyMovement(project, joystick.getTargetId(), yPin, xPin,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    // Landscape inverts only Y, reversed landscape only X, upside-down portrait
                    // both; PORTRAIT and any other value invert neither.
                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(true);
                }
                break;
                case REVERSED_LANDSCAPE: {
                    int movementX = movementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredWidth());
                    joystickView.setMovementRangeX(movementX);
                    int movementY = movementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredHeight());
                    joystickView.setMovementRangeY(movementY);

                    //pre apply movement ranges
                    state.applyMovement(project, joystick.getTargetId(), yPin, xPin,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(false);
                }
                break;
                case REVERSED_PORTRAIT: {
                    int movementX = movementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth());
                    joystickView.setMovementRangeX(movementX);
                    int movementY = movementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight());
                    joystickView.setMovementRangeY(movementY);

                    //pre apply movement ranges
                    state.applyMovement(project, joystick.getTargetId(), xPin, yPin,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(true);
                }
                break;
                default: {
                    int movementX = movementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth());
                    joystickView.setMovementRangeX(movementX);
                    int movementY = movementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight());
                    joystickView.setMovementRangeY(movementY);

                    //pre apply movement ranges
                    state.applyMovement(project, joystick.getTargetId(), xPin, yPin,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(false);
                }
            }
        }

        joystickView.setAutoReturnToCenter(joystick.isAutoReturnOn());

        // Centre of each pin range, rounded half up (0..255 or 255..0 gives 128); it is the
        // fallback for unparsable values and the handle's rest position.
        int centerX = Math.round((joystick.getPinMax(0) + joystick.getPinMin(0)) / 2f);
        int centerY = Math.round((joystick.getPinMax(1) + joystick.getPinMin(1)) / 2f);

        int xValue = centerX;
        int yValue = centerY;

        String x = joystick.getValue(0);
        String y = joystick.getValue(1);
        // With either stored value missing the handle is centred and the header shows the centres.
        if (x == null || y == null) {
            joystickView.reset();
        } else {
            // Equal values containing a NUL character hold both axes in one message. A split
            // giving anything other than two parts leaves both axes at their centres.
            if (x.equals(y) && x.contains("\0")) {
                String[] splitXY = HardwareMessage.split(x);
                if (splitXY.length == 2) {
                    xValue = NumberParser.parseIntOrDefault(splitXY[0], centerX);
                    yValue = NumberParser.parseIntOrDefault(splitXY[1], centerY);
                }
            } else {
                xValue = NumberParser.parseIntOrDefault(x, centerX);
                yValue = NumberParser.parseIntOrDefault(y, centerY);
            }

            // A value pair at the centre only resets the handle: no mapping or clamping runs.
            if (xValue == centerX && yValue == centerY) {
                joystickView.reset();
            } else {
                // With range mapping on for a pin, its stored value goes through getPinMappedInt
                // before it is clamped to that pin's min and max.
                if (xPin.isRangeMappingOn()) {
                    xValue = PinValueMapper.getPinMappedInt(project, joystick.getTargetId(), xPin, xValue);
                }

                if (yPin.isRangeMappingOn()) {
                    yValue = PinValueMapper.getPinMappedInt(project, joystick.getTargetId(), yPin, yValue);
                }

                // Clamped values become handle offsets from the centre, negated for a pin whose
                // max is below its min. With 0..255 a value of 200 moves the handle by 72; with
                // 255..0 it moves by -72.
                xValue = clampToPin(joystick, 0, xValue);
                yValue = clampToPin(joystick, 1, yValue);

                //can be inverted
                joystickView.moveHandleTo(xPin.getMax() < xPin.getMin() ? centerX - xValue : xValue - centerX,
                        yPin.getMax() < yPin.getMin() ? centerY - yValue : yValue - centerY);
            }
        }

        headerView.setValueText(buildValueText(project, joystick, xValue, yValue));

        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    @Override
    public void setListener(View view, WidgetActionListener widgetActionListener) {
        // After the base wiring, the action listener is passed on to the move listener so handle
        // moves can send writes; with no bound move listener nothing more happens.
        super.setListener(view, widgetActionListener);

        final JoystickView joystickView = (JoystickView) view.findViewById(ViewIds.joystick);

        if (joystickView != null) {
            if (joystickView.getOnJoystickMoveListener() instanceof TwoAxisMoveListener) {
                TwoAxisMoveListener joystickMoveListener = (TwoAxisMoveListener) joystickView.getOnJoystickMoveListener();
                joystickMoveListener.setActionHandler(widgetActionListener);
            }
        }
    }

    /**
     * Has no effect until the next onAfterBind, and none at all while the joystick is portrait
     * locked.
     */
    public void setScreenOrientation(OrientationListener.Orientation rotation) {
        this.screenOrientation = rotation;
    }

    /**
     * Two range-mapping entries, one per view axis (0 = X, 1 = Y), each turning a handle offset
     * into a pin value with rangeMapper.
     */
    private static class JoystickState extends PinRangeMapList {

        private final PinRangeMap.ValueMapper rangeMapper = new PinRangeMap.ValueMapper() {
            @Override
            public int map(int value, int min, int max) {
                // Turns a signed offset from the range centre into an absolute pin value, clamped
                // to the range. For 0..255 the centre is 128, so 50 gives 178 and -200 gives -72,
                // clamped to 0. For an inverted 255..0 pin the offset is subtracted, so 50 gives
                // 78.
                int center = Math.round((max + min) / 2f);
                if (min < max) {
                    value = center + value;
                    if (value < min) {
                        value = min;
                    } else if (value > max) {
                        value = max;
                    }
                } else {
                    value = center - value;
                    if (value > min) {
                        value = min;
                    } else if (value < max) {
                        value = max;
                    }
                }
                return value;
            }
        };

        JoystickState() {
            super(2);
            setMapper(0, rangeMapper);
            setMapper(1, rangeMapper);
        }

        /**
         * The map methods give the value shown in the header; the unmap methods give the value
         * written when that pin's range mapping is on.
         */
        int unmapXAxis(int leftRightValue) {
            return getPinValue(0, leftRightValue);
        }

        int mapXAxis(int leftRightValue) {
            return getMappedValue(0, leftRightValue);
        }

        int unmapYAxis(int topBottomValue) {
            return getPinValue(1, topBottomValue);
        }

        int mapYAxis(int topBottomValue) {
            return getMappedValue(1, topBottomValue);
        }

        /**
         * The sign of the movement values is dropped, so 141 or -141 both fill the range
         * -141..141. Callers pass the pins swapped in landscape.
         */
        public void applyMovement(Project project, int targetId, SplitPin xPin, SplitPin yPin,
                                  int movementX, int movementY) {
            movementX = Math.abs(movementX);
            movementY = Math.abs(movementY);
            fill(project, 0, targetId, xPin, -movementX, movementX);
            fill(project, 1, targetId, yPin, -movementY, movementY);
        }
    }

    private static class TwoAxisMoveListener implements com.zenbefen.android.widget.dashboard.views.joystick.JoystickMoveListener {

        /**
         * Starting at Integer.MIN_VALUE means the first event always counts; later events with
         * unchanged coordinates are skipped.
         */
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        private Project project;
        private TwoAxisJoystick joystick;
        private JoystickState state;
        /**
         * Set only by setActionHandler. While it is null, moves still update the header and pins
         * but send nothing.
         */
        private WidgetActionListener actionDispatcher;
        private WidgetHeaderView headerView;

        TwoAxisMoveListener(JoystickState state, TwoAxisJoystick joystick, Project project, WidgetHeaderView headerView) {
            this.state = state;
            this.joystick = joystick;
            this.project = project;
            this.headerView = headerView;
        }

        @Override
        public void onMoved(JoystickView joystickView, int x, int y) {
            if (joystick == null) return;

            if (x != lastX || y != lastY) {
                lastX = x;
                lastY = y;

                if (state == null) return;

                boolean isLandscape = isLandscape(joystickView, joystick);

                int xToSend;
                int yToSend;

                // In landscape the view's Y axis carries pin 0 and X carries pin 1, the order in
                // which onAfterBind filled the state.
                if (isLandscape) {
                    xToSend = state.mapYAxis(y);
                    yToSend = state.mapXAxis(x);
                } else {
                    xToSend = state.mapXAxis(x);
                    yToSend = state.mapYAxis(y);
                }

                // The header always shows the mapped values, even where the unmapped ones are sent
                // below.
                if (headerView != null) {
                    headerView.setValueText(buildValueText(project, joystick, xToSend, yToSend));
                }

                // For each pin with range mapping on, the value to send is replaced with the
                // state's unmapped value for the same view axis.
                if (joystick.isRangeMappingOn(0)) {
                    //unmap back for app
                    if (isLandscape) {
                        xToSend = state.unmapYAxis(y);
                    } else {
                        xToSend = state.unmapXAxis(x);
                    }
                }

                if (joystick.isRangeMappingOn(1)) {
                    //unmap back for app
                    if (isLandscape) {
                        yToSend = state.unmapXAxis(x);
                    } else {
                        yToSend = state.unmapYAxis(y);
                    }
                }

                final String xData = String.valueOf(xToSend);
                final String yData = String.valueOf(yToSend);

                // The pins take the new values locally even when no action handler is set.
                final SplitPin xPin = joystick.getPin(0);
                final SplitPin yPin = joystick.getPin(1);

                //set values to pins
                xPin.setValue(xData);
                yPin.setValue(yData);

                // A split joystick sends one write per UI pin that exists. Otherwise both values
                // go together in one HardwareMessage to UI pin 0, and nothing is sent when that
                // pin is missing.
                if (joystick.isSplit()) {
                    if (joystick.getUiPin(0) != null && actionDispatcher != null) {
                        actionDispatcher.onServerAction(new WriteValueAction(joystick, xData, joystick.getUiPin(0), project.getId()));
                    }

                    if (joystick.getUiPin(1) != null && actionDispatcher != null) {
                        actionDispatcher.onServerAction(new WriteValueAction(joystick, yData, joystick.getUiPin(1), project.getId()));
                    }
                } else {
                    if (joystick.getUiPin(0) != null) {
                        final WriteValueAction writeValueAction =
                                new WriteValueAction(joystick, HardwareMessage.create(xToSend, yToSend),
                                        joystick.getUiPin(0), project.getId());
                        if (actionDispatcher != null) {
                            actionDispatcher.onServerAction(writeValueAction);
                        }
                    }
                }
            }
        }

        /**
         * Portrait lock overrides the view's orientation, so a locked joystick is never treated as
         * landscape.
         */
        private boolean isLandscape(JoystickView joystickView, TwoAxisJoystick joystick) {
            OrientationListener.Orientation screenOrientation = joystickView.getScreenOrientation();
            return !joystick.isPortraitLocked() &&
                    (screenOrientation == OrientationListener.Orientation.LANDSCAPE
                            || screenOrientation == OrientationListener.Orientation.REVERSED_LANDSCAPE);
        }

        /**
         * Only onMoved writes values; release and return to centre send nothing on their own.
         */
        @Override
        public void onReleased(JoystickView joystickView) {

        }

        @Override
        public void onReturnedToCenter(JoystickView joystickView) {

        }

        /**
         * Later onMoved calls return early; headerView and the action handler stay set.
         */
        public void release() {
            project = null;
            joystick = null;
            state = null;
        }

        public void setActionHandler(WidgetActionListener widgetActionListener) {
            this.actionDispatcher = widgetActionListener;
        }

    }
}
