/*
 * Supplies the behaviour of the live graph widget. Incoming pin messages add points to its data
 * set. Adding a graph that has a UI pin clears the data set and requests data for that pin from
 * the server. The server's graph data reply sets the widget value only while the local data set is
 * empty, and a matching layout refreshes the graph's panes. Activation and clearing reset the
 * value and the data set respectively.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

public final class GraphSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 2);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Graph source = (Graph) widget;
        Graph destWidget = new Graph();
        WidgetCopier.copySettings(source, destWidget);
        destWidget.setIsBar(source.isBar());
        return destWidget;
    }

    @Override
    public void onResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetGraphDataResponse) {
            // The reply is matched first by project id, then by the widget id it carries. The
            // instanceof check skips ids that resolve to no widget or to a different widget type.
            int projectId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getProjectId();
            if (projectId == project.getId()) {
                int widgetId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getWidgetId();
                Widget widget = project.getWidget(widgetId);
                if (widget instanceof Graph) {
                    Graph graph = (Graph) widget;
                    GraphData dataSet = graph.getDataSet();
                    // The reply is applied only while the data set is empty, so points already
                    // collected from live pin messages are never overwritten. A no-data reply
                    // marks the set empty and nulls the value. Otherwise the reply body becomes
                    // the value.
                    if (dataSet.isEmpty()) {
                        if (((GetGraphDataResponse) response).isNoData()) {
                            dataSet.setIsEmpty(true);
                            graph.setValue(null);
                        } else {
                            dataSet.setIsEmpty(false);
                            graph.setValue(response.getBody());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWidgetAdded(Context context, Project project, Widget widget) {
        Graph graph = (Graph) widget;
        // Without a UI pin no request is made and the data set is left as it is. Otherwise the set
        // is cleared first, so the requested data arrives into an empty set and passes the empty
        // check in onResponse.
        if (graph.getUiPin() != null) {
            graph.getDataSet().clear();

            //if user is adding new widget to the layout, refresh data
            GetGraphDataGroupAction getGraphDataAction = new GetGraphDataGroupAction(WidgetType.GRAPH, project.getId(), graph.getTargetId(), widget.getId());
            getGraphDataAction.add(graph.getPinType(), graph.getPin());
            CommunicationService.startSendAction(context, getGraphDataAction.build());
        }
    }

    @Override
    public void onWidgetActivated(Context context, Project project, Widget widget, boolean forceRefresh) {
        Graph graph = (Graph) widget;
        // Activation resets only the value; the collected data set is kept.
        graph.setValue(null);
    }


    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        super.clearWidgetValue(project, widget);

        Graph graph = (Graph) widget;
        // The base clear runs first, then the collected points are dropped.
        graph.getDataSet().clear();
    }

    @Override
    public boolean canHandlePin(Project project, Widget widget, int deviceId, PinType pinType, int pin, String body) {
        // An empty or null body returns false, and nothing is recorded. Otherwise the first part
        // is the value, with 0 used when it can't be parsed. A second part, if present, is the
        // timestamp; with one part the current time is used. Example: parts ["23.5"] add the point
        // (now, 23.5), and parts ["x"] add (now, 0).
        if (!TextUtils.isEmpty(body)) {
            Graph graph = (Graph) widget;
            String bodyParts[] = HardwareMessage.split(body);
            if (bodyParts.length >= 1) {
                GraphData dataSet = graph.getDataSet();
                float value = NumberParser.parseFloatOrZero(bodyParts[0]);
                // A malformed timestamp part falls back to the current time.
                dataSet.add(bodyParts.length == 1 ? System.currentTimeMillis() : NumberParser.parseLong(bodyParts[1], System.currentTimeMillis()), value);
            }
            // The value is nulled and true is returned for every non-empty body, even when the
            // split yields no parts and no point is added.
            graph.setValue(null);
            return true;
        }
        return false;
    }

    @Override
    public void onLayoutResponse(DashboardLayout layout, Project project, ServerResponse response) {
        // Uses the same project and widget matching as onResponse, and refreshes only the matched
        // graph's panes.
        if (response instanceof GetGraphDataResponse) {
            int projectId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getProjectId();
            if (projectId == project.getId()) {
                int widgetId = ((GetGraphDataResponse) response).getGraphDataGroupAction.getWidgetId();
                Widget widget = project.getWidget(widgetId);

                if (widget instanceof Graph) {
                    Graph graph = (Graph) widget;
                    layout.refreshPanes(graph.getId());
                }
            }
        }
    }

}
