package com.zenbefen.android;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLng;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide memory of UI state per project and widget: the selected tab, graph periods, tile
 * scroll positions and order, map cameras and the running GPS widgets. Nothing is written to disk.
 */
public final class AppCache {

    /**
     * Holds a scroll position, not a size.
     */
    public static final class TileSize {
        public int position;
        public int offset;
    }

    public static final class MapSettings {
        public LatLng target;
        public float zoom;
        public float tilt;
    }

    /**
     * Only creation is synchronized. The collections themselves are plain maps.
     */
    private static AppCache instance;

    private final SparseIntArray tabIndexes = new SparseIntArray();
    private final Map<Long, GraphPeriod> historyPeriods = new HashMap<>();
    private final Map<Long, GraphPeriod> superGraphPeriods = new HashMap<>();
    private final Map<Long, TileSize> tileSizes = new HashMap<>();
    private final SparseArray<SparseIntArray> tilesSorts = new SparseArray<>();
    /**
     * Holds map cameras, keyed per project and widget.
     */
    private final Map<Long, MapSettings> graphSettings = new HashMap<>();
    /**
     * One GPS stream and one GPS trigger per project. A put replaces the earlier one.
     */
    private final SparseArray<GPSStream> gpsStreams = new SparseArray<>();
    private final SparseArray<GPSTrigger> gpsTriggers = new SparseArray<>();

    private AppCache() {
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    private static long key(int projectId, int widgetId) {
        // Project in the high half, widget in the low half. Project 1, widget 2 gives
        // 0x0000000100000002. The mask keeps widget -1 from filling the high bits:
        // 0x00000001FFFFFFFF.
        return ((long) projectId << 32) | (widgetId & 0xFFFFFFFFL);
    }

    /**
     * Empties every map. The instance itself stays.
     */
    public void clear() {
        tabIndexes.clear();
        historyPeriods.clear();
        superGraphPeriods.clear();
        tileSizes.clear();
        tilesSorts.clear();
        graphSettings.clear();
        gpsStreams.clear();
        gpsTriggers.clear();
    }

    /**
     * -1 when no tab was selected in the project.
     */
    public int getTabIndex(int projectId) {
        return tabIndexes.get(projectId, -1);
    }

    public void putTabIndex(int projectId, int tabIndex) {
        tabIndexes.put(projectId, tabIndex);
    }

    /**
     * The period last chosen for a LOGGER (history graph) widget, or null.
     */
    public GraphPeriod getLoggerPeriod(int projectId, int widgetId) {
        return historyPeriods.get(key(projectId, widgetId));
    }

    /**
     * Pairs with getLoggerPeriod, which reads the same map.
     */
    public void putHistoryPeriod(int projectId, int widgetId, GraphPeriod period) {
        historyPeriods.put(key(projectId, widgetId), period);
    }

    public GraphPeriod getSuperGraphPeriod(int projectId, int widgetId) {
        return superGraphPeriods.get(key(projectId, widgetId));
    }

    public void putSuperGraphPeriod(int projectId, int widgetId, GraphPeriod period) {
        superGraphPeriods.put(key(projectId, widgetId), period);
    }

    /**
     * The first visible tile and its offset, or null when the tiles were never scrolled.
     */
    public TileSize getTileSize(int projectId, int widgetId) {
        return tileSizes.get(key(projectId, widgetId));
    }

    /**
     * Replaces any earlier position for this widget.
     */
    public void putTileSize(int projectId, int widgetId, int position, int offset) {
        TileSize tileSize = new TileSize();
        tileSize.position = position;
        tileSize.offset = offset;
        tileSizes.put(key(projectId, widgetId), tileSize);
    }

    /**
     * The device order the user dragged the tiles into, or null.
     */
    public SparseIntArray getTilesSort(int projectId) {
        return tilesSorts.get(projectId);
    }

    /**
     * Keeps the caller's array itself. Later changes to it show through.
     */
    public void putTilesSort(int projectId, SparseIntArray deviceIds) {
        tilesSorts.put(projectId, deviceIds);
    }

    /**
     * The map camera of a map widget, or null.
     */
    public MapSettings getGraphSettings(int projectId, int widgetId) {
        return graphSettings.get(key(projectId, widgetId));
    }

    public void putGraphSettings(int projectId, int widgetId, MapSettings mapSettings) {
        graphSettings.put(key(projectId, widgetId), mapSettings);
    }

    public void putGpsStream(int projectId, GPSStream stream) {
        gpsStreams.put(projectId, stream);
    }

    public void removeGpsStream(int projectId) {
        gpsStreams.remove(projectId);
    }

    public void putGpsTrigger(int projectId, GPSTrigger trigger) {
        gpsTriggers.put(projectId, trigger);
    }

    public void removeGpsTrigger(int projectId) {
        gpsTriggers.remove(projectId);
    }
}
