/*
 * A single row that pairs a pin button with editable minimum and maximum fields and a mapping
 * toggle. Tapping the button hands the row's index to the registered PinRequestListener, and
 * setPin then shows the chosen pin's name or a default label. The toggle flips mappingOn and
 * mirrors it in the image's selected state, while the getters read the fields' current text as
 * typed. Saving and restoring keeps the children's states inside this view's own saved state
 * rather than the shared container, so rows built from the same layout do not overwrite each
 * other's field contents.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.UiUtil;

public class PinMappingView extends LinearLayout {

    /**
     * Parcel layout is index, min text, max text, mappingOn as one byte (1 for true), then the
     * children's state array; the reading constructor must consume the fields in exactly this
     * order or every later field is misread.
     */
    static class PinMappingSavedState extends BaseSavedState {
        int index;
        String minText;
        String maxText;
        boolean mappingOn;
        SparseArray childStates;

        private PinMappingSavedState(Parcel in, ClassLoader classLoader) {
            super(in);

            index = in.readInt();
            minText = in.readString();
            maxText = in.readString();
            mappingOn = in.readByte() == 1;
            childStates = in.readSparseArray(classLoader);
        }

        PinMappingSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(index);
            out.writeString(minText);
            out.writeString(maxText);
            out.writeByte((byte) (mappingOn ? 1 : 0));
            out.writeSparseArray(childStates);
        }

        /**
         * The two-argument form receives a loader; the one-argument form falls back to this view's
         * class loader so the child Parcelables inside the sparse array can still be rebuilt.
         */
        public static final ClassLoaderCreator<PinMappingSavedState> CREATOR = new ClassLoaderCreator<PinMappingSavedState>() {
            public PinMappingSavedState[] newArray(int size) {
                return new PinMappingSavedState[size];
            }

            public PinMappingSavedState createFromParcel(Parcel in) {
                return createFromParcel(in, PinMappingView.class.getClassLoader());
            }

            public PinMappingSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
                return new PinMappingSavedState(in, classLoader);
            }
        };

    }

    private IndexedPinButton pinButton;
    private PinRequestListener listener;

    private Pin pin;
    /**
     * The value passed to onPinRequested; it is kept here as well as on the button so that it can
     * go into saved state.
     */
    private int index;

    private EditText minField;
    private EditText maxField;
    private ImageView mappingToggle;
    /**
     * mappingOn holds the toggle's state and mappingToggle's selected flag only displays it; every
     * writer in this class sets both together.
     */
    private boolean mappingOn;

    public PinMappingView(Context context) {
        this(context, null, 0);
    }

    public PinMappingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void applyTheme() {
        UiUtil.applyDefaultPinButtonStyle(pinButton);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // Both range fields take the same style entry from the theme that is current at inflation;
        // applyTheme runs only from initView, so this view does not reapply a later theme change.
        UiUtil.applyInputFieldStyle(minField, theme, theme.widgetSettings.inputRangeField);
        UiUtil.applyInputFieldStyle(maxField, theme, theme.widgetSettings.inputRangeField);
    }

    private void toggleMapping() {
        mappingOn = !mappingOn;
        mappingToggle.setSelected(mappingOn);
    }

    protected void initView() {
        // Inflates with this view as the parent, so the layout's children become direct children
        // of this row and the findViewById calls below resolve within this row only.
        inflate(getContext(), AppResources.LayoutRes.pin_mapping_indexed_button, this);

        pinButton = (IndexedPinButton) findViewById(AppResources.IdRes.item_pin);

        minField = (EditText) findViewById(AppResources.IdRes.item_min);
        maxField = (EditText) findViewById(AppResources.IdRes.item_max);

        mappingToggle = (ImageView) findViewById(AppResources.IdRes.item_mapping);

        setWeightSum(4);
        setClipChildren(false);
        setClipToPadding(false);

        UiUtil.addDigitLimitWatcher(minField);
        UiUtil.addDigitLimitWatcher(maxField);

        applyTheme();

        mappingToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapping();
            }
        });

        pinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be set after construction, so it is checked at tap time; with
                // none set, a tap does nothing.
                if (listener != null) {
                    listener.onPinRequested(index);
                }
            }
        });
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Thawing and freezing self only keeps the framework from pushing children into the shared
        // container by their ids. Every row inflates the same layout, so those ids repeat and one
        // row's fields could restore another's; child state travels in PinMappingSavedState
        // instead.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    protected IndexedPinButton getButtonPin() {
        return pinButton;
    }

    public int getIndex() {
        return index;
    }

    public String getMax() {
        return maxField.getText().toString();
    }

    public String getMin() {
        return minField.getText().toString();
    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState of this class.
        PinMappingSavedState ss = (PinMappingSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.index = ss.index;
        // The fields get the saved text first; the child loop below then restores the same
        // EditTexts from their own saved state, which is applied last.
        this.minField.setText(ss.minText);
        this.maxField.setText(ss.maxText);
        this.mappingOn = ss.mappingOn;
        this.mappingToggle.setSelected(mappingOn);

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            child.restoreHierarchyState(ss.childStates);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PinMappingSavedState ss = new PinMappingSavedState(superState);

        ss.index = index;
        ss.minText = minField.getText().toString();
        ss.maxText = maxField.getText().toString();
        ss.mappingOn = mappingOn;

        // A fresh array on each save, keyed by the children's ids and local to this row.
        ss.childStates = new SparseArray();

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            child.saveHierarchyState(ss.childStates);
        }

        return ss;
    }

    public void setColor(int color) {
        // SRC_ATOP tints only the drawn pixels of the toggle image and leaves its transparent
        // areas untouched.
        mappingToggle.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        pinButton.setColor(color);
    }

    public void setIndex(int index) {
        this.index = index;
        pinButton.setIndex(index);
    }

    public void setIndexName(String name) {
        pinButton.setIndexName(name);
    }

    public void setMappingOn(boolean mappingOn) {
        this.mappingOn = mappingOn;
        this.mappingToggle.setSelected(mappingOn);
    }

    /**
     * Values are written as decimal text, so setMax(255) shows "255"; getMax returns whatever text
     * the field holds, not a parsed number.
     */
    public void setMax(int max) {
        this.maxField.setText(String.valueOf(max));
    }

    public void setMin(int min) {
        this.minField.setText(String.valueOf(min));
    }

    public void setOnPinRequestedListener(PinRequestListener listener) {
        this.listener = listener;
    }

    /**
     * With null the row is cleared: the button shows the default string and is deselected. A
     * non-null pin shows its name and marks the button selected.
     */
    public void setPin(Pin pin) {
        this.pin = pin;
        if (pin == null) {
            pinButton.setText(AppResources.StringRes.pin_default);
            pinButton.setSelected(false);
        } else {
            pinButton.setText(pin.getName());
            pinButton.setSelected(true);
        }
    }

}
