/*
 * Supplies the behaviour of the history graph widget: an 8 by 3 default size, and a copy of its
 * axis, legend, range and period settings. An active widget requests its graph data when added or
 * updated. The server reply clears the old data, stores the raw bytes and the body, and parses the
 * bytes into numbered groups of value and timestamp points. A matching layout refreshes the
 * widget's panes.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class HistoryGraphSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        HistoryGraph source = (HistoryGraph) widget;
        HistoryGraph destWidget = new HistoryGraph();
        WidgetCopier.copySettings(source, destWidget);
        destWidget.setAutoYCoords(source.isAutoYCoords());
        destWidget.setShowLegends(source.isShowLegends());
        destWidget.setMax(source.getMax());
        destWidget.setMin(source.getMin());
        destWidget.setPeriod(source.getPeriod());
        return destWidget;
    }

    @Override
    public void onResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetGraphDataResponse) {
            int projectId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getProjectId();
            if (projectId == project.getId()) {
                int widgetId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getWidgetId();
                // The widget is found by a scan of all the project's widgets. The cast requires
                // the matching id to belong to a HistoryGraph; any other type throws
                // ClassCastException.
                for (Widget w : project.getAllWidgets()) {
                    if (w.getId() == widgetId) {
                        HistoryGraph graph = (HistoryGraph) w;

                        // Old groups are cleared before either branch, so a no-data reply also
                        // leaves the graph without points.
                        graph.clearGraphData();

                        if (((GetGraphDataResponse) response).isNoData()) {
                            graph.setValue("no_data");
                        } else {
                            graph.setValue(response.getBody());
                            // The raw bytes are stored before parsing. A null array returns from
                            // the whole method, with the body kept as the value and no groups
                            // added.
                            byte[] data = ((GetGraphDataResponse) response).data;
                            graph.setData(data);
                            if (data == null) {
                                return;
                            }

                            //skip the leading int header
                            ByteBuffer buffer = ByteBuffer.wrap(data);
                            buffer.getInt();

                            int group = 0;

                            while (buffer.hasRemaining()) {
                                int count = buffer.getInt();
                                if (count == 0) {
                                    group++;
                                    continue;
                                }

                                ArrayList<GraphValue> values = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    // The double is narrowed to float, so precision beyond a
                                    // float's is lost.
                                    float value = (float) buffer.getDouble();
                                    long ts = buffer.getLong();
                                    values.add(new GraphValue(value, ts));
                                }

                                graph.putGraphData(group, values);
                                group++;
                            }

                        }
                        // Only the first widget with a matching id is processed.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onWidgetAdded(Context context, Project project, Widget widget) {
        // Only an active widget requests data. Inactive ones are left without a request.
        if (widget.isActive()) {
            CommunicationService.startSendAction(context,
                    GetGraphDataGroupAction.getGraphDataAction(project.getId(), (HistoryGraph) widget));
        }
    }

    @Override
    public void onWidgetUpdated(Context context, Project project, Widget widget, int updateFlag) {
        if (widget.isActive()) {
            // The same request is sent whatever updateFlag holds, so any update of an active
            // widget reloads its history.
            CommunicationService.startSendAction(context,
                    GetGraphDataGroupAction.getGraphDataAction(project.getId(), (HistoryGraph) widget));
        }
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        super.clearWidgetValue(project, widget);

        HistoryGraph graph = (HistoryGraph) widget;
        // Beyond the base clear, only the value is reset here. The parsed groups are cleared when
        // the next data reply arrives.
        graph.setValue(null);
    }

    @Override
    public void onLayoutResponse(DashboardLayout layout, Project project, ServerResponse response) {
        if (response instanceof GetGraphDataResponse) {
            int projectId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getProjectId();
            if (projectId == project.getId()) {
                int widgetId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getWidgetId();
                for (Widget w : project.getAllWidgets()) {
                    if (w.getId() == widgetId) {
                        // The layout may be null here and is then skipped; the loop still stops at
                        // the first matching id.
                        if (layout != null) {
                            layout.refreshPanes(w.getId());
                        }
                        break;
                    }
                }
            }
        }
    }

}
