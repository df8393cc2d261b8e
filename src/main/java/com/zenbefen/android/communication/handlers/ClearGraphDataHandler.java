/*
 * Clears locally held graph values as soon as a clear-data action is sent, without waiting for the
 * server's reply. onActionSent first runs the parent's handling. It then looks up the project and
 * the widget named by the action, and empties both the stored and the live value lists of one data
 * stream or of every stream.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

import java.util.ArrayList;

final class ClearGraphDataHandler extends ProjectResponseHandler {

    @Override
    public void onActionSent(ServerAction action, CommunicationService communicationService) {
        super.onActionSent(action, communicationService);
        
        if (action instanceof ClearSuperGraphDataAction) {
            ClearSuperGraphDataAction clearGraphDataAction = (ClearSuperGraphDataAction) action;

            int projectId = clearGraphDataAction.getProjectId();
            Project project = communicationService.application.getProject(projectId);
            // An unknown project id or widget id ends the method quietly, and nothing is cleared.
            if (project == null) {
                return;
            }

            Widget widget = project.getWidget(clearGraphDataAction.getWidgetId());
            if (widget == null) {
                return;
            }

            // The action's widget id is expected to name a SuperGraph, since the widget is cast
            // without a type check.
            SuperGraph superGraph = (SuperGraph) widget;
            int streamIndex = clearGraphDataAction.getStreamIndex();

            ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
            // A stream index of -1 selects every stream: for example, a graph with three streams
            // has all six lists emptied.
            if (streamIndex == -1) {
                for (GraphDataStream dataStream : dataStreams) {
                    dataStream.getValues().clear();
                    dataStream.getLiveValues().clear();
                }
            } else if (streamIndex >= 0 && streamIndex < dataStreams.size()) {
                GraphDataStream dataStream = dataStreams.get(streamIndex);
                dataStream.getValues().clear();
                dataStream.getLiveValues().clear();
            }

        }
    }
}
