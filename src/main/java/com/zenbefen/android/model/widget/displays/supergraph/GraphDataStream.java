/*
 * Holds one data series of a SuperGraph: its target id, a SplitPin naming the pin to read and its
 * resolved UI pin, and the drawing settings such as graph type, color, y-axis range and flags.
 * Samples sit in two transient lists, history and live, which callers fill and read in place
 * through the getters. The update methods resolve the UI pin from a HardwareModel. Checks on that
 * resolved pin then drive SuperGraph's activity and y-axis decisions.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GraphDataStream {

    public final static int MAX_LIVE_VALUES_COUNT = 1000;

    /**
     * Both lists are transient, so Gson leaves them out and a deserialized or copied stream starts
     * with no samples; the getters hand out these same lists rather than copies.
     */
    private final transient ArrayList<Value> values = new ArrayList<>();
    private final transient ArrayList<Value> liveValues = new ArrayList<>();

    private GraphType graphType = GraphType.LINE;
    private String title;
    private int color;
    private int targetId;
    /**
     * The JSON names functionType and pin map onto these fields, so renaming the Java fields does
     * not change the stored form.
     */
    @SerializedName(value = "functionType")
    private AggregationFunction function;
    @SerializedName(value = "pin")
    private SplitPin splitPin;
    private String mathFormula;

    private int yAxisMin = 0;
    private int yAxisMax = 100;
    private int flip;
    private String low;
    private String high;
    private String suffix;
    private boolean cubicSmoothingEnabled;
    private boolean connectMissingPointsEnabled;
    private boolean isPercentMaxMin = true;
    private boolean showYAxis;

    private transient boolean visible = true;

    /**
     * Sets the defaults of a new stream: an empty SplitPin, target 0 and a line graph over a 0 to
     * 100 y-axis, with the y-axis shown, missing points connected and percent max-min on.
     */
    public GraphDataStream() {
        splitPin = new SplitPin();
        targetId = 0;
        visible = true;
        graphType = GraphType.LINE;
        yAxisMin = 0;
        yAxisMax = 100;
        showYAxis = true;
        connectMissingPointsEnabled = true;
        isPercentMaxMin = true;
    }

    /**
     * Copies every stored setting but builds a new SplitPin from the source's, so the two streams
     * do not share one SplitPin object; the sample lists start empty and visible is true from its
     * initializer.
     */
    public GraphDataStream(GraphDataStream copy) {
        this.title = copy.title;
        this.graphType = copy.graphType;
        this.color = copy.color;
        this.targetId = copy.targetId;
        this.function = copy.function;
        this.splitPin = new SplitPin(copy.splitPin);
        this.mathFormula = copy.mathFormula;
        this.yAxisMin = copy.yAxisMin;
        this.yAxisMax = copy.yAxisMax;
        this.flip = copy.flip;
        this.low = copy.low;
        this.high = copy.high;
        this.suffix = copy.suffix;
        this.cubicSmoothingEnabled = copy.cubicSmoothingEnabled;
        this.connectMissingPointsEnabled = copy.connectMissingPointsEnabled;
        this.isPercentMaxMin = copy.isPercentMaxMin;
        this.function = copy.function;
        this.showYAxis = copy.showYAxis;
    }


    public int getColor() {
        return color;
    }

    public int getFlip() {
        return flip;
    }

    public AggregationFunction getFunction() {
        return function;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public String getHigh() {
        return high;
    }

    public ArrayList<Value> getLiveValues() {
        return liveValues;
    }

    public String getLow() {
        return low;
    }

    public String getMathFormula() {
        return mathFormula;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Value> getValues() {
        return values;
    }

    public int getYAxisMax() {
        return yAxisMax;
    }

    public int getYAxisMin() {
        return yAxisMin;
    }

    public boolean isConnectMissingPointsEnabled() {
        return connectMissingPointsEnabled;
    }

    public boolean isCubicSmoothingEnabled() {
        return cubicSmoothingEnabled;
    }

    public boolean isLiveEmpty() {
        return liveValues.isEmpty();
    }

    /**
     * Live data counts as unsupported only for target ids from 100000 up to 199999: 150000 gives
     * false, while 0 or 200000 give true.
     */
    public boolean isLiveSupported() {
        return (targetId < 200000 && targetId >= 100000) == false;
    }

    public boolean isPercentMaxMin() {
        return isPercentMaxMin;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    /**
     * True only when the y-axis is enabled and a UI pin has been resolved, so an unbound stream
     * never counts toward showing y-axis values.
     */
    public boolean isShowYAxisAndPinSetuped() {
        return showYAxis && splitPin.getUiPin() != null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setConnectMissingPointsEnabled(boolean connectMissingPointsEnabled) {
        this.connectMissingPointsEnabled = connectMissingPointsEnabled;
    }

    public void setCubicSmoothingEnabled(boolean cubicSmoothingEnabled) {
        this.cubicSmoothingEnabled = cubicSmoothingEnabled;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setFunction(AggregationFunction function) {
        this.function = function;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setMathFormula(String mathFormula) {
        this.mathFormula = mathFormula;
    }

    public void setPercentMaxMin(boolean percentMaxMin) {
        isPercentMaxMin = percentMaxMin;
    }

    public void setShowYAxis(boolean showYAxis) {
        this.showYAxis = showYAxis;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setYAxisMax(int yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public void setYAxisMin(int yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    /**
     * Looks up the pin by the SplitPin's number and type and stores the result as is, with no null
     * check, replacing any earlier UI pin.
     */
    public void update(HardwareModel hardwareModel) {
        Pin pin = hardwareModel.getPin(splitPin.getPin(), splitPin.getPinType());
        splitPin.setUiPin(pin);
    }

    /**
     * Acts only when the stream's pin type equals pinType, and unlike update it keeps the old UI
     * pin when the lookup returns null.
     */
    public void updateByPinType(HardwareModel hardwareModel, PinType pinType) {
        if (splitPin.getPinType() == pinType) {
            Pin pin = hardwareModel.getPin(splitPin.getPin(), splitPin.getPinType());
            if (pin != null) {
                splitPin.setUiPin(pin);
            }
        }
    }

}
