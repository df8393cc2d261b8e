/*
 * An emoji-capable edit text whose background is a state list of two IndexedRectDrawables: one
 * outlined in the focused stroke colour, and one in the unselected stroke colour for every other
 * state. Index, index name, fill colour and theme values are kept in fields. Each setter rebuilds
 * the whole background from those fields, so every drawable is a snapshot taken when it was built.
 * setStyle reads the theme values from an AppTheme, and colour, index and name are carried across
 * recreation by EditTextSavedState.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.utils.UiUtil;

public class IndexedEditText extends EmojiAppCompatEditText {

    private Typeface typeface;
    private int color;
    /**
     * -1 means no index, so IndexedRectDrawable draws a closed outline with no label.
     */
    private int index;
    private String indexName;

    /**
     * Stays 0 until setStyle runs, so until then outlines are drawn fully transparent.
     */
    private int strokeColor;
    private int strokeWidth;
    private float cornerRadius = 0f;
    /**
     * 0 keeps IndexedRectDrawable in outline mode; any other value fills a rounded rect instead.
     */
    private int backgroundColor = 0;
    private int unselectedStrokeColor;

    public IndexedEditText(Context context) {
        super(context);
        init();
    }

    public IndexedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        color = ContextCompat.getColor(getContext(), AppResources.ColorIds.zenbefen_green);
        index = -1;
        typeface = ThemeManager.getInstance().getPrimaryTypeface(getContext());
        strokeWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.switch_stroke);
        cornerRadius = 0f;

        // Each constructor calls init after super, so the first background is built from these
        // defaults.
        refresh();
    }

    private void refresh() {
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, in the order entries were added.
        // The focused entry must therefore come before the wild card, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_focused}, createDrawable(index, color, strokeWidth, strokeColor));
        IndexedRectDrawable unselectedOn = createDrawable(index, color, strokeWidth, unselectedStrokeColor);
        drawable.addState(StateSet.WILD_CARD, unselectedOn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * The last argument becomes the outline colour through setStrokeColor, replacing the colour
     * passed to the constructor. The color argument still colours the index label.
     */
    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth, int textColor) {
        IndexedRectDrawable indexDrawable = new IndexedRectDrawable(
                index,
                strokeWidth,
                color,
                getResources().getDimensionPixelSize(AppResources.DimenRes.pin_button_index),
                indexName,
                cornerRadius);
        indexDrawable.setStrokeColor(textColor);
        indexDrawable.setBackgroundColor(backgroundColor);
        indexDrawable.setTypeface(typeface);
        return indexDrawable;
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
        // The background is rebuilt on each attach, so a view added again to a window gets
        // drawables built from its current fields.
        updateBackground();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state to come from onSaveInstanceState below. The super state is
        // restored first, and then each of the three setters rebuilds the background in turn.
        EditTextSavedState savedState = (EditTextSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setColor(savedState.color);
        setIndex(savedState.index);
        setIndexName(savedState.indexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EditTextSavedState savedState = new EditTextSavedState(superState);
        savedState.color = color;
        savedState.index = index;
        savedState.indexName = indexName;
        return savedState;
    }

    public void setColor(int color) {
        this.color = color;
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

    public void setStyle(AppTheme theme) {
        InputField inputField = theme.widgetSettings.inputField;
        Context context = getContext();

        //calculate corners radius
        if (inputField.getCornerRadiusInPercent() != -1) {
            this.cornerRadius = getResources().getDimensionPixelSize(AppResources.DimenRes.edittext_height) *
                    inputField.getCornerRadiusInPercent() / 100;
        } else {
            this.cornerRadius = UiUtil.dpToPx(inputField.getCornerRadius(), context);
        }

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());
        this.typeface = ThemeManager.getInstance().getTypeface(context, textStyle.getFont(theme));
        this.strokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        this.unselectedStrokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        // A background colour of -1 means none: 0 keeps the drawables in outline mode.
        this.backgroundColor = inputField.getBackgroundColor() == -1
                ? 0
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());
        // The int cast drops any fraction of a pixel.
        this.strokeWidth = (int) UiUtil.dpToPx(inputField.getStrokeWidth(), context);

        updateBackground();
    }

    /**
     * Carries colour, index and name across view recreation; the theme values are not included.
     */
    static class EditTextSavedState extends View.BaseSavedState {
        int color;
        int index;
        String indexName;

        /**
         * Fields must be read in the order writeToParcel writes them: colour, then index, then
         * name.
         */
        private EditTextSavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.index = in.readInt();
            this.indexName = in.readString();
        }

        EditTextSavedState(Parcelable superState) {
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
        public static final ClassLoaderCreator<EditTextSavedState> CREATOR = new ClassLoaderCreator<EditTextSavedState>() {
            @Override
            public EditTextSavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new EditTextSavedState(source);
            }

            @Override
            public EditTextSavedState createFromParcel(Parcel source) {
                return new EditTextSavedState(source);
            }

            @Override
            public EditTextSavedState[] newArray(int size) {
                return new EditTextSavedState[size];
            }
        };
    }
}
