/*
 * Keeps track of which cells of an 8-column by 90-row dashboard grid each widget fills, with one
 * 720-cell array per tab. A cell's index is row*8+column, and its value is 0 when free or the id
 * of the widget that fills it. loadProject rebuilds the arrays from a project's widgets, with one
 * array per tab of the tabs widget; widgets with tabId -1 are written into every tab. selectTab
 * chooses the tab that most queries work on. findPosition, placeWidget, tryResize and addWidget
 * test and write occupancy, while the neighbour and free-space checks only read it.
 */
package com.zenbefen.android.widget.dashboard;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

class WidgetGridOccupancy {

    /**
     * Starts with a single tab and is replaced by loadProject, or by addWidget when it places a
     * Tabs widget.
     */
    private int[][] grid;
    private int tabIndex = 0;

    WidgetGridOccupancy() {
        grid = new int[1][720];
    }

    /**
     * Tests only the single top-left cell (x,y), because each loop covers one index; negative
     * coordinates are clamped to 0. It returns row*8+col when every cell of the footprint is free
     * or already holds this widget's id, and -1 otherwise. For example, a 2x3 widget at x=6, y=10
     * starts at 86 and covers 86, 87, 94, 95, 102 and 103.
     */
    private int findSlot(Widget widget, int filterTabIndex, int x, int y, List<Integer> ownSquare) {
        int id = widget.getId();
        int startY = Math.max(y, 0);
        int endY = Math.min(y + 1, 90);
        int startX = Math.max(x, 0);
        int endX = Math.min(x + 1, 8);

        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();

        boolean fits;
        for (int i = startY; i < endY; i++) {
            // A footprint that would run past row 90 or column 8 is rejected here, so the index
            // arithmetic below stays inside the 720 cells.
            if (i + widgetHeight > 90) {
                break;
            }

            for (int j = startX; j < endX; j++) {
                if (j + widgetWidth > 8) {
                    break;
                }

                int position = i * 8 + j;

                if (grid[filterTabIndex][position] == 0 || grid[filterTabIndex][position] == id) {
                    fits = true;
                    for (int k = 0; k < widgetHeight; k++) {
                        for (int l = 0; l < widgetWidth; l++) {
                            int newPos = k * 8 + position + l;
                            if (grid[filterTabIndex][newPos] != 0 && grid[filterTabIndex][newPos] != id) {
                                fits = false;
                                break;
                            }
                        }
                        if (!fits) {
                            break;
                        }
                    }

                    if (fits) {
                        // Grid cells change only when ownSquare is given. The old cells are
                        // cleared before the new ones are written, so cells shared by the old and
                        // new footprints end up holding the id rather than 0.
                        if (ownSquare != null) {
                            for (Integer integer : ownSquare) {
                                grid[filterTabIndex][integer] = 0;
                            }
                            for (int k = 0; k < widgetHeight; k++) {
                                for (int l = 0; l < widgetWidth; l++) {
                                    int newPos = k * 8 + position + l;
                                    grid[filterTabIndex][newPos] = id;
                                }
                            }
                        }
                        return position;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Probes every tab without writing (ownSquare is null) and succeeds only if every tab has
     * room. Every probe tests the same cell, so any position found is the same in each tab. If
     * ownSquare is given, the widget's old cells are then released and its new footprint is
     * written into all tabs.
     */
    private int findSlotInAllTabs(Widget widget, int x, int y, List<Integer> ownSquare) {
        //check that at least one position exist for all tabs
        int tabsCount = grid.length;
        int position = -1;
        int foundPositionsCount = 0;
        for (int i = 0; i < tabsCount; i++) {
            int newPosition = findSlot(widget, i, x, y, null);
            if (newPosition != -1) {
                foundPositionsCount++;
                position = newPosition;
            }
        }
        if (foundPositionsCount == tabsCount
                && position != -1) {
            int id = widget.getId();
            for (int i = 0; i < grid.length; i++) {
                if (ownSquare != null) {
                    for (Integer integer : ownSquare) {
                        grid[i][integer] = 0;
                    }
                    int widgetWidth = widget.getWidth();
                    int widgetHeight = widget.getHeight();
                    for (int j = 0; j < widgetHeight; j++) {
                        for (int k = 0; k < widgetWidth; k++) {
                            int newPos = j * 8 + position + k;
                            grid[i][newPos] = id;
                        }
                    }
                }
            }
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Works like findSlot, but with a given width and height and with no writes; tryResize uses it
     * to test a new size before committing it.
     */
    private boolean canFitAt(Widget widget, int tabIndex, int x, int y, int noncollapsedWidth, int widgetHeight) {
        int id = widget.getId();
        int startY = Math.max(y, 0);
        int endY = Math.min(y + 1, 90);
        int startX = Math.max(x, 0);
        int endX = Math.min(x + 1, 8);

        boolean fits;
        for (int i = startY; i < endY; i++) {
            if (i + widgetHeight > 90) {
                break;
            }

            for (int j = startX; j < endX; j++) {
                if (j + noncollapsedWidth > 8) {
                    break;
                }

                int position = i * 8 + j;

                if (grid[tabIndex][position] == 0 || grid[tabIndex][position] == id) {
                    fits = true;
                    for (int k = 0; k < widgetHeight; k++) {
                        for (int l = 0; l < noncollapsedWidth; l++) {
                            int newPos = k * 8 + position + l;
                            if (grid[tabIndex][newPos] != 0 && grid[tabIndex][newPos] != id) {
                                fits = false;
                                break;
                            }
                        }
                        if (!fits) {
                            break;
                        }
                    }

                    if (fits) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    int findPosition(Widget widget, int x, int y, boolean releasePreviousPosition) {
        if (widget == null) {
            return -1;
        }
        // The released cells are the widget's stored square plus every cell in the selected tab
        // that holds its id. Any duplicates are harmless, because they are simply cleared twice.
        List<Integer> ownSquare = null;
        if (releasePreviousPosition) {
            int id = widget.getId();
            ownSquare = new ArrayList<>(widget.getSquare());
            for (int i = 0; i < 720; i++) {
                if (grid[tabIndex][i] == id) {
                    ownSquare.add(i);
                }
            }
        }
        int tabId = widget.getTabId();
        int position;
        if (tabId == -1) {
            position = findSlotInAllTabs(widget, x, y, ownSquare);
        } else {
            // A widget bound to a tab is tested against the selected tab, not the tab its own
            // tabId names.
            position = findSlot(widget, tabIndex, x, y, ownSquare);
        }

        return position;
    }

    void selectTab(int index) {
        // An out-of-range index, for example after the tab count has shrunk, falls back to tab 0.
        if (index < 0 || index >= grid.length) {
            this.tabIndex = 0;
        } else {
            this.tabIndex = index;
        }
    }

    public void loadProject(Project project, ArrayList<Widget> widgetArrayList) {
        // A null project leaves the current grid unchanged.
        if (project != null) {
            int tabsCount = 1;
            Tabs tabs = (Tabs) ProjectUtils.findWidgetByTypeAny(widgetArrayList, WidgetType.TABS);
            if (tabs != null) {
                tabsCount = tabs.getTabsCount();
            }

            grid = new int[tabsCount][720];

            for (int i = 0; i < tabsCount; i++) {
                for (int j = 0; j < 720; j++) {
                    grid[i][j] = 0;
                }
            }

            for (Widget widget : widgetArrayList) {
                if (widget != null) {
                    int startPosition = widget.getY() * 8 + widget.getX();
                    int widgetWidth = widget.getWidth();
                    int widgetHeight = widget.getHeight();
                    // Widgets whose footprint would end past cell 720 are skipped. For example,
                    // y=89 and height 2 give a start of 712, and 712+8+width is over 720.
                    if (startPosition < 0 || startPosition + (widgetHeight - 1) * 8 + widgetWidth > 720) {
                        continue;
                    }

                    int tabId = widget.getTabId();
                    if (tabId == -1) {
                        for (int k = 0; k < tabsCount; k++) {
                            for (int i = 0; i < widgetHeight; i++) {
                                for (int j = 0; j < widgetWidth; j++) {
                                    int newPos = i * 8 + startPosition + j;
                                    // Widgets are written in list order, so where two overlap, the
                                    // later one's id wins.
                                    grid[k][newPos] = widget.getId();
                                }
                            }
                        }
                    } else if (tabId >= 0 && tabId < tabsCount) {
                        for (int i = 0; i < widgetHeight; i++) {
                            for (int j = 0; j < widgetWidth; j++) {
                                int newPos = i * 8 + startPosition + j;
                                grid[tabId][newPos] = widget.getId();
                            }
                        }
                    } else {
                        // A widget whose tabId is neither -1 nor a valid tab index is logged and
                        // left out of the grid.
                        AppLog.logError(WidgetGridOccupancy.class.getSimpleName(), "setProject", new IllegalArgumentException("not supported tabdId"));
                    }
                }
            }
        }
    }

    /**
     * position must be the top-left index of a footprint that fits. The id is cleared from every
     * tab before writing, so a widget moved to another tab no longer takes cells in its old one.
     */
    void placeWidget(Widget widget, int position) {
        int id = widget.getId();
        int tabId = widget.getTabId();
        if (tabId == -1) {
            for (int k = 0; k < grid.length; k++) {
                for (int j = 0; j < 720; j++) {
                    if (grid[k][j] == id) {
                        grid[k][j] = 0;
                    }
                }
                int widgetWidth = widget.getWidth();
                int widgetHeight = widget.getHeight();
                for (int i = 0; i < widgetHeight; i++) {
                    for (int j = 0; j < widgetWidth; j++) {
                        int newPos = i * 8 + position + j;
                        grid[k][newPos] = id;
                    }
                }
            }
        } else {
            for (int k = 0; k < grid.length; k++) {
                for (int j = 0; j < 720; j++) {
                    if (grid[k][j] == id) {
                        grid[k][j] = 0;
                    }
                }
            }
            int widgetWidth = widget.getWidth();
            int widgetHeight = widget.getHeight();
            for (int i = 0; i < widgetHeight; i++) {
                for (int j = 0; j < widgetWidth; j++) {
                    int newPos = i * 8 + position + j;
                    grid[tabId][newPos] = id;
                }
            }
        }
    }

    // true when the column left or right of the widget is free
    boolean hasHorizontalNeighbour(Widget widget) {
        // Reads the selected tab. A widget against an edge has no free column on that side; for
        // example, x=0 with width 8 always gives false.
        boolean leftSpaceFree = false;
        if (widget.getX() - 1 >= 0) {
            leftSpaceFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                int position = (widget.getY() + i) * 8 + widget.getX() - 1;
                if (grid[tabIndex][position] != 0) {
                    leftSpaceFree = false;
                    break;
                }
            }
        }
        boolean rightSpaceFree = false;
        if (widget.getX() + widget.getWidth() < 8) {
            rightSpaceFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                int position = (widget.getY() + i) * 8 + widget.getX() + widget.getWidth();
                if (grid[tabIndex][position] != 0) {
                    rightSpaceFree = false;
                    break;
                }
            }
        }
        return leftSpaceFree || rightSpaceFree;
    }

    // places a tab-bound widget with the given size at x, y in the current tab if it fits there
    boolean tryResize(Widget widget, int x, int y, int width, int height) {
        // Widgets shared by all tabs are refused, because this method writes only the selected
        // tab.
        if (widget == null || widget.getTabId() == -1) {
            return false;
        }
        // Only the top-left cell (x,y) is tried. On success, the old cells in this tab are cleared
        // and the new width x height block is written; the widget's own size fields are not
        // changed here.
        boolean fits = canFitAt(widget, tabIndex, x, y, width, height);
        if (fits) {
            int id = widget.getId();
            for (int i = 0; i < 720; i++) {
                if (grid[tabIndex][i] == id) {
                    grid[tabIndex][i] = 0;
                }
            }
            int position = y * 8 + x;
            for (int k = 0; k < height; k++) {
                for (int l = 0; l < width; l++) {
                    int newPos = k * 8 + position + l;
                    grid[tabIndex][newPos] = id;
                }
            }
        }
        return fits;
    }

    int[] getCurrentTabGrid() {
        // The live array is returned, so anything a caller writes into it changes the tracked
        // occupancy.
        return grid[tabIndex];
    }

    public int getTabIndex() {
        return tabIndex;
    }

    // true when the row above or below the widget is free
    boolean hasVerticalNeighbour(Widget widget) {
        // Reads the selected tab; row 0 has no row above it, and row 89 is the last row that can
        // be below a widget.
        boolean topSpaceFree = false;
        if (widget.getY() - 1 >= 0) {
            topSpaceFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                int position = (widget.getY() - 1) * 8 + widget.getX() + i;
                if (grid[tabIndex][position] != 0) {
                    topSpaceFree = false;
                    break;
                }
            }
        }
        boolean bottomSpaceFree = false;
        if (widget.getY() + widget.getHeight() < 90) {
            bottomSpaceFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                int position = (widget.getY() + widget.getHeight()) * 8 + widget.getX() + i;
                if (grid[tabIndex][position] != 0) {
                    bottomSpaceFree = false;
                    break;
                }
            }
        }
        return topSpaceFree || bottomSpaceFree;
    }

    /**
     * Scans every top-left cell in row-major order in the given tab, not the selected one. Here
     * the widget's own cells count as taken, unlike in findSlot, and nothing is written.
     */
    boolean hasFreeSpace(Widget widget, int tabIndex) {
        if (widget == null) {
            return false;
        }
        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();

        int startY = 0;
        int endY = 90;
        int startX = 0;
        int endX = 8;

        boolean fits;
        for (int i = startY; i < endY; i++) {
            if (i + widgetHeight > 90) {
                break;
            }

            for (int j = startX; j < endX; j++) {
                if (j + widgetWidth > 8) {
                    break;
                }

                int position = i * 8 + j;

                if (grid[tabIndex][position] != 0) {
                    continue;
                }
                fits = true;
                for (int k = 0; k < widgetHeight; k++) {
                    for (int l = 0; l < widgetWidth; l++) {
                        int newPos = k * 8 + position + l;
                        if (grid[tabIndex][newPos] != 0) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) {
                        break;
                    }
                }

                if (fits) {
                    return true;
                }
            }
        }

        return false;
    }

    int getTabCount() {
        return grid.length;
    }

    /**
     * Puts the widget in the first free footprint in the selected tab, scanning row by row from
     * the top-left; on an empty grid any widget lands at position 0. It returns -1 when nothing
     * fits.
     */
    int addWidget(Widget widget) {
        if (widget == null) {
            return -1;
        }
        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();

        int id = widget.getId();
        int startY = 0;
        int endY = 90;
        int startX = 0;
        int endX = 8;

        boolean fits;
        for (int i = startY; i < endY; i++) {
            if (i + widgetHeight > 90) {
                break;
            }

            for (int j = startX; j < endX; j++) {
                if (j + widgetWidth > 8) {
                    break;
                }

                int position = i * 8 + j;

                if (grid[tabIndex][position] != 0) {
                    continue;
                }

                fits = true;
                for (int k = 0; k < widgetHeight; k++) {
                    for (int l = 0; l < widgetWidth; l++) {
                        int newPos = k * 8 + position + l;
                        if (grid[tabIndex][newPos] != 0) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) {
                        break;
                    }
                }

                if (fits) {
                    // Placing a Tabs widget replaces the grid with one array per tab of that
                    // widget. The current tab 0 is kept as the new tab 0, the other new tabs start
                    // empty, and any other previous tabs are dropped; the Tabs widget itself is
                    // then written into every tab.
                    if (widget instanceof Tabs) {
                        Tabs tabs = (Tabs) widget;
                        int tabsCount = tabs.getTabsCount();
                        int[][] newGrid = new int[tabsCount][720];
                        newGrid[0] = grid[0];
                        grid = newGrid;

                        for (int index = 0; index < tabsCount; index++) {
                            for (int k = 0; k < widgetHeight; k++) {
                                for (int l = 0; l < widgetWidth; l++) {
                                    int newPos = k * 8 + position + l;
                                    grid[index][newPos] = id;
                                }
                            }
                        }
                    } else {
                        for (int k = 0; k < widgetHeight; k++) {
                            for (int l = 0; l < widgetWidth; l++) {
                                int newPos = k * 8 + position + l;
                                grid[tabIndex][newPos] = id;
                            }
                        }
                    }
                    return position;
                }
            }
        }
        return -1;
    }

}
