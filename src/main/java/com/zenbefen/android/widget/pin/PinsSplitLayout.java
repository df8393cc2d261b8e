/*
 * A vertical stack of PinMappingView rows, one per pin, that is rebuilt from scratch whenever the
 * count is set. Each row gets its position as its index and shares the single PinRequestListener,
 * so a tap reports which row asked for a pin. The listener is kept in the layout as well as in
 * each row so that rows created by a later rebuild still receive it. Saved state holds the count
 * and the rows' states in a private array rather than the window's shared container.
 */
package com.zenbefen.android.widget.pin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;

import java.util.ArrayList;

public class PinsSplitLayout extends LinearLayout {

    /**
     * Parcel order is the count, then the children's state array; the reading constructor mirrors
     * it.
     */
    static class PinsSavedState extends BaseSavedState {
        int count;
        SparseArray childStates;

        private PinsSavedState(Parcel in, ClassLoader classLoader) {
            super(in);

            count = in.readInt();
            childStates = in.readSparseArray(classLoader);
        }

        PinsSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(count);
            out.writeSparseArray(childStates);
        }

        public static final ClassLoaderCreator<PinsSavedState> CREATOR = new ClassLoaderCreator<PinsSavedState>() {
            @Override
            public PinsSavedState[] newArray(int size) {
                return new PinsSavedState[size];
            }

            @Override
            public PinsSavedState createFromParcel(Parcel in) {
                return createFromParcel(in, PinsSplitLayout.class.getClassLoader());
            }

            @Override
            public PinsSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
                return new PinsSavedState(in, classLoader);
            }
        };

    }

    private PinRequestListener listener;
    /**
     * Filled in child order by rebuildPins, so pinViews.get(i) is the row whose index is i.
     */
    private ArrayList<PinMappingView> pinViews = new ArrayList<>();

    private int pinCount;

    public PinsSplitLayout(Context context) {
        this(context, null);
    }

    public PinsSplitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    private void rebuildPins() {
        // Existing rows, and whatever was typed in them, are discarded before the rows are
        // recreated.
        removeAllViews();
        pinViews.clear();

        int padding = getResources().getDimensionPixelSize(AppResources.DimenRes.activity_vertical_margin);
        // The first row's top and the last row's bottom get the full padding and all other edges
        // get half, so two neighbours add up to one full padding. With padding 32 and three rows,
        // row 0 gets 32/16, row 1 16/16 and row 2 16/32, leaving 32 px between each pair. A single
        // row gets 32 on both sides, and a count of zero or less adds no rows.
        int halfPadding = padding / 2;

        for (int i = 0; i < pinCount; i++) {
            PinMappingView pinView = new PinMappingView(getContext());
            pinView.setIndex(i);
            // The listener may still be null here; setOnPinRequestedListener later pushes the
            // current one to every row.
            pinView.setOnPinRequestedListener(listener);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = i == 0 ? padding : halfPadding;
            layoutParams.bottomMargin = i == pinCount - 1 ? padding : halfPadding;
            addView(pinView, layoutParams);
            pinViews.add(pinView);
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // As in PinMappingView, children are kept out of the shared container, and their states
        // are saved into PinsSavedState instead.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        PinsSavedState ss = (PinsSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only the count is read back here; the loop below restores into whatever children exist
        // at this point.
        this.pinCount = ss.count;

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            child.restoreHierarchyState(ss.childStates);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PinsSavedState ss = new PinsSavedState(superState);

        ss.count = pinCount;
        ss.childStates = new SparseArray();

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            child.saveHierarchyState(ss.childStates);
        }

        return ss;
    }

    public void setOnPinRequestedListener(PinRequestListener listener) {
        this.listener = listener;

        for (PinMappingView pinView : pinViews) {
            pinView.setOnPinRequestedListener(listener);
        }
    }

    /**
     * Any value triggers a rebuild, even the current count, so calling this again clears the rows'
     * entries.
     */
    public void setPinsCount(int pinCount) {
        this.pinCount = pinCount;
        rebuildPins();
    }
}
