/*
 * LCD control that hides its logo view whenever the theme is applied. Because this runs after
 * super, it overrides whatever the base theming set on that view.
 */
package cc.zenbefen.export.tiles;

import android.content.Context;
import android.view.View;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.controls.LcdControl;

/**
 * LCD without the theme's logo.
 */
public class LogoHiddenTile extends LcdControl {

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, root, themeManager, appTheme, widget);
        root.findViewById(R.id.logo).setVisibility(View.GONE);
    }

}
