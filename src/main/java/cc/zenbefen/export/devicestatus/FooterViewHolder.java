/*
 * Holds the footer row's icon and title and themes them. The title takes the device-add text style
 * from the theme's project menu style, and then both icon and title are colored with the theme's
 * primary color.
 */
package cc.zenbefen.export.devicestatus;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;

/**
 * The simple View Holder for the footer item (icon and title).
 *
 */
class FooterViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iconView;
    private final TextView titleView;

    FooterViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
    }

    void applyTheme(AppTheme appTheme) {
        ExportStyle.ProjectMenuStyle menuStyle = appTheme.export.getProjectMenuStyle();

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTextStyle(titleView, appTheme, appTheme.getTextStyle(menuStyle.getDeviceAddTextStyle()));

        int color = appTheme.getPrimaryColor();

        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Set after applyTextStyle so that the primary color overrides any color the text style
        // carried.
        titleView.setTextColor(color);
    }

}
