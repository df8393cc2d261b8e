/*
 * A button drawn as an IndexedRectDrawable outline with an optional "[index]" label, whose text
 * colour follows the selected state. Colour, index and name are kept in fields. setColor rebuilds
 * both the text colours and the background, setIndex and setIndexName rebuild only the background,
 * setTextColors only the text colours, and setAppearance only the background. The stroke colours
 * are not saved, and restoring calls setColor, so a colour set through setTextColors is replaced
 * by the saved fill colour.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemeManager;

public class IndexedPinButton extends AppCompatButton {

    private Typeface typeface;
    /**
     * Colours both the outline and the label of every background drawable.
     */
    private int color;
    private int index;
    /**
     * Used as the label in place of the index digits when it is neither null nor empty.
     */
    private String indexName;

    private int strokeColor;
    private int strokeWidth;
    private float cornerRadius = 0f;
    private int unselectedStrokeColor;

    public IndexedPinButton(Context context) {
        super(context);
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        color = ContextCompat.getColor(getContext(), AppResources.ColorIds.zenbefen_green);
        // The stroke colour starts equal to the fill colour; setColor keeps the two equal until
        // setTextColors changes them.
        strokeColor = color;
        unselectedStrokeColor = Color.GRAY;
        index = -1;
        typeface = ThemeManager.getInstance().getPrimaryTypeface(getContext());
        strokeWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.switch_stroke);
        cornerRadius = 0f;

        refresh();
    }

    private void refresh() {
        updateTextColor();
        updateBackground();
    }

    private void updateTextColor() {
        // Rows are matched in order. Every state is either selected or not selected, so a button
        // that is pressed but not selected matches the second row and gets unselectedStrokeColor.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        strokeColor, unselectedStrokeColor, strokeColor, strokeColor
                }));
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Each createDrawable call returns a new instance, so every state entry holds its own
        // drawable. All four are built from the same index, colour and stroke width.
        drawable.addState(new int[]{android.R.attr.state_selected}, createDrawable(index, color, strokeWidth));
        drawable.addState(new int[]{-android.R.attr.state_selected}, createDrawable(index, color, strokeWidth));
        drawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(index, color, strokeWidth));
        IndexedRectDrawable unselectedOn = createDrawable(index, color, strokeWidth);
        drawable.addState(StateSet.WILD_CARD, unselectedOn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * No stroke or background colour is set here, so the outline takes the fill colour and the
     * drawable stays in outline mode.
     */
    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth) {
        IndexedRectDrawable indexDrawable =
                new IndexedRectDrawable(
                        index,
                        strokeWidth,
                        color,
                        getResources().getDimensionPixelSize(AppResources.DimenRes.pin_button_index),
                        indexName,
                        cornerRadius);
        indexDrawable.setTypeface(typeface);
        return indexDrawable;
    }

    /**
     * Only the button text changes; the outline still uses the fill colour.
     */
    public void setTextColors(int strokeColor, int unselectedStrokeColor) {
        this.strokeColor = strokeColor;
        this.unselectedStrokeColor = unselectedStrokeColor;
        updateTextColor();
    }

    /**
     * The typeface goes to the drawable's index label, not to the button text, and the text
     * colours are left as they were.
     */
    public void setAppearance(Typeface typeface, int strokeWidth, float cornerRadius) {
        this.typeface = typeface;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;

        updateBackground();
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilt on attach so the background reflects the current fields.
        updateBackground();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects state from onSaveInstanceState. Because setColor runs here, the stroke
        // colour becomes the saved fill colour.
        PinButtonSavedState savedState = (PinButtonSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setColor(savedState.color);
        setIndex(savedState.index);
        setIndexName(savedState.indexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PinButtonSavedState savedState = new PinButtonSavedState(superState);
        savedState.color = color;
        savedState.index = index;
        savedState.indexName = indexName;
        return savedState;
    }

    public void setColor(int color) {
        this.color = color;
        // Resets any stroke colour set through setTextColors.
        this.strokeColor = color;
        refresh();
        postInvalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        updateBackground();
        postInvalidate();
    }

    public void setIndexName(String name) {
        this.indexName = name;
        updateBackground();
        postInvalidate();
    }

    static class PinButtonSavedState extends View.BaseSavedState {
        int color;
        int index;
        String indexName;

        /**
         * Fields must be read in the order writeToParcel writes them: colour, then index, then
         * name.
         */
        private PinButtonSavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.index = in.readInt();
            this.indexName = in.readString();
        }

        PinButtonSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.color);
            out.writeInt(this.index);
            out.writeString(this.indexName);
        }

        /**
         * Both create methods ignore the class loader and read the parcel the same way.
         */
        public static final ClassLoaderCreator<PinButtonSavedState> CREATOR = new ClassLoaderCreator<PinButtonSavedState>() {
            @Override
            public PinButtonSavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new PinButtonSavedState(source);
            }

            @Override
            public PinButtonSavedState createFromParcel(Parcel source) {
                return new PinButtonSavedState(source);
            }

            @Override
            public PinButtonSavedState[] newArray(int size) {
                return new PinButtonSavedState[size];
            }
        };
    }
}
