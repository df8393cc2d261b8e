/*
 * Caches one adapter per widget type, made on first request: the subclass's custom adapter when it
 * offers one, otherwise the type's own createAdapter. copyFrom puts freshly created custom
 * adapters from another registry into this cache, replacing entries for those types.
 */
package com.zenbefen.android.widget.dashboard.adapter;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;

/**
 * Registry for widget adapters. By default it creates default adapters for every widget type.
 */
public class WidgetAdapterRegistry {

    private final HashMap<WidgetType, BaseWidgetAdapter> adaptersByType
            = new HashMap<>();

    public BaseWidgetAdapter getAdapter(Widget widget) {
        return getAdapterByType(widget.getType());
    }

    /**
     * Each copied adapter is newly created by the source registry, not the instance that registry
     * holds in its own cache.
     */
    public void copyFrom(WidgetAdapterRegistry widgetAdapterRegistry) {
        for (WidgetType widgetType : WidgetType.values()) {
            if (widgetAdapterRegistry.hasCustomAdapter(widgetType)) {
                adaptersByType.put(widgetType, widgetAdapterRegistry.createCustomAdapter(widgetType));
            }
        }
    }

    protected boolean hasCustomAdapter(WidgetType widgetType) {
        return false;
    }

    protected BaseWidgetAdapter createCustomAdapter(WidgetType widgetType) {
        return null;
    }

    public BaseWidgetAdapter getAdapterByType(WidgetType widgetType) {
        BaseWidgetAdapter adapter;
        if (adaptersByType.containsKey(widgetType)) {
            adapter = adaptersByType.get(widgetType);
        } else {
            adapter = null;

            if (hasCustomAdapter(widgetType)) {
                adapter = createCustomAdapter(widgetType);
            }

            // A custom adapter reported as present but created as null falls back to the type's
            // default adapter.
            if (adapter == null) {
                adapter = widgetType.createAdapter();
            }

            // Once cached, the same adapter instance is returned for every widget of this type.
            adaptersByType.put(widgetType, adapter);
        }

        return adapter;
    }

}
