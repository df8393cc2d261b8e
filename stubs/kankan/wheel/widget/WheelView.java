// Stand-in for the app-modified android-wheel library (no registry serves it): the wheel picker view,
// written from the app's callers.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel: the current item sits in the middle row with its neighbours above and below.
 * Dragging or flinging scrolls the items; when the scroll stops, the item nearest the middle is
 * snapped into it and becomes the current item. A tap on a row scrolls that row to the middle.
 * Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends ViewGroup {

    /**
     * Fixed at five rows, whereas the library's wheel sets its visible count with setVisibleItems,
     * with five as the default.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /** Pixel offset of the rows from their rest position; positive moves them down. */
    private int scrollingOffset = 0;
    private int itemHeight = 0;
    private final Scroller scroller;
    private int lastScrollY;
    private final GestureDetector gestureDetector;
    private boolean isBeingTouched;

    /** Item index shown by each child, in child order. */
    private final List<Integer> childItems = new ArrayList<>();
    private final List<View> recycledViews = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            }
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0) {
                    int rows = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
                    scrollItems(-rows * itemHeight - scrollingOffset);
                }
                return true;
            }
        });
    }

    /**
     * Takes only this adapter class, whereas the library's setViewAdapter accepts any
     * WheelViewAdapter.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        removeAllViewsInLayout();
        recycledViews.clear();
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range wraps around on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight > 0) {
            scrollItems((currentItem - index) * itemHeight - scrollingOffset);
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        notifyChangingListeners(old, currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * Moves the rows by dy pixels. Each time a neighbour passes the middle it becomes the current
     * item; a non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += dy;
        int rows = Math.round(scrollingOffset / (float) itemHeight);
        int item = currentItem - rows;
        if (cyclic) {
            item = ((item % count) + count) % count;
        } else if (item < 0 || item >= count) {
            item = Math.max(0, Math.min(count - 1, item));
            rows = currentItem - item;
            scrollingOffset = rows * itemHeight;
            scroller.forceFinished(true);
        }
        scrollingOffset -= rows * itemHeight;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            rebuildItems();
            notifyChangingListeners(old, currentItem);
        } else {
            requestLayout();
        }
    }

    private void scrollItems(int dy) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (scrollingOffset != 0 && scroller.isFinished() && !isBeingTouched) {
            scrollItems(-scrollingOffset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        isBeingTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        if (!isBeingTouched) {
            invalidate();
        }
        return true;
    }

    /**
     * Fills the children with the rows around the current item: the visible ones plus one more on
     * each side for scrolling. Rows past the ends of a non-cyclic wheel stay empty.
     */
    private void rebuildItems() {
        for (int i = 0; i < getChildCount(); i++) {
            recycledViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        childItems.clear();
        int count = getItemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int row = -half; row <= half && count > 0; row++) {
            int item = currentItem + row;
            if (cyclic) {
                item = ((item % count) + count) % count;
            } else if (item < 0 || item >= count) {
                continue;
            }
            View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
            View view = viewAdapter.getItem(item, convertView, this);
            if (view != null) {
                // Rows are real child views here, whereas the library's WheelView is a plain View
                // that draws its item layout itself.
                addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
                childItems.add(row);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), LayoutParams.MATCH_PARENT);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        itemHeight = maxHeight;
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Only the rows are drawn, whereas the library's wheel also paints shadows at top and bottom
     * and a frame over the middle row.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int middleTop = (b - t) / 2 - itemHeight / 2 + scrollingOffset;
        for (int i = 0; i < getChildCount(); i++) {
            int top = middleTop + childItems.get(i) * itemHeight;
            getChildAt(i).layout(getPaddingLeft(), top, r - l - getPaddingRight(), top + itemHeight);
        }
    }
}
