/*
 * Hosts a dashboard of project widgets on an 8-column grid inside two stacked DashboardContainer
 * panes. The front pane shows the current tab, and the back pane stays invisible until a tab
 * switch. Switching tabs fills the back pane with the target tab, runs a slide animation and then
 * swaps the two pane references, so getWidgetsLayout, getScrollView and getGridBackground follow
 * whichever pane is in front. Each widget view gets a generated id that keys viewInfos, which maps
 * views back to widget id and type; views go to WidgetViewPool when a pane is cleared and are
 * reused by type on the next bind. A Tabs widget at cell 0 is lifted out of the grid into
 * tabsView, a direct child above both panes, while the inactive flag marks edit mode and drives
 * colors, enablement, elevation and touch interception.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.ProjectUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.adapter.WidgetAdapterRegistry;
import com.zenbefen.android.widget.dashboard.controls.TabsWidgetBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DashboardLayout extends RelativeLayout {

    /**
     * Tab index the front pane is marked with in loadWidgets before the project's selected tab is
     * applied.
     */
    private static final int page0 = 0;

    final TaskScheduler lock = new TaskScheduler();
    /**
     * Built in init; showTab, findChildAt, handleTouch and the tab listeners consult it to hide,
     * skip or cancel the dragged widget.
     */
    WidgetDragController dragHelper;
    /**
     * Reset whenever a tab is picked or edit mode changes, and released on detach.
     */
    WidgetResizer layoutController;
    /**
     * Pane currently on screen; swapPanes exchanges it with backPane, so neither reference may be
     * cached across a tab switch.
     */
    DashboardContainer frontPane;
    /**
     * Invisible pane that selectTab fills with the next tab before sliding it in; after swapPanes
     * it holds the previous front pane.
     */
    DashboardContainer backPane;
    /**
     * Only one animation runs at a time: setAnimator cancels this one before starting another.
     */
    private DashboardAnimator currentAnimator;
    private DashboardTouchHandler gestureHandler;

    /**
     * Adapters that create, bind, theme and recycle views per WidgetType; filled through
     * setHandlerRegistry and looked up on every bind.
     */
    private final WidgetAdapterRegistry widgetHandlers = new WidgetAdapterRegistry();
    /**
     * Per-type selection callbacks; addWidgetView attaches a WidgetClickListener to new views of a
     * registered type, and setWidgetListener retrofits views already on the front grid.
     */
    private final HashMap<WidgetType, WidgetSelectListener> widgetListeners = new HashMap<>();
    /**
     * Keyed by generated view id, links each grid view to its widget. Entries are added in
     * addWidgetView and dropped in recycleViews, removeWidgetView and resetViews; most lookups
     * read the entry without a null check, so every grid child must have one.
     */
    private final SparseArray<ViewWidgetInfo> viewInfos = new SparseArray<>();

    private Project project;

    /**
     * True from the start of a slide until swapPanes; selectTab ignores requests while it is set.
     */
    private boolean animating = false;
    /**
     * True in edit mode: set from !project.isActive() on load and from setEditMode.
     */
    private boolean inactive = false;
    private boolean dragEnabled = true;

    private float dimAlpha = 1f;
    private WidgetType highlightType = null;
    private boolean visibleOnly = false;

    /**
     * Background colors for view mode and edit mode, taken from the theme in setAppTheme.
     */
    private int activeBackgroundColor;
    private int editBackgroundColor;
    /**
     * Tracks the selected tab and cell occupancy; loadWidgets feeds it the widget list, showTab
     * reads the current tab's grid for the background and createWidget asks it for a free cell.
     */
    WidgetGridOccupancy tabManager;

    /**
     * View of a Tabs widget sitting at cell 0, hosted directly in this layout; null when there are
     * no such tabs.
     */
    View tabsView;
    private TabTouchListener tabTouchListener;
    /**
     * Working list of shown widgets, refilled by loadWidgets; views are created from this list,
     * not from the project.
     */
    private ArrayList<Widget> widgets = new ArrayList<>();
    private DashboardListener dashboardListener;

    /**
     * When set, this layout intercepts every touch once a project is loaded and passes it here
     * instead of to the gesture handler.
     */
    private View.OnTouchListener interceptTouchListener;
    /**
     * Handed to every adapter through setListener so widget views can send actions;
     * setActionSenderProxy updates views already shown.
     */
    private WidgetActionListener actionSender;
    /**
     * Pool of detached views by WidgetType; filled on recycle, read in addWidgetView, emptied by
     * clearLayout and on detach.
     */
    private WidgetViewPool viewRecycler = new WidgetViewPool();
    private String themeName;
    /**
     * Gates both saving scroll offsets into the project and restoring them in onLayout.
     */
    private boolean scrollSync = true;

    /**
     * Saves each tab's scroll offset into the project so onLayout can restore it; negative tab ids
     * are ignored.
     */
    private final DashboardContainer.TabScrollListener scrollListener = new DashboardContainer.TabScrollListener() {
        @Override
        public void onScroll(int tabId, int scrollY) {
            if (scrollSync && project != null && tabId >= 0) {
                project.setScrollY(tabId, scrollY);
            }
        }
    };

    /**
     * Each constructor ends in init, which builds the panes and helpers before the view is used.
     */
    public DashboardLayout(Context context) {
        super(context);
        init(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public DashboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the given size. At 4 bytes per pixel a 400 x
     * 200 capture takes 320,000 bytes, so large captures can throw OutOfMemoryError, which
     * captureWidgetBitmap catches.
     */
    private static Bitmap captureBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns view or null if no view found at specified coordinates.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return view or null
     */
    private View findChildAt(float x, float y) {
        View result = null;
        WidgetsGridLayout gridLayout = getWidgetsLayout();

        int count = gridLayout.getChildCount();
        View ignored = null;
        // While dragging, the dragged widget's own view is skipped so the hit test finds what lies
        // beneath it.
        if (dragHelper.isDragging()) {
            int widgetId = dragHelper.getDraggedWidgetId();
            ignored = findWidgetView(widgetId);
        }
        for (int i = 0; i < count; i++) {
            View view = gridLayout.getChildAt(i);
            if (view == ignored) {
                continue;
            }

            float top = view.getY();
            float left = view.getX();
            // Bounds are exclusive, so a point exactly on an edge matches no view; the first child
            // in child order containing the point wins.
            if (x > left && x < (left + view.getWidth())
                    && y > top && y < (top + view.getHeight())) {
                result = view;
                break;
            }
        }
        return result;
    }

    /**
     * Initializes fields. Called from constructor.
     */
    private void init(Context context) {
        gestureHandler = new DashboardTouchHandler(this);
        tabManager = new WidgetGridOccupancy();

        // Padding given in XML is read before it is cleared here and is reapplied to each pane, so
        // it insets the grid content instead of this layout.
        int padding = getPaddingLeft();
        int paddingTop = getPaddingTop();
        setPadding(0, 0, 0, 0);
        setClipChildren(false);
        setClipToPadding(false);

        frontPane = new DashboardContainer(context);
        frontPane.setPadding(padding, paddingTop, padding, paddingTop);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Front pane becomes child 0 and back pane child 1, both filling the layout; addTabsView
        // later inserts tabsView at index 2 so it draws over them.
        this.addView(frontPane, params);

        backPane = new DashboardContainer(context);
        backPane.setPadding(padding, paddingTop, padding, paddingTop);

        backPane.setVisibility(View.INVISIBLE);
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(backPane, params);

        // Resizer and drag controller receive this layout and are built after both panes exist.
        layoutController = new WidgetResizer(this);
        layoutController.attachFrame();

        // drag controller
        dragHelper = new WidgetDragController(this);
        dragHelper.init();
    }

    /**
     * Rebinds widget data into an existing view. A full invalidate and forced layout happen only
     * when relayout is asked for or the project is not active.
     */
    private void refreshWidgetView(View view, Widget widget, boolean relayout) {
        BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(widget.getType());
        adapter.onAfterBind(view, project, widget);

        if (relayout || !project.isActive()) {
            view.invalidate();
            view.forceLayout();
        }
    }

    /**
     * Looks up the widget behind a front-grid view, toggles its enabled state through the adapter
     * and rebinds with relayout; a view whose widget left the list is left as is.
     */
    private void updateWidgetView(View view, boolean active) {
        ViewWidgetInfo viewInfo = viewInfos.get(view.getId());
        Widget widget = ProjectUtils.findWidgetById(widgets, viewInfo.widgetId);
        if (widget == null) {
            return;
        }

        BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(widget.getType());
        adapter.setWidgetEnabled(view, project, widget, active);
        refreshWidgetView(view, widget, true);
    }

    /**
     * Full reload: every view is recycled first, the widget references are copied into the working
     * list, tabManager is reloaded, then the starting tab is shown on the front pane without
     * animation.
     */
    private void loadWidgets(Project project, List<Widget> widgets) {
        resetViews();

        this.project = project;
        this.widgets.clear();
        if (widgets != null) {
            this.widgets.addAll(widgets);
        }
        tabManager.loadProject(project, this.widgets);

        // -1 matches no tab, so the first selectTab after a load always rebuilds the back pane.
        backPane.selectedTab = -1;
        frontPane.selectedTab = page0;

        if (project != null) {
            this.inactive = !project.isActive();

            // Starts on the Tabs widget's stored selection, or tab 0 when there is no Tabs widget.
            int tabIndex = 0;
            Tabs widget = (Tabs) ProjectUtils.findWidgetByTypeAny(this.widgets, WidgetType.TABS);
            if (widget != null) {
                tabIndex = widget.getSelectedIndex();
            }

            if (visibleOnly) {
                int s = getMeasuredHeight();
                if (s > 0) {
                    setCurrentTab(tabIndex, true);
                } else {
                    tabManager.selectTab(tabIndex);
                }
            } else {
                setCurrentTab(tabIndex, true);
            }
        } else {
            // With no project nothing is shown, and the grid background is handed null fields.
            GridDrawable gridDrawable = getGridBackground();
            gridDrawable.setFields(null);
        }
    }

    /**
     * Creates a fresh tabs view, not a pooled one, and places it over the panes. Tapping the
     * already selected tab reports a TABS selection, tapping another tab switches; either way a
     * pending resize is reset and any drag cancelled.
     */
    private void addTabsView(Tabs widget) {
        Context context = getContext();
        BaseWidgetAdapter adapter = widgetHandlers.getAdapter(widget);
        View view = adapter.createView(context, project, widget);
        adapter.setListener(view, actionSender);
        ((TabsWidgetBinder) adapter).setTabChangeListener(view, new TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                if (tabManager.getTabIndex() == index) {
                    WidgetSelectListener listener = widgetListeners.get(WidgetType.TABS);
                    if (project != null && listener != null) {
                        Widget widget = ProjectUtils.findWidgetByTypeAny(widgets, WidgetType.TABS);
                        if (widget != null) {
                            listener.onWidgetSelected(widget);
                        }
                    }
                } else {
                    selectTab(index);
                }
                layoutController.reset();
                dragHelper.cancelDrag();
            }
        });

        // One TabTouchListener is created lazily and shared by every tabs view built later.
        if (tabTouchListener == null) {
            tabTouchListener = new TabTouchListener(getContext());
        }
        view.setOnTouchListener(tabTouchListener);

        tabsView = view;

        WidgetsGridLayout gridLayout = getWidgetsLayout();
        // The 4dp inset is the elevation in view mode (0 in edit mode) and is subtracted from the
        // height: with top padding 16, cell height 100 and 4dp = 12px, the view is 104px tall.
        int inset = (int) UiUtil.dpToPx(4.0F, getContext());
        if (Build.VERSION.SDK_INT >= 21) {
            tabsView.setElevation(inactive ? 0 : inset);
        }
        int cellHeight = gridLayout.getCellHeight();
        int paddingTop = gridLayout.getPaddingTop();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, paddingTop + cellHeight - inset);
        this.addView(tabsView, 2, layoutParams);

        // Row 0 of both grid backgrounds is hidden because tabsView covers it; removeTabsView
        // shows it again.
        backPane.gridBackground.hideRow(0);
        frontPane.gridBackground.hideRow(0);
    }

    /**
     * Recycles the first view in the pane bound to the widget, undoing what addWidgetView attached
     * (action listener, tab listener, click listener) and dropping its viewInfos entry before
     * pooling it.
     */
    private void removeWidgetView(DashboardContainer pane, Widget widget) {
        int widgetId = widget.getId();

        WidgetsGridLayout gridLayout = pane.widgetsLayout;
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridLayout.getChildAt(i);
            ViewWidgetInfo info = viewInfos.get(view.getId());
            if (widgetId != info.widgetId) {
                continue;
            }

            gridLayout.removeView(view);

            WidgetType widgetType = widget.getType();
            BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(widgetType);
            adapter.setListener(view, null);
            adapter.onRecycle(view);
            if (widgetType == WidgetType.TABS) {
                ((TabsWidgetBinder) adapter).setTabChangeListener(view, null);
            }
            if (widgetListeners.containsKey(widgetType)) {
                WidgetSelectListener listener = widgetListeners.get(widgetType);
                if (listener != null) {
                    adapter.setClickListener(view, widget, null);
                }
            }
            view.setOnClickListener(null);

            viewInfos.remove(view.getId());
            viewRecycler.recycle(widgetType, view);
            break;
        }
    }

    /**
     * Resolves the style's cell drawable names to resource ids in this app's package;
     * getIdentifier returns 0 for a name it cannot find.
     */
    private void applyStyle(DashboardContainer pane, ProjectStyle style) {
        Resources res = getResources();
        String cellResId = style.getCellResId();
        int cellDrawable = res.getIdentifier(cellResId,
                "drawable", getContext().getPackageName());

        cellResId = style.getHighlightCellResId();
        int highlightCellDrawable = res.getIdentifier(cellResId,
                "drawable", getContext().getPackageName());

        GridDrawable gridDrawable = pane.gridBackground;
        gridDrawable.setCells(res, cellDrawable, highlightCellDrawable);
        // Edit mode shows the grid fully opaque over the edit color; view mode makes it
        // transparent over the active color. This layout's own background follows the same color.
        if (inactive) {
            gridDrawable.setColor(editBackgroundColor);
            this.setBackgroundColor(editBackgroundColor);
            gridDrawable.setAlpha(255);
        } else {
            gridDrawable.setColor(activeBackgroundColor);
            this.setBackgroundColor(activeBackgroundColor);
            gridDrawable.setAlpha(0);
        }

        Context context = getContext();
        WidgetsGridLayout gridLayout = pane.widgetsLayout;
        // Each view in the pane gets the widget theme; views whose widget or adapter is missing
        // are skipped.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            ViewWidgetInfo viewInfo = viewInfos.get(child.getId());
            BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(viewInfo.type);
            Widget widget = getWidget(viewInfo.widgetId);

            if (adapter != null && widget != null) {
                adapter.applyWidgetTheme(context, child, widget, project);
            }
        }
    }

    private void clearViews(WidgetsGridLayout gridLayout) {
        recycleViews(gridLayout);

        if (hasTabsView()) {
            removeTabsView();
        }
    }

    /**
     * Returns the view made for the widget, or null when no project is loaded or the widget was
     * outside the grid.
     */
    private View createWidgetView(DashboardContainer pane, Widget widget) {
        View view = null;

        if (project == null) {
            return null;
        }

        // Cells are numbered row by row over 8 columns: x 3, y 2 gives cell 19.
        int cellId = widget.getY() * 8 + widget.getX();
        // A Tabs widget at cell 0 goes into tabsView instead of the grid; later calls return that
        // same view.
        if (widget.getType() == WidgetType.TABS && cellId == 0) {
            if (tabsView == null) {
                Tabs tabs = (Tabs) widget;
                addTabsView(tabs);
                widgetHandlers.getAdapterByType(WidgetType.TABS).onAfterBind(tabsView, project, tabs);
            }
            view = tabsView;
        } else if (cellId < 0 || cellId >= 720) {
            int widgetId = widget.getId();
            Widget foundWidget = project.getWidget(widgetId);
            if (foundWidget != null) {
                project.removeWidget(foundWidget);
                this.widgets.remove(foundWidget);
            }
        } else {
            WidgetsGridLayout gridLayout = pane.widgetsLayout;
            view = addWidgetView(gridLayout, widget, cellId);
            // Grows the grid when the widget reaches the last row: y 8 with height 2 on 9 rows
            // gives 10 >= 9, so the pane gets 10 rows.
            if (widget.getY() + widget.getHeight() >= gridLayout.getRowsCount()) {
                setPaneRows(pane, widget.getY() + widget.getHeight(), false);
            }

            requestLayout();
        }

        return view;
    }

    /**
     * Rebuilds one pane for a tab: recycles its grid views, binds the tabs view, sets the
     * background's occupied cells, creates views for the tab's widgets, then sets rows and scroll.
     */
    private void showTab(DashboardContainer pane, int tabIndex, boolean recycle) {
        // With a tabs view present only grid children are recycled, so the tabs view survives the
        // tab change.
        if (hasTabsView()) {
            recycleViews(pane.widgetsLayout);
        } else {
            this.clearViews(pane.widgetsLayout);
        }

        pane.selectedTab = tabIndex;

        int scrollY = project.getScrollY(tabIndex);

        Tabs tabsWidget = getTabs();
        if (tabsWidget != null) {
            // A Tabs widget in row 0 gets its separate view here if it does not have one yet.
            if (tabsWidget.getY() == 0 && tabsView == null) {
                addTabsView(tabsWidget);
            }

            if (hasTabsView()) {
                widgetHandlers.getAdapterByType(WidgetType.TABS).onAfterBind(tabsView, project, tabsWidget);
            }
        }

        GridDrawable gridDrawable = this.getGridBackground();
        gridDrawable.setFields(tabManager.getCurrentTabGrid());

        for (Widget widget : widgets) {
            if (visibleOnly) {
                int bottom = scrollY + getMeasuredHeight();

                WidgetsGridLayout gridLayout = getWidgetsLayout();
                int widgetTop = gridLayout.getCellY(widget.getY());
                int widgetBottom = gridLayout.getCellY(widget.getY() + widget.getHeight());

                //not visible
                if (widgetTop > bottom || widgetBottom < scrollY) {
                    continue;
                }
            }

            View view = null;
            // Widgets with tab id -1 are built on every tab, but only when no separate tabs view
            // exists; all others only on their own tab.
            if (widget.getTabId() == -1) {
                if (hasTabsView()) {
                    continue;
                }
                view = createWidgetView(pane, widget);
            } else {
                if (widget.getTabId() == tabIndex) {
                    view = createWidgetView(pane, widget);
                }
            }
            if (view != null) {
                int id = widget.getId();
                // The dragged widget's view stays invisible while the drag is running.
                int dragWidgetId = dragHelper.getDraggedWidgetId();
                if (id == dragWidgetId) {
                    view.setVisibility(View.INVISIBLE);
                }
                WidgetType type = widget.getType();
                if (highlightType != null && type != highlightType
                        && type != WidgetType.TABS) {
                    view.setAlpha(dimAlpha);
                }
            }
        }

        // During a drag all 90 rows are laid out so the widget can be dropped anywhere; otherwise
        // the rows fit the lowest widget of the tab.
        int row = dragHelper.isDragging() ? 90 : getRowsForTab(tabIndex);
        setPaneRows(pane, row, recycle);

        // A zero offset is not applied here; onLayout also restores offsets saved in the project.
        if (scrollY > 0) {
            pane.scrollView.setScrollY(scrollY);
        }
    }

    /**
     * Pools every child of the grid and drops its viewInfos entry. The type saved in
     * ViewWidgetInfo is used when the widget is no longer in the list. removeAllViewsInLayout does
     * not request a layout itself, so selectTab and setCurrentTab request one afterwards when they
     * need it.
     */
    private void recycleViews(WidgetsGridLayout gridLayout) {
        int childCount = gridLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = gridLayout.getChildAt(index);
            int viewId = view.getId();
            ViewWidgetInfo viewInfo = viewInfos.get(viewId);
            viewInfos.remove(viewId);

            Widget widget = getWidget(viewInfo.widgetId);
            WidgetType widgetType = widget == null ? viewInfo.type : widget.getType();
            BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(widgetType);
            adapter.setListener(view, null);
            adapter.onRecycle(view);
            if (widgetType == WidgetType.TABS) {
                ((TabsWidgetBinder) adapter).setTabChangeListener(view, null);
            }
            view.setOnClickListener(null);
            viewRecycler.recycle(widgetType, view);
        }

        gridLayout.removeAllViewsInLayout();
    }

    /**
     * Rebinds the widget's view in the given pane without relayout; widgets of another tab are
     * skipped because the pane holds no view for them.
     */
    private void updateWidgetAt(DashboardContainer pane, int widgetId) {
        if (project == null) {
            return;
        }

        Widget widget = getWidget(widgetId);
        if (widget == null || (widget.getTabId() != pane.selectedTab && widget.getTabId() != -1)) {
            return;
        }

        WidgetsGridLayout gridLayout = pane.widgetsLayout;
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = gridLayout.getChildAt(i);
            ViewWidgetInfo viewInfo = viewInfos.get(child.getId());
            if (widget.getId() == viewInfo.widgetId) {
                refreshWidgetView(child, widget, false);
                break;
            }
        }
    }

    /**
     * Animated switch: prepares the back pane for the tab, keeps tabsView on top, then slides;
     * swapPanes runs when the slide ends or is cancelled.
     */
    private void selectTab(int tabIndex) {
        if (animating) {
            return;
        }

        Tabs tabsWidget = getTabs();
        if (tabsWidget != null) {
            tabsWidget.setValue(String.valueOf(tabIndex));
        }

        // Stored per project id in AppCache, as setCurrentTab also does.
        AppCache.getInstance().putTabIndex(project.getId(), tabIndex);
        // If the back pane still holds this tab from an earlier switch, its views are only
        // rebound, not rebuilt.
        if (backPane.selectedTab != tabIndex) {
            this.showTab(backPane, tabIndex, false);
            backPane.widgetsLayout.requestLayout();
            backPane.widgetsLayout.invalidate();
            this.clearFocus();
        } else {
            if (tabsWidget != null) {
                updateWidgetAt(backPane, tabsWidget.getId());
            }

            for (Widget widget : widgets) {
                int tabId = widget.getTabId();
                if (tabId == tabIndex) {
                    View view = this.findViewInPane(backPane, widget.getId());
                    if (view != null) {
                        BaseWidgetAdapter adapter = widgetHandlers.getAdapter(widget);
                        adapter.onAfterBind(view, project, widget);
                        int id = widget.getId();
                        int dragWidgetId = dragHelper.getDraggedWidgetId();
                        if (id == dragWidgetId) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        WidgetType type = widget.getType();
                        if (highlightType != null && type != highlightType
                                && type != WidgetType.TABS) {
                            view.setAlpha(dimAlpha);
                        }
                    }
                }
            }
        }

        // bringToFront moves tabsView to the end of the child list so it stays above the pane
        // sliding in.
        if (tabsView != null) {
            tabsView.bringToFront();
        }

        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                swapPanes();
            }
        };

        // Set before starting so further switches are ignored until swapPanes clears it.
        animating = true;
        DashboardAnimator animator = DashboardAnimator.slideAnimation(this, listener);
        setAnimator(animator);
    }

    /**
     * Empties both panes and removes the tabs view; viewInfos is cleared last so no mapping
     * survives a reload.
     */
    private void resetViews() {
        recycleViews(frontPane.widgetsLayout);
        recycleViews(backPane.widgetsLayout);

        if (hasTabsView()) {
            removeTabsView();
        }

        viewInfos.clear();
    }

    /**
     * Completes a slide: the shown pane becomes front and intercepts touches only in view mode,
     * tabManager records its tab, and the old front is hidden and stops intercepting.
     */
    private void swapPanes() {
        animating = false;
        // SWAPPING FRONT TO BACK
        DashboardContainer temp = frontPane;
        frontPane = backPane;
        backPane = temp;

        frontPane.scrollView.setInterceptTouches(!inactive);

        tabManager.selectTab(frontPane.selectedTab);

        backPane.setVisibility(View.INVISIBLE);
        backPane.scrollView.setInterceptTouches(false);

        if (dashboardListener != null) {
            dashboardListener.onTabSelected(tabManager.getTabIndex());
        }
    }

    /**
     * Detaches listeners and pools the tabs view; row 0 of both grids is shown again even when
     * there was no tabs view.
     */
    private void removeTabsView() {
        if (tabsView != null) {
            BaseWidgetAdapter adapter = widgetHandlers.getAdapterByType(WidgetType.TABS);
            adapter.setListener(tabsView, null);
            adapter.onRecycle(tabsView);
            ((TabsWidgetBinder) adapter).setTabChangeListener(tabsView, null);
            tabsView.setOnClickListener(null);
            tabsView.setOnTouchListener(null);

            removeViewInLayout(tabsView);
            viewRecycler.recycle(WidgetType.TABS, tabsView);

            tabsView = null;
        }

        backPane.gridBackground.showRow(0);
        frontPane.gridBackground.showRow(0);
    }

    /**
     * Bitmap size is the widget's span times the front grid's cell size, e.g. width 2, height 1
     * with 150 x 100 cells gives 300 x 100. Returns null when memory runs out.
     */
    Bitmap captureWidgetBitmap(View view, Widget widget) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();

        int width = widget.getWidth() * gridLayout.getCellWidth();
        int height = widget.getHeight() * gridLayout.getCellHeight();

        BaseWidgetAdapter adapter = findHandler(widget.getType());
        adapter.onAfterBind(view, project, widget);

        view.invalidate();

        Bitmap bitmap = null;
        try {
            bitmap = captureBitmap(view, width, height);
        } catch (OutOfMemoryError e) {
            AppLog.logError("DashboardLayout", "getViewBitmap", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Adds the front scroll offset to the touch y so it can be compared with child positions in
     * the grid.
     */
    View findViewAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        y += getScrollView().getScrollY();
        return findChildAt(x, y);
    }

    public View getWidgetView(Widget widget) {
        return findWidgetView(widget.getId());
    }

    /**
     * Places the widget's view at the cell on the front grid.
     */
    View addWidgetAt(Widget widget, int cellIndex) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();
        return addWidgetView(gridLayout, widget, cellIndex);
    }

    /**
     * Returns the pane's view bound to the widget id, or null; every child must have a viewInfos
     * entry.
     */
    View findViewInPane(DashboardContainer pane, int widgetId) {
        WidgetsGridLayout gridLayout = pane.widgetsLayout;
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = gridLayout.getChildAt(i);
            if (widgetId == viewInfos.get(child.getId()).widgetId) {
                return child;
            }
        }

        return null;
    }

    /**
     * Binds a widget into a grid cell: the index splits into row and column (19 gives row 2,
     * column 3) and the spans come from the widget's width and height.
     */
    View addWidgetView(WidgetsGridLayout gridLayout, Widget widget, int cellIndex) {
        int spanX = widget.getWidth();
        int spanY = widget.getHeight();
        int row = cellIndex / 8;
        int column = cellIndex % 8;

        WidgetType type = widget.getType();
        BaseWidgetAdapter widgetAdapter = widgetHandlers.getAdapterByType(type);
        // A pooled view of the same type is offered to bindView for reuse.
        View view = widgetAdapter.bindView(getContext(), project, widget, viewRecycler.acquire(type));
        widgetAdapter.setListener(view, actionSender);
        if (type == WidgetType.TABS) {
            ((TabsWidgetBinder) widgetAdapter).setTabChangeListener(view, new TabSelectListener() {
                @Override
                public void onTabSelected(int index) {
                    if (tabManager.getTabIndex() == index) {
                        WidgetSelectListener listener = widgetListeners.get(WidgetType.TABS);
                        if (project == null || listener == null) {
                            return;
                        }

                        Widget widget = ProjectUtils.findWidgetByTypeAny(widgets, WidgetType.TABS);
                        if (widget != null) {
                            listener.onWidgetSelected(widget);
                        }
                    } else {
                        selectTab(index);
                    }
                }
            });
        }
        // Views are enabled only in view mode.
        widgetAdapter.setWidgetEnabled(view, project, widget, !inactive);

        // A new id on every bind, so a pooled view never keeps an old viewInfos key.
        int viewId = UiUtil.generateViewId();
        view.setId(viewId);
        this.viewInfos.put(viewId, new ViewWidgetInfo(widget));

        if (widgetListeners.containsKey(type)) {
            WidgetSelectListener listener = widgetListeners.get(type);
            if (listener != null) {
                widgetAdapter.setClickListener(view, widget, new WidgetClickListener(listener));
            }
        }

        WidgetsGridLayout.GridLayoutParams layoutParams =
                (WidgetsGridLayout.GridLayoutParams) gridLayout.generateDefaultLayoutParams();
        layoutParams.setRow(row);
        layoutParams.setRowSpan(spanY);
        layoutParams.setColumn(column);
        layoutParams.setColumnSpan(spanX);

        gridLayout.addView(view, layoutParams);

        return view;
    }

    BaseWidgetAdapter getHandler(WidgetType type) {
        return widgetHandlers.getAdapterByType(type);
    }

    /**
     * Clears the pool of recycled views.
     */
    public void clearLayout() {
        viewRecycler.clear();
    }

    /**
     * A 9-row grid, the minimum getRowsForTab returns, is not flung; flings toward an edge already
     * reached are dropped.
     */
    public void flingScroll(int velocityY) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int rowsCount = gridLayout.getRowsCount();
        if (rowsCount == 9) {
            return;
        }

        KeyboardAwareScrollView scrollView = getScrollView();
        int height = gridLayout.getMeasuredHeight(); //height of full layout
        // already at the bottom
        if (velocityY > 0 && (scrollView.getScrollY() == (height - scrollView.getMeasuredHeight()))) {
            return;
        }
        // already at the top
        if (velocityY < 0 && (scrollView.getScrollY() == 0)) {
            return;
        }

        scrollView.fling(velocityY);
    }

    /**
     * Unanimated switch on the front pane. With recycle true, as in loadWidgets, no layout is
     * requested and the dashboard listener is not told.
     */
    public void setCurrentTab(int tabIndex, boolean recycle) {
        if (project == null) {
            return;
        }

        tabManager.selectTab(tabIndex);
        Tabs widget = getTabs();
        if (widget != null) {
            widget.setValue(String.valueOf(tabIndex));
        }

        showTab(frontPane, tabIndex, recycle);

        frontPane.scrollView.setInterceptTouches(!inactive);
        WidgetsGridLayout gridLayout = frontPane.widgetsLayout;
        if (!recycle) {
            gridLayout.requestLayout();
        }
        gridLayout.invalidate();

        AppCache.getInstance().putTabIndex(project.getId(), tabIndex);
        if (!recycle && dashboardListener != null) {
            dashboardListener.onTabSelected(tabIndex);
        }
    }

    /**
     * Handles a tap on a TabLayout inside the grid, so only when no separate tabs view exists.
     * Each tab's bounds are shifted by the strip's scroll: with scrollX 120, a tab spanning 300 to
     * 450 is hit for x 180 to 330. A tap outside every tab keeps the current index and only clicks
     * the layout.
     */
    void handleTabsTouch(MotionEvent event, View view) {
        if (!(view instanceof TabLayout)) {
            return;
        }
        Tabs tabs = (Tabs) ProjectUtils.findWidgetByTypeAny(widgets, WidgetType.TABS);
        if (tabs == null || hasTabsView()) {
            return;
        }

        TabLayout tabLayout = (TabLayout) view;
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        int tabIndex = tabManager.getTabIndex();
        int scrollX = tabLayout.getScrollX();
        for (int i = 0; i < tabCount; i++) {
            View tabStripChild = tabStrip.getChildAt(i);
            int x = (int) event.getX();
            int tabStripChildStart = tabStripChild.getLeft() - scrollX;
            int tabStripChildEnd = tabStripChild.getRight() - scrollX;
            if (x >= tabStripChildStart && x <= tabStripChildEnd) {
                tabIndex = i;
                break;
            }
        }
        if (tabIndex == tabManager.getTabIndex()) {
            tabLayout.performClick();
        } else {
            selectTab(tabIndex);
        }
    }

    /**
     * Shows one tile template's widgets under the given project; a missing project or template
     * clears the dashboard instead.
     */
    public void loadTemplate(Project project, DeviceTiles deviceTiles, int templateId) {
        if (project == null) {
            setProject(null);
            return;
        }
        TileTemplate template = deviceTiles.getTemplateById(templateId);
        if (template == null) {
            setProject(null);
            return;
        }

        loadWidgets(project, template.getWidgets());
    }

    /**
     * Only front-grid views get the listener now; back-pane views pick it up when rebuilt through
     * addWidgetView.
     */
    public void setWidgetListener(WidgetType type, WidgetSelectListener listener) {
        widgetListeners.put(type, listener);

        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridLayout.getChildAt(i);
            ViewWidgetInfo viewInfo = viewInfos.get(view.getId());
            Widget widget = getWidget(viewInfo.widgetId);
            if (widget != null && widget.getType() == type) {
                BaseWidgetAdapter widgetAdapter = widgetHandlers.getAdapterByType(type);
                widgetAdapter.setClickListener(view, widget, new WidgetClickListener(listener));
            }
        }
    }

    /**
     * A null registry leaves the current adapters in place.
     */
    public void setHandlerRegistry(WidgetAdapterRegistry registry) {
        if (registry != null) {
            widgetHandlers.copyFrom(registry);
        }
    }

    /**
     * For a tab slide, cancelling the old animation still reaches swapPanes through its
     * onAnimationCancel.
     */
    void setAnimator(DashboardAnimator animator) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        currentAnimator = animator;
        currentAnimator.start();
    }

    /**
     * Only the upper edge in edit mode reports onEmptyTouch.
     */
    void notifyEdgeReached(boolean upper) {
        if (inactive && upper && dashboardListener != null) {
            dashboardListener.onEmptyTouch();
        }

    }

    /**
     * Prepares layout for editing or returns it to view mode.
     */
    public void setEditMode(boolean editMode, boolean animated) {
        // The scroll view intercepts touches only in view mode.
        this.getScrollView().setInterceptTouches(!editMode);

        GridDrawable frontPaneGrid = frontPane.gridBackground;
        GridDrawable backPaneGrid = backPane.gridBackground;
        backPaneGrid.setColor(editMode ? editBackgroundColor : activeBackgroundColor);
        backPaneGrid.setAlpha(editMode ? 255 : 0);


        // Without a project there are no views to update, only the flag and the front grid colors.
        if (project == null) {
            inactive = editMode;
            frontPaneGrid.setColor(editMode ? editBackgroundColor : activeBackgroundColor);
            frontPaneGrid.setAlpha(editMode ? 255 : 0);
        } else {
            final Context context = getContext();
            // Widget enablement and tabs elevation change only when the mode really changes.
            if (inactive != editMode) {
                inactive = editMode;
                setWidgetViewsEnabled(!editMode);

                // Besides elevation, the tabs view gets an outline rectangle that starts at its
                // vertical midpoint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasTabsView()) {
                    float elevation = UiUtil.dpToPx(4.0F, context);
                    tabsView.setElevation(editMode ? 0 : elevation);
                    tabsView.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRect(view.getLeft(), view.getTop() + view.getHeight() / 2, view.getRight(), view.getBottom());
                        }
                    });
                }
            }

            if (animated) {
                setAnimator(DashboardAnimator.editModeAnimation(this, editMode));
            } else {
                // Ensuring that all widgets have proper colors.
                WidgetsGridLayout widgetsLayout = getWidgetsLayout();
                int childCount = widgetsLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = widgetsLayout.getChildAt(i);
                    ViewWidgetInfo viewInfo = viewInfos.get(child.getId());

                    Widget widget = getWidget(viewInfo.widgetId);
                    if (widget != null) {
                        widgetHandlers.getAdapterByType(widget.getType()).applyProjectTheme(context, child, project);
                    }
                }

                Tabs tabsWidget = getTabs();
                if (tabsWidget != null) {
                    if (hasTabsView()) {
                        getHandler(WidgetType.TABS).applyProjectTheme(context, tabsView, project);
                    }
                }

                frontPaneGrid.setColor(editMode ? editBackgroundColor : activeBackgroundColor);
                frontPaneGrid.setAlpha(editMode ? 255 : 0);
            }

            layoutController.reset();
        }
    }

    public Widget getWidget(int id) {
        if (project == null) {
            return null;
        }

        return ProjectUtils.findWidgetById(widgets, id);
    }

    /**
     * Adds a copy of a template widget to the current tab, with its id from the project and its
     * cell from tabManager. Returns null when the type reports isSingleSupported or no free cell
     * exists. Cell index 19 puts it at x 3, y 2, and the listener hears of it before its view is
     * added.
     */
    Widget createWidget(Widget newWidget) {
        WidgetType type = newWidget.getType();
        if (type.isSingleSupported()) {
            return null;
        }

        Widget widget = HelperRegistry.getInstance().getHelper(type).copyWidget(newWidget);
        int widgetId = project.getNextWidgetId(type);
        widget.setId(widgetId);
        int tabId = getTabId();
        widget.setTabId(tabId);
        int index = tabManager.addWidget(widget);
        if (index < 0) {
            //not enough space
            return null;
        }

        widget.setY(index / 8);
        widget.setX(index % 8);

        if (dashboardListener != null) {
            dashboardListener.onWidgetAdded(widget);
        }
        widgets.add(widget);
        View view = addWidgetView(getWidgetsLayout(), widget, index);
        view.setVisibility(View.VISIBLE);

        return widget;
    }

    public BaseWidgetAdapter findHandler(WidgetType id) {
        return widgetHandlers.getAdapterByType(id);
    }

    void updateRows(int rows, boolean smooth) {
        setPaneRows(frontPane, rows, smooth);
    }

    /**
     * Row count drives both the grid and its background; recycle true leaves the layout request to
     * the caller.
     */
    private void setPaneRows(DashboardContainer pane, int rows, boolean recycle) {
        pane.widgetsLayout.setRowsCount(rows);
        pane.gridBackground.setDrawRows(rows);
        if (!recycle) {
            pane.widgetsLayout.requestLayout();
        }
    }

    /**
     * A tap cancels any drag first. Empty space in edit mode reports onEmptyTouch, a Tabs view
     * goes to handleTabsTouch, and any other widget is reported through onWidgetSelected.
     */
    void handleTouch(MotionEvent event) {
        if (dragHelper.isDragging()) {
            dragHelper.cancelDrag();
        }

        View view = findViewAt(event);
        if (view == null) {
            if (inactive && dashboardListener != null) {
                dashboardListener.onEmptyTouch();
            }
            return;
        }

        Widget widget = getWidgetById(view.getId());
        if (widget == null) {
            return;
        }

        if (widget.getType() == WidgetType.TABS) {
            handleTabsTouch(event, view);
        } else if (dashboardListener != null) {
            dashboardListener.onWidgetSelected(widget);
        }
    }

    /**
     * Moves an existing front-grid view to the widget's current cell and span and rebinds it; the
     * view must already carry GridLayoutParams.
     */
    void bindWidgetView(View view, Widget widget) {
        WidgetType type = widget.getType();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        WidgetsGridLayout.GridLayoutParams gridParams = (WidgetsGridLayout.GridLayoutParams) params;
        gridParams.setRow(widget.getY());
        gridParams.setRowSpan(widget.getHeight());
        gridParams.setColumn(widget.getX());
        gridParams.setColumnSpan(widget.getWidth());

        WidgetsGridLayout gridLayout = getWidgetsLayout();
        gridLayout.updateViewLayout(view, gridParams);

        BaseWidgetAdapter handler = widgetHandlers.getAdapterByType(type);
        handler.onAfterBind(view, project, widget);
    }

    /**
     * Applied to both panes so neither scroll view steals a gesture owned by a child.
     */
    void setDisallowIntercept(boolean disallowIntercept) {
        frontPane.scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
        backPane.scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Both panes are updated so the hidden back pane is current when it slides in.
     */
    public void refreshPanes(int widgetId) {
        updateWidgetAt(frontPane, widgetId);
        updateWidgetAt(backPane, widgetId);
    }

    /**
     * For each widget of the type, scans the front grid for its view and rebinds it with relayout.
     */
    public void refreshWidgetsOfType(WidgetType widgetType) {
        if (project == null) {
            return;
        }

        WidgetsGridLayout gridLayout = getWidgetsLayout();
        for (Widget widget : widgets) {
            if (widget.getType() == widgetType) {
                int childCount = gridLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = gridLayout.getChildAt(i);
                    ViewWidgetInfo viewInfo = viewInfos.get(child.getId());
                    if (viewInfo.widgetId == widget.getId()) {
                        refreshWidgetView(child, widget, true);
                        break;
                    }
                }

            }
        }

    }

    /**
     * Reports the widget through the listener's onWidgetLongPressed callback.
     */
    void notifyWidgetClicked(Widget clickedWidget) {
        if (this.getDashboardListener() != null) {
            this.getDashboardListener().onWidgetLongPressed(clickedWidget);
        }
    }

    boolean hasTabsView() {
        return tabsView != null;
    }

    /**
     * Searches the front grid only; returns null when the widget has no view there.
     */
    View findWidgetView(int widgetId) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridLayout.getChildAt(i);
            ViewWidgetInfo viewInfo = viewInfos.get(view.getId());
            if (widgetId == viewInfo.widgetId) {
                return view;
            }
        }

        return null;
    }

    /**
     * Rebinds every front-grid view with relayout; views whose widget is gone are skipped.
     */
    public void refreshAllWidgets() {
        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = gridLayout.getChildAt(i);
            ViewWidgetInfo viewInfo = viewInfos.get(child.getId());
            Widget widget = getWidget(viewInfo.widgetId);
            if (widget != null) {
                refreshWidgetView(child, widget, true);
            }
        }
    }

    /**
     * Reports the widget through the listener's onWidgetDuplicated callback.
     */
    void notifyWidgetChanged(Widget changingWidget) {
        if (dashboardListener != null) {
            dashboardListener.onWidgetDuplicated(changingWidget);
        }
    }

    /**
     * Takes a view id, not a widget id; returns null for views with no viewInfos entry, such as
     * tabsView.
     */
    Widget getWidgetById(int viewId) {
        ViewWidgetInfo viewInfo = viewInfos.get(viewId);
        return viewInfo == null ? null : getWidget(viewInfo.widgetId);
    }

    protected void hideKeyboard() {
        InputMethodManager inputMan = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is currently accepting text.
        if (inputMan != null && inputMan.isAcceptingText()) {
            inputMan.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Rows needed for the tab's widgets and those with tab id -1: the lowest bottom edge, at least
     * 9 and at most 90. A widget at y 10 with height 3 gives 13 rows.
     */
    int getRowsForTab(int tabIndex) {
        int rowCount = 9;
        for (Widget widget : getWidgets()) {
            if (widget.getTabId() == tabIndex || widget.getTabId() == -1) {
                int bottom = widget.getY();
                bottom = bottom + widget.getHeight();
                rowCount = Math.max(bottom, rowCount);
            }
        }

        return Math.min(rowCount, 90);
    }

    boolean hasTabs() {
        return project != null && ProjectUtils.hasWidgetOfType(widgets, WidgetType.TABS);
    }

    /**
     * Moves a Tabs widget in row 0 out of the grid into tabsView, removing its grid view from both
     * panes.
     */
    void ensureTabsView() {
        Tabs tabs = getTabs();
        if (tabs == null || tabs.getY() != 0) {
            return;
        }

        if (tabsView == null) {
            addTabsView(tabs);
            removeWidgetView(frontPane, tabs);
            removeWidgetView(backPane, tabs);
        }
    }

    int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    AppTheme getAppTheme() {
        return ThemeManager.getInstance().getTheme(themeName);
    }

    /**
     * Row count for the tab tabManager has selected.
     */
    int getBestRowsCount() {
        int tabId = tabManager.getTabIndex();
        return getRowsForTab(tabId);
    }

    DashboardListener getDashboardListener() {
        return dashboardListener;
    }

    int getEditBackgroundColor() {
        return editBackgroundColor;
    }

    public GridDrawable getGridBackground() {
        return frontPane.gridBackground;
    }

    public Project getProject() {
        return project;
    }

    KeyboardAwareScrollView getScrollView() {
        return frontPane.scrollView;
    }

    public int getTabId() {
        return tabManager.getTabIndex();
    }

    Tabs getTabs() {
        if (project == null) {
            return null;
        }

        return (Tabs) ProjectUtils.findWidgetByTypeAny(widgets, WidgetType.TABS);
    }

    public int getTabsCount() {
        return tabManager.getTabCount();
    }

    List<Widget> getWidgets() {
        return widgets;
    }

    public WidgetsGridLayout getWidgetsLayout() {
        return frontPane.widgetsLayout;
    }

    /**
     * Height for the best row count: cells plus top and bottom padding plus the vertical offset on
     * both sides, e.g. 100 x 12 + 16 + 16 + 2 x 8 = 1248.
     */
    int getWidgetsLayoutHeight() {
        WidgetsGridLayout layout = getWidgetsLayout();

        int height = layout.getCellHeight() * getBestRowsCount();
        height += layout.getPaddingTop() + layout.getPaddingBottom();

        height += layout.getVerticalOffset() * 2;
        return height;
    }

    /**
     * Scroll listeners are attached only while in a window; onDetachedFromWindow removes them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        frontPane.setOnTabScrollChangedListener(scrollListener);
        backPane.setOnTabScrollChangedListener(scrollListener);
    }

    /**
     * Tears everything down: views pooled and the pool emptied, helpers released, animation
     * cancelled, project dropped; after reattaching, setProject must run again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        frontPane.setOnTabScrollChangedListener(null);
        backPane.setOnTabScrollChangedListener(null);

        resetViews();
        viewRecycler.clear();

        dragHelper.release();

        layoutController.release();

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        this.widgets.clear();
        this.project = null;
    }

    /**
     * Order matters: with no project nothing is intercepted; an open keyboard or an intercept
     * listener always intercepts; in view mode or when disabled children get the touch; in edit
     * mode all touches are taken except those in the vertical band of tabsView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (project == null) {
            return false;
        }

        if (this.getScrollView().isKeyboardOpen()) {
            return true;
        }

        if (interceptTouchListener != null) {
            return true;
        }

        if (!inactive || !isEnabled()) {
            return false;
        }

        return tabsView == null || !(ev.getY() >= tabsView.getTop()) || !(ev.getY() < tabsView.getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Keeps tabsView at cell height plus top padding minus 4dp, matching addTabsView.
        if (tabsView != null) {
            WidgetsGridLayout widgetsLayout = getWidgetsLayout();
            int cellHeight = widgetsLayout.getCellHeight();
            int padding = widgetsLayout.getPaddingTop();
            int shadowDp = (int) UiUtil.dpToPx(4.0F, getContext());
            int correctHeight = cellHeight + padding - shadowDp;
            ViewGroup.LayoutParams layoutParams = tabsView.getLayoutParams();
            // Asks for a new layout only when the height differs, so layout passes do not repeat.
            if (layoutParams.height != correctHeight) {
                layoutParams.height = correctHeight;
                tabsView.requestLayout();
            }
        }

        // Each pane is scrolled to the offset saved for its own tab.
        if (project != null) {
            if (scrollSync) {
                int scrollY = project.getScrollY(frontPane.selectedTab);
                if (frontPane.scrollView.getScrollY() != scrollY) {
                    frontPane.scrollView.scrollTo(0, scrollY);
                }

                scrollY = project.getScrollY(backPane.selectedTab);
                if (backPane.scrollView.getScrollY() != scrollY) {
                    backPane.scrollView.scrollTo(0, scrollY);
                }
            }

            if (visibleOnly && frontPane.widgetsLayout.getChildCount() == 0) {
                setCurrentTab(tabManager.getTabIndex(), true);
            }
        }
    }

    /**
     * While the back pane is visible a slide is under way and touches are swallowed. Next an
     * intercept listener takes priority, then an open keyboard is closed by the touch, and only
     * then gestures reach DashboardTouchHandler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backPane.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, event);
        }

        if (this.getScrollView().isKeyboardOpen()) {
            this.hideKeyboard();
            return true;
        }

        return gestureHandler.handleTouch(event);
    }

    /**
     * Clamps at the top only: at scrollY 30 a request of -50 scrolls by -30. A 9-row grid does not
     * scroll.
     */
    @Override
    public void scrollBy(int x, int y) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int rowsCount = gridLayout.getRowsCount();
        if (rowsCount == 9) {
            return;
        }

        KeyboardAwareScrollView scrollView = getScrollView();
        if (scrollView.getScrollY() + y < 0) {
            scrollView.scrollBy(x, -scrollView.getScrollY());
        } else {
            scrollView.scrollBy(x, y);
        }
    }

    /**
     * Horizontal offset is ignored; only the front pane's scroll view moves.
     */
    @Override
    public void scrollTo(int x, int y) {
        KeyboardAwareScrollView scrollView = getScrollView();
        scrollView.scrollTo(0, y);
    }

    public void setActionSenderProxy(WidgetActionListener sender) {
        this.actionSender = sender;

        WidgetsGridLayout gridLayout = getWidgetsLayout();
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridLayout.getChildAt(i);
            ViewWidgetInfo info = viewInfos.get(view.getId());
            widgetHandlers.getAdapterByType(info.type).setListener(view, sender);
        }
    }

    /**
     * Applying a theme with the same name as the current one does nothing, even if its colors
     * differ.
     */
    public void setAppTheme(AppTheme appTheme) {
        if (TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }

        this.themeName = appTheme.getName();
        ProjectStyle projectStyle = appTheme.projectStyle;
        editBackgroundColor = appTheme.parseColor(projectStyle.getBackgroundColor());
        activeBackgroundColor = appTheme.getProjectActiveBackgroundColor();
        this.invalidate();

        dragHelper.applyTheme(appTheme);
        layoutController.applyTheme(appTheme);

        this.applyStyle(frontPane, projectStyle);
        this.applyStyle(backPane, projectStyle);

        Tabs tabs = getTabs();
        if (tabsView != null && tabs != null) {
            widgetHandlers.getAdapterByType(WidgetType.TABS)
                    .applyWidgetTheme(getContext(), tabsView, tabs, project);
        }
    }

    public void setDashboardListener(DashboardListener dashboardListener) {
        this.dashboardListener = dashboardListener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setDuplicateEnabled(boolean enabled) {
        dragHelper.setSideSwitchEnabled(enabled);
    }

    public void setInterceptTouchListener(View.OnTouchListener listener) {
        interceptTouchListener = listener;
    }

    public void setProject(Project project) {
        loadWidgets(project, project != null ? project.getWidgets() : null);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        frontPane.scrollView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        backPane.scrollView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    /**
     * Touches only front-grid views; back-pane views take the state from inactive when they are
     * bound.
     */
    public void setWidgetViewsEnabled(boolean active) {
        WidgetsGridLayout gridLayout = getWidgetsLayout();

        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View view = gridLayout.getChildAt(i);
            updateWidgetView(view, active);
        }
    }

    /**
     * Callbacks to the host: onTabSelected comes from swapPanes or setCurrentTab, onWidgetSelected
     * from taps, onEmptyTouch from taps on empty space in edit mode.
     */
    public interface DashboardListener extends TabSelectListener, WidgetSelectListener {
        void onEmptyTouch();

        void onWidgetAdded(Widget newWidget);

        void onWidgetCreated(Widget newWidget);

        void onWidgetDelete(Widget widget);

        void onWidgetMoved(Widget widget);

        void onWidgetDragged(Widget widget, boolean deleteHint, int centerX);

        void onResizeEnd();

        void onResizeStart();

        void onWidgetClicked(Widget widget);

        void onWidgetDuplicated(Widget widget);

        void onWidgetDropOutside(Widget widget);

        void onWidgetLongPressed(Widget widget);

    }

    public interface WidgetSelectListener {
        void onWidgetSelected(Widget widget);
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    /**
     * Watches touches on tabsView for confirmed single taps, reported as a TABS widget selection;
     * it returns false so the tab layout still handles the touch, and long press detection is off.
     */
    private class TabTouchListener implements OnTouchListener {

        private GestureDetectorCompat gestureDetector;

        private TabTouchListener(Context context) {
            gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector follow the gesture up to the tap.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    WidgetSelectListener listener = widgetListeners.get(WidgetType.TABS);
                    if (listener != null) {
                        Tabs tabs = getTabs();
                        if (tabs != null) {
                            listener.onWidgetSelected(tabs);
                        }
                    }
                    return true;
                }
            });
            gestureDetector.setIsLongpressEnabled(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);
            return false;
        }
    }

    /**
     * Looks the widget up again on every click, so a pooled view rebound to another widget reports
     * the current one; clicks on views without a mapping are ignored.
     */
    private class WidgetClickListener implements OnClickListener {

        private WidgetSelectListener listener;

        WidgetClickListener(WidgetSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            ViewWidgetInfo viewInfo = viewInfos.get(viewId);

            if (viewInfo == null) {
                return;
            }

            Widget widget = getWidget(viewInfo.widgetId);
            if (widget == null || listener == null) {
                return;
            }

            listener.onWidgetSelected(widget);
        }
    }

    /**
     * Id and type of a widget, taken when its view is bound; the type lets recycling pick the
     * right adapter after the widget has left the list.
     */
    private static class ViewWidgetInfo {
        final WidgetType type;
        final int widgetId;

        ViewWidgetInfo(Widget widget) {
            this.type = widget.getType();
            this.widgetId = widget.getId();
        }

        /**
         * Equal when both widget id and type match; hashCode combines the same two fields, so it
         * agrees with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ViewWidgetInfo that = (ViewWidgetInfo) o;

            if (widgetId != that.widgetId) {
                return false;
            }
            return type == that.type;

        }

        @Override
        public int hashCode() {
            int result = widgetId;
            result = 31 * result + type.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ViewWidgetInfo{" +
                    "widgetId=" + widgetId +
                    ", widgetType=" + type +
                    '}';
        }
    }

}
