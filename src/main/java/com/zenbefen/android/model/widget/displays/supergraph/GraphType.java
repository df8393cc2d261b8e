package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.AppResources;

/**
 * How a data stream is drawn, with the icon shown for it in the legend and value views. Serialized
 * by name.
 */
public enum GraphType {

    /**
     * Values are stored by name, so renaming a constant leaves older saved values without a match.
     */
    LINE(AppResources.DrawableIds.ic_graph_type_line),
    FILLED_LINE(AppResources.DrawableIds.ic_graph_type_filled_line),
    BAR(AppResources.DrawableIds.ic_graph_type_bar),
    BINARY(AppResources.DrawableIds.ic_graph_type_binary);

    private final int iconResId;

    GraphType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

}
