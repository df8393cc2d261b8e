/*
 * Adds a selected alpha to the inherited button details and declares its own cornerRadius, which
 * hides the parent's field.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class FrequencyButton extends ButtonStyle.ButtonStyleDetails {

    private int cornerRadius;
    private float selectedAlpha;

    /**
     * Returns this class's field, so an unset value reads 0 rather than the parent's NONE default.
     */
    @Override
    public int getCornerRadius() {
        return cornerRadius;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }
}
