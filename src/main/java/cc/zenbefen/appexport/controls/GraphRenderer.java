/*
 * Graph widget renderer whose header shows the widget value only when the widget_value_enabled
 * resource flag is set. Otherwise the header shows just the label.
 */
package cc.zenbefen.appexport.controls;

import android.content.res.Resources;
import android.view.View;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.controls.GraphWidget;

public class GraphRenderer extends GraphWidget {

    @Override
    protected void updateHeader(View view, Graph graph, Project project) {
        Resources resources = view.getResources();
        boolean valueEnabled = resources.getBoolean(R.bool.widget_value_enabled);
        if (valueEnabled) {
            super.updateHeader(view, graph, project);
        } else {
            WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
            setHeaderTitle(headerView, graph.getLabel());
        }
    }
}
