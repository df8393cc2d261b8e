/*
 * Models a multi-target graph widget whose content is a list of GraphDataStream series, each with
 * its own target id and pin. The target-based overrides for pins, targets, activity, matching,
 * reset and updates work by scanning that list and acting on the streams whose target id matches.
 * Display choices such as period, stacking, font and goal line are stored with the widget. Paging
 * and loading state, the live and history start times and the parsed goal limit are transient
 * runtime fields. Changing the period resets paging, and setting the goal text refreshes the
 * cached limit.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import android.annotation.SuppressLint;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.utils.NumberParser;

import java.util.ArrayList;
import java.util.LinkedList;

public class SuperGraph extends MultiTargetWidget implements ColorWidget {

    public static final int DEFAULT_HEIGHT = 3;

    /**
     * Final, so the list object stays fixed for the widget's lifetime; getDataStreams exposes it
     * for in-place edits.
     */
    private final ArrayList<GraphDataStream> dataStreams;

    private GraphPeriod period;
    private TextAlignment textAlignment;
    private FontSize fontSize;
    private Stacking stacking;
    private int color;

    private boolean showLegend;
    private boolean showTitle;
    private boolean xAxisValues;

    private boolean isDefaultColor;

    private boolean allowFullScreen;

    private String goalText;
    private GoalLine goalLine;

    //runtime field
    private transient boolean onLoading;
    /**
     * Paging state for history: setPeriod clears it and setLastPageReached sets it, and being
     * transient it starts false on a new instance.
     */
    private transient boolean isLastPageReached;

    //runtime
    private transient long liveStartTs;
    private transient long historyStartTs;
    private transient long periodStart;
    private transient int periodPage;

    /**
     * Cached numeric form of goalText, valid only once isGoalParsed is true; both are transient,
     * so a deserialized graph starts unparsed.
     */
    private transient float goalLimit;
    private transient boolean isGoalParsed;

    /**
     * Starts in the LIVE period at 8 wide and DEFAULT_HEIGHT tall, with left-aligned medium text,
     * no stacking, a plain GOAL line, and title, legend and full screen enabled.
     */
    public SuperGraph() {
        super(WidgetType.ENHANCED_GRAPH, PinMode.IN);
        dataStreams = new ArrayList<>();
        period = GraphPeriod.LIVE;

        isLastPageReached = false;
        liveStartTs = 0L;
        historyStartTs = 0L;
        periodStart = 0L;

        setWidth(8);
        setHeight(DEFAULT_HEIGHT);

        textAlignment = TextAlignment.LEFT;
        fontSize = FontSize.MEDIUM;
        stacking = Stacking.NO_STACKING;

        goalLine = GoalLine.GOAL;

        showTitle = true;
        showLegend = true;

        allowFullScreen = true;

        enablePinsTransparency();
    }

    @Override
    public int getColor() {
        return color;
    }

    public ArrayList<GraphDataStream> getDataStreams() {
        return dataStreams;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Until setGoalText has run on this instance, the limit is parsed again from goalText on every
     * call instead of being cached, with 0.0f passed as the fallback.
     */
    public float getGoalLimit() {
        if (isGoalParsed == false) {
            // Parses as a float, the same way setGoalText does.
            goalLimit = NumberParser.parseFloatOrDefault(goalText, 0.0f);
        }
        return goalLimit;
    }

    public GoalLine getGoalLine() {
        return goalLine;
    }

    public String getGoalText() {
        return goalText;
    }

    public long getHistoryStartTs() {
        return historyStartTs;
    }

    public long getLiveStartTs() {
        return liveStartTs;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    public int getPeriodPage() {
        return periodPage;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    /**
     * Collects the resolved UI pins of the streams on targetId and skips unresolved ones, so the
     * array can be shorter than the number of matching streams: with two streams on target 5 and
     * one of them unresolved, it holds one pin.
     */
    @Override
    public Pin[] getPins(int targetId) {
        LinkedList<Pin> pins = new LinkedList<>();
        for (GraphDataStream ds : dataStreams) {
            if (ds.getTargetId() == targetId) {
                Pin pin = ds.getSplitPin().getUiPin();
                if (pin != null) {
                    pins.add(pin);
                }
            }
        }
        return pins.toArray(new Pin[pins.size()]);
    }

    public Stacking getStacking() {
        return stacking;
    }

    /**
     * Gives one entry per stream in list order and keeps duplicates: streams on targets 0, 0 and 7
     * give {0, 0, 7}.
     */
    @Override
    public int[] getTargets() {
        int[] targets = new int[dataStreams.size()];
        int index = 0;
        for (GraphDataStream ds : dataStreams) {
            targets[index] = ds.getTargetId();
            index++;
        }
        return targets;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    /**
     * Active as soon as any stream has a resolved UI pin, whatever its target; an empty stream
     * list gives false.
     */
    @Override
    public boolean isActive() {
        for (GraphDataStream dataStream : dataStreams) {
            Pin pin = dataStream.getSplitPin().getUiPin();
            if (pin != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    /**
     * Looks only at the history lists, not at live values; true when no stream holds any,
     * including when there are no streams.
     */
    public boolean isEmpty() {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getValues().isEmpty() == false) {
                return false;
            }
        }

        return true;
    }

    public boolean isLastPageReached() {
        return isLastPageReached;
    }

    /**
     * True if at least one stream accepts live data; an empty list gives false.
     */
    public boolean isLiveSupported() {
        for (GraphDataStream ds : dataStreams) {
            if (ds.isLiveSupported()) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnLoading() {
        return onLoading;
    }

    /**
     * Matches only live-capable streams on the same target with the same pin number and type;
     * deviceSide plays no part in the result.
     */
    @Override
    public boolean isSame(int targetId, PinType type, int pin, boolean deviceSide) {
        for (GraphDataStream ds : dataStreams) {
            if (ds.getTargetId() == targetId
                    && ds.isLiveSupported()
                    && ds.getSplitPin().getPin() == pin
                    && ds.getSplitPin().getPinType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isXAxisValues() {
        return xAxisValues;
    }

    /**
     * True if any stream both shows its y-axis and has a resolved pin.
     */
    public boolean isYAxisValues() {
        for (GraphDataStream ds : dataStreams) {
            if (ds.isShowYAxisAndPinSetuped()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a null model the matching streams lose their UI pins; otherwise update resolves them
     * again against the model.
     */
    @Override
    public void reset(int targetId, HardwareModel hardwareModel) {
        for (GraphDataStream ds : dataStreams) {
            if (ds.getTargetId() == targetId) {
                if (hardwareModel == null) {
                    ds.getSplitPin().setUiPin(null);
                } else {
                    ds.update(hardwareModel);
                }
            }
        }
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setGoalLine(GoalLine goalLine) {
        this.goalLine = goalLine;
    }

    /**
     * Parses and caches the limit at once and marks it parsed, so later getGoalLimit calls return
     * the cached value without parsing.
     */
    public void setGoalText(String goalText) {
        this.goalText = goalText;
        this.goalLimit = NumberParser.parseFloatOrDefault(goalText, 0.0f);
        this.isGoalParsed = true;
    }

    public void setHistoryStartTs(long historyStartTs) {
        this.historyStartTs = historyStartTs;
    }

    public void setLastPageReached(boolean lastPageReached) {
        isLastPageReached = lastPageReached;
    }

    public void setLiveStartTs(long liveStartTs) {
        this.liveStartTs = liveStartTs;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * A new period restarts paging at page 0 and clears the last-page flag, so paging for that
     * period starts over.
     */
    public void setPeriod(GraphPeriod period) {
        this.period = period;
        this.periodPage = 0;
        setLastPageReached(false);
    }

    public void setPeriodPage(int periodPage) {
        this.periodPage = periodPage;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setStacking(Stacking stacking) {
        this.stacking = stacking;
    }

    /**
     * Pushes the id to every stream as well, so afterwards getTargets reports that single id once
     * per stream.
     */
    @Override
    public void setTargetId(int targetId) {
        super.setTargetId(targetId);
        for (GraphDataStream dataStream : dataStreams) {
            dataStream.setTargetId(targetId);
        }
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean deviceSide) {

    }

    public void setXAxisValues(boolean xAxisValues) {
        this.xAxisValues = xAxisValues;
    }

    /**
     * Resolves the UI pin again for each stream on targetId; other streams keep theirs.
     */
    @Override
    public void updateByTargetId(int targetId, HardwareModel hardwareModel) {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                dataStream.update(hardwareModel);
            }
        }
    }

    /**
     * Uses the same filter as updateByTargetId, but each stream refreshes only when its pin type
     * matches and the lookup finds a pin.
     */
    @Override
    public void updateByTargetIdAndPinType(int targetId, HardwareModel hardwareModel, PinType pinType) {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                dataStream.updateByPinType(hardwareModel, pinType);
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void updateProperty(String property, String newValue) {

    }

}
