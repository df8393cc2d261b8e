/*
 * Registry that swaps in this app's renderers for chosen widget types. create reads the
 * graph-period flags and a CPU check once, and stores them in final fields. hasCustomAdapter tells
 * the base registry which types to route here, and createCustomAdapter builds the matching
 * instance, so the two must list the same types. Enhanced graphs are routed here only when one of
 * the period flags is set.
 */
package cc.zenbefen.appexport.widgets;

import android.content.res.Resources;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.controls.BluetoothRenderer;
import cc.zenbefen.appexport.controls.BluetoothSerialRenderer;
import cc.zenbefen.appexport.controls.GraphRenderer;
import cc.zenbefen.appexport.controls.LevelDisplayRenderer;
import cc.zenbefen.appexport.controls.SliderControl;
import cc.zenbefen.appexport.controls.SliderRenderer;
import cc.zenbefen.appexport.controls.StepControl;
import cc.zenbefen.appexport.controls.LevelControl;
import cc.zenbefen.appexport.controls.VerticalStepControl;
import cc.zenbefen.appexport.controls.VideoExtendedControl;
import cc.zenbefen.appexport.controls.VlcVideoControl;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetAdapterRegistry;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;

public class WidgetRendererFactory extends WidgetAdapterRegistry {

    /**
     * Copy of super_graph_only_live, fixed at creation; it takes precedence over historyOnly in
     * createCustomAdapter.
     */
    private final boolean liveOnly;
    private final boolean historyOnly;
    /**
     * Chooses between the VLC-based and extended video controls.
     */
    private final boolean videoSupported;

    private WidgetRendererFactory(boolean liveOnly, boolean historyOnly, boolean videoSupported) {
        this.liveOnly = liveOnly;
        this.historyOnly = historyOnly;
        this.videoSupported = videoSupported;
    }

    /**
     * Reads the configuration once. Later resource or device changes do not affect an existing
     * factory.
     */
    public static WidgetRendererFactory create(App app) {
        Resources resources = app.getResources();
        boolean liveOnly = resources.getBoolean(R.bool.super_graph_only_live);
        boolean historyOnly = resources.getBoolean(R.bool.super_graph_only_history);

        // Asks libVLC whether this device's CPU is compatible with it.
        boolean videoSupported = org.videolan.libvlc.util.VLCUtil.hasCompatibleCPU(app);

        return new WidgetRendererFactory(
                liveOnly,
                historyOnly,
                videoSupported
        );
    }

    @Override
    protected boolean hasCustomAdapter(WidgetType widgetType) {
        // ENHANCED_GRAPH is custom only when one of the flags is set; otherwise it falls through
        // to the switch, which does not list it, and returns false.
        if (liveOnly || historyOnly) {
            if (widgetType == WidgetType.ENHANCED_GRAPH) {
                return true;
            }
        }

        switch (widgetType) {
            case VIDEO:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case GRAPH:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case SLIDER:
            case VERTICAL_SLIDER:
            case STEP:
            case VERTICAL_STEP:
                return true;
        }

        return false;
    }

    @Override
    protected BaseWidgetAdapter createCustomAdapter(WidgetType widgetType) {
        if (liveOnly || historyOnly) {
            if (widgetType == WidgetType.ENHANCED_GRAPH) {
                // With both flags set, the live-only graph is built, matching the precedence in
                // App.setProjects.
                return liveOnly ? new SuperGraphWidget(new GraphPeriod[]{GraphPeriod.LIVE}) :
                        new SuperGraphWidget(new GraphPeriod[]{GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY,
                                GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS});
            }
        }

        switch (widgetType) {
            case VIDEO: {
                // Without a compatible CPU, the extended control is used instead of the VLC one.
                return videoSupported ? new VlcVideoControl() : new VideoExtendedControl();
            }
            case BLUETOOTH: {
                return new BluetoothRenderer();
            }
            case BLUETOOTH_SERIAL: {
                return new BluetoothSerialRenderer();
            }
            case GRAPH: {
                return new GraphRenderer();
            }
            case LEVEL_DISPLAY: {
                return new LevelDisplayRenderer();
            }
            // Vertical variants use separate classes from this package, not the header-overriding
            // renderers used for the horizontal types.
            case VERTICAL_LEVEL_DISPLAY: {
                return new LevelControl();
            }
            case SLIDER: {
                return new SliderRenderer();
            }
            case VERTICAL_SLIDER: {
                return new SliderControl();
            }
            case STEP: {
                return new StepControl();
            }
            case VERTICAL_STEP: {
                return new VerticalStepControl();
            }
        }

        // Reached only for types hasCustomAdapter rejects, which the base registry is expected to
        // handle.
        return null;
    }

}
