/*
 * Shifts the text baseline by a fraction of the paint's ascent, the same way for drawing and
 * measuring so layout matches what is drawn. The ratio is written to the parcel after the
 * superclass data and read back in that order.
 */
package com.zenbefen.android.widget.text;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class BaselineShiftSpan extends SuperscriptSpan {

    public static final Parcelable.Creator<BaselineShiftSpan> CREATOR = new Parcelable.Creator<BaselineShiftSpan>() {
        @Override
        public BaselineShiftSpan[] newArray(int size) {
            return new BaselineShiftSpan[size];
        }

        @Override
        public BaselineShiftSpan createFromParcel(Parcel source) {
            return new BaselineShiftSpan(source);
        }
    };
    private final float shiftRatio;

    public BaselineShiftSpan(float shiftRatio) {
        // negative for subscript, positive for superscript
        this.shiftRatio = shiftRatio;
    }

    private BaselineShiftSpan(Parcel src) {
        super(src);

        shiftRatio = src.readFloat();
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Ascent is negative, so a positive ratio moves text up. Example: ascent -20 and ratio 0.5
        // add -10, raising the text 10 pixels.
        textPaint.baselineShift += textPaint.ascent() * shiftRatio;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.baselineShift += textPaint.ascent() * shiftRatio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The float must follow the superclass data to match the reading order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);

        dest.writeFloat(shiftRatio);
    }

}
