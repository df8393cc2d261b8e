/*
 * Holds the header row, a separator line and a title label, and styles them from the theme's
 * project menu style. The separator gets a background color built from the separator color and
 * alpha, and the title gets the label text style.
 */
package cc.zenbefen.export.devicestatus;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Viewholder of the header view.
 *
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separatorView;
    private final TextView titleView;

    HeaderViewHolder(View view) {
        super(view);
        separatorView = view.findViewById(R.id.separator);
        titleView = (TextView) view.findViewById(R.id.title);
    }

    void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        ExportStyle.ProjectMenuStyle menuStyle = appTheme.export.getProjectMenuStyle();

        // parseColor combines the style's separate color and alpha values into one color int for
        // the separator background.
        int separatorColor = appTheme.parseColor(menuStyle.getSeparatorColor(), menuStyle.getSeparatorAlpha());
        TextStyle textStyle = appTheme.getTextStyle(menuStyle.getLabelTextStyle());

        separatorView.setBackgroundColor(separatorColor);
        themeManager.applyTextStyle(titleView, appTheme, textStyle);
    }

}
