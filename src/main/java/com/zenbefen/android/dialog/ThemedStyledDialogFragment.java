/*
 * Base for untitled floating dialogs drawn with rounded corners in the project style's background
 * colour. onCreate removes the title. onViewCreated puts the rounded background on the fragment's
 * view and then calls the subclass's applyStyle, and onStart makes the window background
 * transparent so that only the rounded shape shows.
 */
package com.zenbefen.android.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.UiUtil;

public abstract class ThemedStyledDialogFragment extends DialogFragment {

    protected abstract void applyStyle(AppTheme appTheme, ProjectStyle projectStyle);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why this happens in
        // onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so the window shows nothing outside the view's
            // rounded background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager themeManager = ThemeManager.getInstance();

        AppTheme appTheme = themeManager.getCurrentTheme();
        ProjectStyle projectStyle = appTheme.projectStyle;

        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(UiUtil.createRoundedDrawable(getContext(),
                    appTheme.parseColor(appTheme.projectStyle.getBackgroundColor())));
        } else {
            view.setBackground(UiUtil.createRoundedDrawable(getContext(),
                    appTheme.parseColor(appTheme.projectStyle.getBackgroundColor())));
        }

        applyStyle(appTheme, projectStyle);
    }

}
