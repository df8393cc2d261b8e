/*
 * Keeps a multi-stream graph widget's data in step with the server and with incoming hardware pin
 * values. History requests go out when the widget is added or updated. onResponse checks that a
 * reply matches the widget's project, id and period, decodes the binary payload into per-stream
 * Value lists, and for the three-month view keeps requesting month pages until three are loaded.
 * Live points arrive through canHandlePin and go into each matching stream's live buffer, which
 * parseLiveData later rebases and copies into the shown values. All these paths share the widget's
 * periodPage, onLoading, lastPageReached, and live and history start timestamps.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class SuperGraphHandler extends WidgetHelper {

    /**
     * After a history page is merged, re-anchors the x axis to the earliest first timestamp across
     * streams, which relies on each stream's values being in ascending time order. Example with
     * scale 100 and prevStart 1000: if the earliest value has ts 400, a value at ts 400 gets x 0,
     * one at ts 1000 gets x 6, and periodStart becomes 6.
     */
    private static void alignHistoryStart(SuperGraph widget, int page, long prevStart, long scale) {
        ArrayList<GraphDataStream> dataStreams = widget.getDataStreams();
        long minTS = Long.MAX_VALUE;
        for (GraphDataStream dataStream : dataStreams) {
            ArrayList<Value> v = dataStream.getValues();
            if (!v.isEmpty()) {
                minTS = Math.min(v.get(0).ts, minTS);
            }
        }
        // Long.MAX_VALUE is left only when every stream is empty, and then the widget is not
        // touched.
        if (minTS != Long.MAX_VALUE) {
            if (minTS < prevStart) {
                for (GraphDataStream dataStream : dataStreams) {
                    ArrayList<Value> v = dataStream.getValues();
                    for (Value value : v) {
                        value.x = (value.ts - minTS) * 1.0f / scale;
                    }
                    normalizeValues(v, minTS, scale);
                }
                widget.setPeriodStart((int) ((prevStart - minTS) * 1.0f / scale));

                widget.setHistoryStartTs(minTS);
            } else if (minTS > prevStart) {
                if (page > 0) {
                    for (GraphDataStream dataStream : dataStreams) {
                        ArrayList<Value> v = dataStream.getValues();
                        for (Value value : v) {
                            value.x = (value.ts - minTS) * 1.0f / scale;
                        }
                        normalizeValues(v, minTS, scale);
                    }
                    widget.setHistoryStartTs(minTS);
                } else {
                    //start all from 0
                    widget.setHistoryStartTs(prevStart);
                }
                widget.setPeriodStart(0);
                widget.setLastPageReached(true);
            } else { //==
                widget.setPeriodStart(0);
                widget.setHistoryStartTs(prevStart);
            }
        }
    }

    /**
     * Three-month counterpart of alignHistoryStart. It marks the last page only when the earliest
     * value falls after prevEnd, the end of the month page just requested. Data starting inside
     * that window but after prevStart keeps the axis at prevStart and does not end paging.
     */
    private static void alignThreeMonthHistory(SuperGraph widget, long prevStart, long prevEnd, long scale) {
        ArrayList<GraphDataStream> dataStreams = widget.getDataStreams();
        long minTS = Long.MAX_VALUE;
        for (GraphDataStream dataStream : dataStreams) {
            ArrayList<Value> v = dataStream.getValues();
            if (!v.isEmpty()) {
                minTS = Math.min(v.get(0).ts, minTS);
            }
        }
        if (minTS != Long.MAX_VALUE) {
            if (minTS < prevStart) {
                for (GraphDataStream dataStream : dataStreams) {
                    ArrayList<Value> v = dataStream.getValues();
                    for (Value value : v) {
                        value.x = (value.ts - minTS) * 1.0f / scale;
                    }
                    normalizeValues(v, minTS, scale);
                }
                widget.setPeriodStart((int) ((prevStart - minTS) * 1.0f / scale));

                widget.setHistoryStartTs(minTS);
            } else if (minTS > prevEnd) {
                widget.setPeriodStart(0);
                widget.setHistoryStartTs(prevStart);
                widget.setLastPageReached(true);
            } else { //==
                widget.setPeriodStart(0);
                widget.setHistoryStartTs(prevStart);
            }
        }
    }

    /**
     * Decodes one month page belonging to a three-month view. x is measured in month-granularity
     * units from prevStart, the start of the three-month block holding the page, page / 3 + 1
     * blocks back. Pages 0, 1 and 2 therefore share one origin, and pages 3, 4 and 5 the next.
     * prevEnd lies page + 1 month spans before now.
     */
    private void parseThreeMonthData(SuperGraph widget, ArrayList<GraphDataStream> dataStreams, int page, byte[] hex) {
        long scale = GraphPeriod.MONTH.granularity.scale;
        long currStart = new DateTime(DateTimeZone.UTC).getMillis();

        long prevStart = currStart - (page / 3 + 1) * (GraphPeriod.THREE_MONTHS.count * GraphPeriod.THREE_MONTHS.granularity.scale);
        long prevEnd = currStart - GraphPeriod.MONTH.count * GraphPeriod.MONTH.granularity.scale * (page + 1);

        // Payload layout, big-endian as ByteBuffer.wrap defaults: a leading int, then per stream
        // an int count followed by count pairs of an 8-byte double value and an 8-byte long
        // timestamp. Blocks are matched to dataStreams by position.
        ByteBuffer buffer = ByteBuffer.wrap(hex);
        // The leading int is consumed so the cursor reaches the first block; with fewer than 4
        // bytes there are no blocks and the loop below never runs.
        int numPins = buffer.remaining() >= Integer.SIZE / Byte.SIZE ? buffer.getInt() : 0;
        int pin = 0;

        while (buffer.remaining() >= Integer.SIZE / Byte.SIZE && pin < dataStreams.size()) {
            GraphDataStream dataStream = dataStreams.get(pin);
            ArrayList<Value> v = dataStream.getValues();
            // Values already held are rebased onto this page's origin so they share one x scale
            // with the new chunk.
            for (Value value : v) {
                value.x = (value.ts - prevStart) * 1.0f / scale;
            }

            int chunkCount = buffer.getInt();
            // A zero count means the stream has no data on this page; it is skipped, and the next
            // block belongs to the next stream.
            if (chunkCount == 0) {
                pin++;
                continue;
            }
            // A negative count, or one the remaining bytes cannot hold, ends parsing for all later
            // streams and leaves streams already merged in place.
            if (!isChunkCountValid(buffer, chunkCount)) {
                break;
            }

            ArrayList<Value> chunkValues = new ArrayList<>();

            for (int i = 0; i < chunkCount; i++) {
                // Values arrive as doubles and are narrowed to float for storage.
                float val = (float) buffer.getDouble();
                long ts = buffer.getLong();
                float x = (ts - prevStart) * 1.0f / scale;
                chunkValues.add(new Value(x, val, ts));
            }

            if (pin < dataStreams.size()) {
                // Prepending puts the older page before the values already held. normalizeValues
                // then drops any point that does not advance past the one before it, which removes
                // overlap at the seam.
                v.addAll(0, chunkValues);
                normalizeValues(v, prevStart, scale);
            }

            pin++;
        }

        // Alignment runs only after every stream is merged, because it needs the earliest
        // timestamp across all of them.
        alignThreeMonthHistory(widget, prevStart, prevEnd, scale);
    }

    /**
     * Dispatches a payload by period. LIVE and THREE_MONTHS have their own decoders; every other
     * period is decoded inline using the same block layout as parseThreeMonthData.
     */
    private void parsePeriodData(SuperGraph widget, ArrayList<GraphDataStream> dataStreams, GraphPeriod period, int page, byte[] hex) {
        if (period == GraphPeriod.LIVE) {  //live
            parseLiveData(widget, dataStreams, page, hex);
        } else {
            if (period == GraphPeriod.THREE_MONTHS) {
                parseThreeMonthData(widget, dataStreams, page, hex);
            } else {
                long scale = period.granularity.scale;
                long currStart = new DateTime(DateTimeZone.UTC).getMillis();
                // The window for page n starts n + 1 period lengths (count times scale) before
                // now, so page 0 begins one length back and page 1 two lengths back.
                long prevStart = currStart - period.count * scale * (page + 1);

                ByteBuffer buffer = ByteBuffer.wrap(hex);
                int numPins = buffer.remaining() >= Integer.SIZE / Byte.SIZE ? buffer.getInt() : 0;
                int pin = 0;

                while (buffer.remaining() >= Integer.SIZE / Byte.SIZE && pin < dataStreams.size()) {
                    GraphDataStream dataStream = dataStreams.get(pin);
                    ArrayList<Value> v = dataStream.getValues();
                    for (Value value : v) {
                        value.x = (value.ts - prevStart) * 1.0f / scale;
                    }

                    int chunkCount = buffer.getInt();
                    if (chunkCount == 0) {
                        pin++;
                        continue;
                    }
                    if (!isChunkCountValid(buffer, chunkCount)) {
                        break;
                    }

                    ArrayList<Value> chunkValues = new ArrayList<>();

                    for (int i = 0; i < chunkCount; i++) {
                        float val = (float) buffer.getDouble();
                        long ts = buffer.getLong();
                        float x = (ts - prevStart) * 1.0f / scale;
                        chunkValues.add(new Value(x, val, ts));
                    }

                    if (pin < dataStreams.size()) {
                        v.addAll(0, chunkValues);
                        normalizeValues(v, prevStart, scale);
                    }

                    pin++;
                }

                // Unlike the three-month path, any earliest value later than prevStart marks the
                // last page here.
                alignHistoryStart(widget, page, prevStart, scale);
            }
        }
    }

    /**
     * Each pair takes 16 bytes. With 40 bytes remaining at most 2 values fit, so a count of 3, or
     * any count of zero or below, is rejected.
     */
    private static boolean isChunkCountValid(ByteBuffer buffer, int count) {
        return count > 0 && count <= buffer.remaining() / ((Double.SIZE + Long.SIZE) / Byte.SIZE);
    }

    /**
     * Recomputes every x from ts relative to prevStart in scale units, then removes in place each
     * value whose x is not strictly greater than the last kept one. Example: xs 0, 0.5, 0.5, 0.3,
     * 1 keep 0, 0.5 and 1. Because prevX starts at -10000, values at or below that x are dropped
     * too.
     */
    private static void normalizeValues(ArrayList<Value> chunk, long prevStart, long scale) {
        Iterator<Value> iterator = chunk.iterator();
        float prevX = -10000;
        while (iterator.hasNext()) {
            Value value = iterator.next();
            value.x = (value.ts - prevStart) * 1.0f / scale;
            // drop values that do not move strictly forward on the x axis
            if (Float.compare(prevX, value.x) != -1) {
                iterator.remove();
                continue;
            }
            prevX = value.x;
        }
    }

    /**
     * Decodes a live snapshot into each live-capable stream's live buffer, then replaces every
     * stream's shown values with its live buffer. The origin becomes the earliest timestamp read,
     * or stays at the widget's liveStartTs when the payload holds no points. It is then saved back
     * as the new liveStartTs.
     */
    private void parseLiveData(SuperGraph widget, ArrayList<GraphDataStream> dataStreams, int page, byte[] hex) {
        long scale = GraphPeriod.LIVE.granularity.scale;

        long prevStart;

        prevStart = widget.getLiveStartTs();

        ByteBuffer buffer = ByteBuffer.wrap(hex);
        int numPins = buffer.remaining() >= Integer.SIZE / Byte.SIZE ? buffer.getInt() : 0;
        int pin = 0;

        while (buffer.remaining() >= Integer.SIZE / Byte.SIZE && pin < dataStreams.size()) {
            GraphDataStream dataStream = dataStreams.get(pin);
            int count = buffer.getInt();

            if (count == 0) {
                pin++;
                continue;
            }
            if (!isChunkCountValid(buffer, count)) {
                break;
            }

            ArrayList<Value> chunkValues = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                float value = (float) buffer.getDouble();
                long ts = buffer.getLong();
                // This x is provisional; the loop after parsing recomputes every live x once the
                // earliest timestamp is known.
                float x = (ts - prevStart) * 1.0f / scale;
                // While prevStart still equals the stored start, no point has been taken yet, so
                // the first timestamp is used as is, even if it is later than the stored start.
                // After that, only earlier timestamps replace it.
                if (prevStart == widget.getLiveStartTs()) {
                    prevStart = ts;
                } else {
                    prevStart = Math.min(ts, prevStart);
                }
                chunkValues.add(new Value(x, value, ts));
            }

            // Streams without live support still consume their block but keep none of its values.
            if (dataStream.isLiveSupported() && pin < dataStreams.size() && !chunkValues.isEmpty()) {
                ArrayList<Value> v = dataStream.getLiveValues();
                v.addAll(0, chunkValues);
            }
            pin++;
        }

        // This runs for every stream, including those that had no block, so all live buffers share
        // the new origin and every stream's shown values are overwritten by its live buffer.
        for (GraphDataStream dataStream : dataStreams) {
            ArrayList<Value> liveValues = dataStream.getLiveValues();
            for (Value value : liveValues) {
                value.x = (value.ts - prevStart) * 1.0f / scale;
            }
            normalizeValues(liveValues, prevStart, scale);
            dataStream.getValues().clear();
            dataStream.getValues().addAll(liveValues);
        }

        widget.setLiveStartTs(prevStart);

    }

    @Override
    public Size getSize() {
        return new Size(8, 3);
    }

    /**
     * Copies display settings and period, then rebuilds the stream list through GraphDataStream's
     * copy constructor, so the copy holds its own list of new stream objects.
     */
    @Override
    public Widget copyWidget(Widget w) {
        SuperGraph src = (SuperGraph) w;
        SuperGraph newWidget = new SuperGraph();
        WidgetCopier.copySettings(src, newWidget);
        newWidget.setAllowFullScreen(src.isAllowFullScreen());
        newWidget.setShowLegend(src.isShowLegend());
        newWidget.setShowTitle(src.isShowTitle());
        newWidget.setTextAlignment(src.getTextAlignment());
        newWidget.setFontSize(src.getFontSize());
        newWidget.setGoalLine(src.getGoalLine());
        newWidget.setGoalText(src.getGoalText());
        newWidget.setPeriod(src.getPeriod());
        newWidget.setStacking(src.getStacking());
        newWidget.setXAxisValues(src.isXAxisValues());

        ArrayList<GraphDataStream> dataStreams = newWidget.getDataStreams();
        // The new widget's list is cleared first so that only the source's streams end up in it.
        dataStreams.clear();
        ArrayList<GraphDataStream> srcDataStreams = src.getDataStreams();
        dataStreams.ensureCapacity(srcDataStreams.size());
        for (GraphDataStream dataStream : srcDataStreams) {
            dataStreams.add(new GraphDataStream(dataStream));
        }
        return newWidget;
    }

    @Override
    public void onResponse(Context context, Project project, ServerResponse response) {
        // A reply is ignored unless it carries an action whose project and widget match this
        // project. A LIVE widget accepts only LIVE replies. Other widgets accept only their own
        // period, except a three-month widget, which also accepts month pages matching its current
        // page or reporting no data.
        if (response instanceof GetSuperGraphDataResponse) {
            GetSuperGraphDataResponse graphResponse = (GetSuperGraphDataResponse) response;
            GetSuperGraphDataAction action = graphResponse.getGetSuperGraphDataAction();

            if (action == null) {
                return;
            }

            if (action.getProjectId() != project.getId()) {
                return;
            }

            Widget widget = null;
            for (Widget w : project.getAllWidgets()) {
                if (w.getId() == action.getWidgetId()) {
                    widget = w;
                    break;
                }
            }

            if (widget == null) {
                return;
            }

            SuperGraph superGraphWidget = (SuperGraph) widget;
            GraphPeriod widgetPeriod = superGraphWidget.getPeriod();
            GraphPeriod chunkPeriod = action.getGraphPeriod();
            boolean isNoData = graphResponse.isNoData();

            if (widgetPeriod == GraphPeriod.LIVE) {
                if (chunkPeriod != GraphPeriod.LIVE) {
                    return;
                }
                ArrayList<GraphDataStream> dataStreams = superGraphWidget.getDataStreams();
                for (GraphDataStream gds : dataStreams) {
                    // Live buffers are cleared before the no-data check, so an empty live reply
                    // leaves every live buffer empty.
                    gds.getLiveValues().clear();
                }

                if (isNoData) {
                    return;
                }

                byte[] hex = graphResponse.getData();
                if (hex == null) {
                    return;
                }
                parseLiveData(superGraphWidget, dataStreams, 0, hex);
                return;
            }

            boolean isYearOfThreeMonths = false;
            if (widgetPeriod != chunkPeriod) {
                if (!(chunkPeriod == GraphPeriod.MONTH && widgetPeriod == GraphPeriod.THREE_MONTHS
                        && (action.getPage() == superGraphWidget.getPeriodPage() || graphResponse.isNoData()))) {
                    return;
                }
                isYearOfThreeMonths = true;
            }

            ArrayList<GraphDataStream> dataStreams = superGraphWidget.getDataStreams();
            int periodPage = superGraphWidget.getPeriodPage();
            // An empty reply for a later page means history has run out. The page counter steps
            // back to the last page that had data, loading stops, paging is closed and the axis is
            // realigned against that page's window. Example: an empty reply while periodPage is 2
            // sets it to 1.
            if (periodPage > 0 && isNoData) {
                //rollback the page number
                int prevPage = periodPage - 1;
                superGraphWidget.setPeriodPage(prevPage);
                superGraphWidget.setOnLoading(false);
                superGraphWidget.setLastPageReached(true);
                if (isYearOfThreeMonths) {
                    // For the three-month view the window is rebuilt from the block holding
                    // prevPage, which lies prevPage / 3 + 1 blocks back.
                    long currTime = new DateTime(DateTimeZone.UTC).getMillis();
                    long page = prevPage / 3 + 1;
                    long prevStart = currTime - GraphPeriod.THREE_MONTHS.count * GraphPeriod.THREE_MONTHS.granularity.scale * page;
                    long prevEnd = currTime - GraphPeriod.MONTH.count * GraphPeriod.MONTH.granularity.scale * page;
                    long scale = GraphPeriod.THREE_MONTHS.granularity.scale;
                    alignThreeMonthHistory(superGraphWidget, prevStart, prevEnd, scale);
                } else {
                    long scale = widgetPeriod.granularity.scale;
                    long currStart = new DateTime(DateTimeZone.UTC).getMillis();
                    long prevStart = currStart - widgetPeriod.count * scale * (periodPage + 1);
                    alignHistoryStart(superGraphWidget, periodPage, prevStart, scale);
                }
                return;
            }

            // Page 0 is a fresh load, so existing history is dropped; later pages add older data
            // in front of it.
            boolean isClearHistory = periodPage == 0;
            for (GraphDataStream gds : dataStreams) {
                if (isClearHistory) {
                    gds.getValues().clear();
                }
            }

            if (!isNoData) {
                byte[] hex = graphResponse.getData();
                if (hex != null) {
                    parsePeriodData(superGraphWidget, dataStreams, widgetPeriod, periodPage, hex);
                }
            }

            // A three-month view is assembled from three month pages in a row: after page 0 comes
            // a request for page 1, then page 2, where loading stops, and likewise for 3, 4 and 5.
            // Paging also stops early once lastPageReached is set.
            if (widgetPeriod == GraphPeriod.THREE_MONTHS) {
                if (periodPage % 3 != 2 && !superGraphWidget.isLastPageReached()) {
                    superGraphWidget.setPeriodPage(periodPage + 1);
                    CommunicationService.startSendAction(context,
                            GetSuperGraphDataAction.createGetSuperGraphDataAction(project.getId(), superGraphWidget, widgetPeriod, periodPage + 1));
                } else {
                    superGraphWidget.setOnLoading(false);
                }
                return;
            }
            superGraphWidget.setOnLoading(false);
        }
    }

    /**
     * Resets an active widget for a fresh load: history cleared, live origin set to now, page 0
     * and loading on. A history request for the widget's period is sent unless the period is LIVE,
     * and a LIVE request is always sent so the live buffers get filled.
     */
    @Override
    public void onWidgetAdded(Context context, Project project, Widget w) {
        if (w.isActive()) {
            SuperGraph graphWidget = (SuperGraph) w;

            for (GraphDataStream gds : graphWidget.getDataStreams()) {
                gds.getValues().clear();
            }

            graphWidget.setLiveStartTs(System.currentTimeMillis());
            graphWidget.setOnLoading(true);
            graphWidget.setPeriodPage(0);

            if (graphWidget.getPeriod() != GraphPeriod.LIVE) {
                CommunicationService.startSendAction(context,
                        GetSuperGraphDataAction.createGetSuperGraphDataAction(project.getId(), graphWidget, graphWidget.getPeriod()));
            }
            CommunicationService.startSendAction(context,
                    GetSuperGraphDataAction.createGetSuperGraphDataAction(project.getId(), graphWidget, GraphPeriod.LIVE));
        }
    }

    /**
     * After a settings change, only non-live periods re-request history; a LIVE widget sends
     * nothing here.
     */
    @Override
    public void onWidgetUpdated(Context context, Project project, Widget w, int tabId) {
        if (w.isActive()) {
            SuperGraph graphWidget = (SuperGraph) w;
            if (graphWidget.getPeriod() != GraphPeriod.LIVE) {
                graphWidget.setOnLoading(true);
                CommunicationService.startSendAction(context,
                        GetSuperGraphDataAction.createGetSuperGraphDataAction(project.getId(), graphWidget, graphWidget.getPeriod()));
            }
        }
    }

    /**
     * After the base handling, the loading flag is cleared and every stream's live buffer emptied.
     */
    @Override
    public void onWidgetActivated(Context context, Project project, Widget w, boolean isAppConnected) {
        super.onWidgetActivated(context, project, w, isAppConnected);
        SuperGraph graph = ((SuperGraph) w);
        graph.setOnLoading(false);
        for (GraphDataStream gds : graph.getDataStreams()) {
            gds.getLiveValues().clear();
        }
    }

    /**
     * Only the shown values are cleared; live buffers keep their points.
     */
    @Override
    public void clearWidgetValue(Project project, Widget w) {
        super.clearWidgetValue(project, w);
        SuperGraph graphWidget = (SuperGraph) w;
        for (GraphDataStream gds : graphWidget.getDataStreams()) {
            gds.getValues().clear();
        }
    }

    /**
     * Applies the same reply filtering as onResponse, then refreshes the widget's panes. Loading
     * ends unless a three-month chain is still running, meaning the page is not the third of its
     * block and the last page has not been reached.
     */
    @Override
    public void onLayoutResponse(DashboardLayout layout, Project project, ServerResponse response) {
        if (response instanceof GetSuperGraphDataResponse) {
            GetSuperGraphDataResponse graphResponse = (GetSuperGraphDataResponse) response;
            GetSuperGraphDataAction action = graphResponse.getGetSuperGraphDataAction();

            if (action == null) {
                return;
            }

            if (action.getProjectId() != project.getId()) {
                return;
            }

            Widget widget = null;
            for (Widget w : project.getAllWidgets()) {
                if (w.getId() == action.getWidgetId()) {
                    widget = w;
                    break;
                }
            }

            if (widget == null) {
                return;
            }

            if (layout == null) {
                return;
            }
            SuperGraph graph = (SuperGraph) widget;
            GraphPeriod widgetPeriod = graph.getPeriod();
            GraphPeriod graphPeriod = action.getGraphPeriod();
            int periodPage = graph.getPeriodPage();

            if (widgetPeriod != graphPeriod) {
                if (!(graphPeriod == GraphPeriod.MONTH && widgetPeriod == GraphPeriod.THREE_MONTHS
                        && (action.getPage() == periodPage || graphResponse.isNoData()))) {
                    return;
                }
            }

            if (widgetPeriod == GraphPeriod.THREE_MONTHS) {
                if (periodPage % 3 == 2 || graph.isLastPageReached()) {
                    graph.setOnLoading(false);
                }
            } else {
                graph.setOnLoading(false);
            }
            layout.refreshPanes(widget.getId());
            return;
        }
    }

    /**
     * Feeds a hardware value into every live-capable stream bound to this device and pin. The body
     * splits into a value and an optional timestamp; when the timestamp is absent, or NumberParser
     * cannot read it, the current time is used. Returns true only when the widget shows the LIVE
     * period, whether or not any stream took the value.
     */
    @Override
    public boolean canHandlePin(Project project, Widget widget, int deviceId, final PinType pinType, final int pin, String body) {
        if (!widget.isActive()) {
            return false;
        }

        String[] data = HardwareMessage.split(body);

        if (data.length == 0) {
            return false;
        }

        float value = NumberParser.parseFloatOrZero(data[0]);
        long ts;
        if (data.length == 1) {
            ts = System.currentTimeMillis();
        } else {
            ts = NumberParser.parseLong(data[1], System.currentTimeMillis());
        }

        SuperGraph superGraphWidget = (SuperGraph) widget;
        boolean isLivePeriod = superGraphWidget.getPeriod() == GraphPeriod.LIVE;

        for (GraphDataStream gds : superGraphWidget.getDataStreams()) {
            if (!gds.isLiveSupported()) {
                continue;
            }

            // A stream bound to another id can still match if its target id is 200000 or higher
            // and names a DeviceSelector widget whose device list contains deviceId. Lower ids, or
            // any other widget type, skip the stream.
            if (gds.getTargetId() != deviceId) {
                if (gds.getTargetId() < 200000) {
                    continue;
                }

                Widget linkedWidget = project.getWidget(gds.getTargetId());
                if (linkedWidget instanceof DeviceSelector) {
                    DeviceSelector deviceSelector = (DeviceSelector) linkedWidget;
                    if (!deviceSelector.getDeviceIds().contains(deviceId)) {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            SplitPin splitPin = gds.getSplitPin();
            if ((splitPin.getPin() != pin) || (splitPin.getPinType() != pinType)) {
                continue;
            }

            ArrayList<Value> liveValues = gds.getLiveValues();
            // x is a long here, so the division truncates: with liveStartTs 1000, ts 3500 and
            // scale 1000, x is 2, not 2.5.
            long x = (ts - superGraphWidget.getLiveStartTs()) / GraphPeriod.LIVE.granularity.scale;

            // Outside percent mode, the value is clamped into the stream's y-axis range.
            if (!gds.isPercentMaxMin()) {
                if (value < gds.getYAxisMin()) {
                    value = gds.getYAxisMin();
                } else if (value > gds.getYAxisMax()) {
                    value = gds.getYAxisMax();
                }
            }

            Value dataValue = new Value(x, value, ts);

            // A value already in the buffer, as judged by Value's equals, is not added again to
            // either list.
            if (!liveValues.contains(dataValue)) {
                liveValues.add(dataValue);
                // Once the buffer grows past MAX_LIVE_VALUES_COUNT, the element at index 50 is
                // removed so the size returns to the limit.
                if (liveValues.size() > GraphDataStream.MAX_LIVE_VALUES_COUNT) {
                    liveValues.remove(50);
                }

                // Only a LIVE widget shows the point at once; other periods just keep it in the
                // live buffer.
                if (isLivePeriod) {
                    gds.getValues().add(dataValue);
                }
            }
        }

        return isLivePeriod;
    }

    /**
     * Recolors each stream through mapColor, where -1 means the color has no mapping and is kept.
     * Returns true if any stream changed.
     */
    @Override
    public boolean applyThemeToWidget(Widget widget, AppTheme prevTheme, AppTheme newTheme) {
        boolean isNeedUpdate = false;
        SuperGraph superGraph = (SuperGraph) widget;

        ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
        for (GraphDataStream gds : dataStreams) {
            int newColor = mapColor(gds.getColor(), prevTheme, newTheme);
            if (newColor != -1) {
                isNeedUpdate = true;
                gds.setColor(newColor);
            }
        }

        return isNeedUpdate;
    }

    /**
     * Unbinds every stream that pointed at the removed target by setting its target id to 0. One
     * update for the widget is sent, and only when at least one stream changed.
     */
    @Override
    public void onTargetRemoved(Context context, Project project, Widget w, int targetId) {
        SuperGraph superGraphWidget = (SuperGraph) w;

        boolean isNeedUpdate = false;

        for (GraphDataStream dataStream : superGraphWidget.getDataStreams()) {
            if (dataStream.getTargetId() == targetId) {
                isNeedUpdate = true;
                dataStream.setTargetId(0);
            }
        }

        if (isNeedUpdate) {
            UpdateWidgetAction action = new UpdateWidgetAction(project.getId(), superGraphWidget);
            CommunicationService.startSendAction(context, action);
        }
    }

}
