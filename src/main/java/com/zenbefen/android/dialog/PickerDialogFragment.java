/*
 * Colours a bottom-sheet dialog's content with the current theme's picker settings: the
 * background, the dividers with their own alpha, and an optional overlay image tinted to the
 * background colour. Subclasses still supply the content view.
 */
package com.zenbefen.android.dialog;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.utils.UiUtil;

public abstract class PickerDialogFragment extends ThemedDialogFragment {

    @Override
    protected void applyTheme(View root, AppTheme appTheme) {
        Picker picker = appTheme.widgetSettings.picker;

        int color = appTheme.parseColor(picker.getBackgroundColor());
        root.setBackgroundColor(color);

        int separatorColor = appTheme.parseColor(picker.getSeparatorColor(), picker.getSeparatorAlpha());
        // The root must be a ViewGroup, or this cast throws.
        UiUtil.setDividerColor((ViewGroup) root, separatorColor);

        ImageView overlay = root.findViewById(AppResources.ViewIds.overlay);
        if (overlay != null) {
            // SRC_ATOP keeps the overlay image's alpha shape while recolouring it with the
            // background colour.
            overlay.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
