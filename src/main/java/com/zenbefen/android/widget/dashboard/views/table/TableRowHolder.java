/*
 * Holds one table row's views and renders a Row into them. Theme styling (background selector,
 * text styles, colors, unselected alpha) is rebuilt only when bind receives a non-null theme name
 * different from the last one; the checked state, alpha, checkbox image and texts are set on every
 * bind. Two states are shown independently: the row's checked flag drives itemView's selected
 * state (rounded background, full alpha, checked image), while the current-row flag drives
 * nameView's selected state (current-row text color). A drag enlarges the row by 10% and releasing
 * it restores normal size.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.reorder.TouchViewHolder;

final class TableRowHolder extends RecyclerView.ViewHolder implements TouchViewHolder {

    private String themeName;

    /**
     * Not private because TableAdapter removes these views from the layout and may set
     * indicatorView or valueView to null; nameView is used without null checks in bind.
     */
    View indicatorView;
    private ImageView indicatorImage;
    TextView nameView;
    TextView valueView;

    /**
     * Starts as the app color from resources and is replaced by the theme's indicator color once a
     * theme is applied.
     */
    private int indicatorColor;
    /**
     * Stays 0f until a theme is applied, so an unchecked row bound before any theme name has fully
     * transparent content.
     */
    private float unselectedAlpha;

    TableRowHolder(View v) {
        super(v);
        this.indicatorView = v.findViewById(AppResources.ViewIds.indicator);
        this.indicatorImage = v.findViewById(AppResources.ViewIds.indicator_image);
        this.nameView = v.findViewById(AppResources.ViewIds.name);
        this.valueView = v.findViewById(AppResources.ViewIds.value);
        this.indicatorColor = ContextCompat.getColor(v.getContext(), AppResources.ColorIds.app_color);
    }

    /**
     * Returns the field's current value, which is null once TableAdapter has dropped that view;
     * unknown keys give null.
     */
    View viewForKey(String key) {
        View view;
        if ("icon".equals(key)) {
            view = this.indicatorView;
        } else if ("name".equals(key)) {
            view = this.nameView;
        } else if ("value".equals(key)) {
            view = this.valueView;
        } else {
            view = null;
        }

        return view;
    }

    @Override
    public void onItemSelected() {
        // Scales the dragged row up by 10% over the platform's short animation time; onItemClear
        // undoes it.
        ViewCompat.animate(itemView).scaleX(1.1f).scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    public void bind(Table.Row row, String themeName, boolean selectedRow) {
        if (themeName != null && (this.themeName == null || !TextUtils.equals(themeName, this.themeName))) {
            this.themeName = themeName;
            AppTheme appTheme = ThemeManager.getInstance().getTheme(themeName);

            TableStyle tableStyle = appTheme.widget.table;

            this.unselectedAlpha = tableStyle.unselectedAlpha;
            this.indicatorColor = appTheme.parseColor(tableStyle.indicatorColor);

            // A StateListDrawable uses the first entry whose states match, so the selected entry
            // must be added before the wildcard entry or the transparent one would always win.
            StateListDrawable selector = new StateListDrawable();

            //drawing background
            GradientDrawable rectShape = new GradientDrawable();
            rectShape.setShape(GradientDrawable.RECTANGLE);
            rectShape.setColor(appTheme.parseColor(tableStyle.backgroundColor, tableStyle.backgroundAlpha));
            rectShape.setCornerRadius(UiUtil.dpToPx(tableStyle.cornersSize, itemView.getContext()));
            selector.addState(new int[]{android.R.attr.state_selected}, rectShape);

            ColorDrawable dummy = new ColorDrawable(Color.TRANSPARENT);
            selector.addState(StateSet.WILD_CARD, dummy);

            // View.setBackground exists only from API 16; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setBackground(selector);
            } else {
                itemView.setBackgroundDrawable(selector);
            }

            ThemeManager themeManager = ThemeManager.getInstance();
            TextStyle nameTextStyle = appTheme.getTextStyle(tableStyle.nameTextStyle);
            themeManager.applyTextStyle(nameView, appTheme, nameTextStyle);
            themeManager.applyTextStyle(valueView, appTheme, appTheme.getTextStyle(tableStyle.valueTextStyle));

            //drawing text color
            int selectedRowColor = appTheme.parseColor(tableStyle.currentRowColor);
            int textColor = appTheme.parseColor(nameTextStyle);

            // The empty state set matches anything, so it goes last as the default: a selected
            // nameView takes the current-row color, otherwise the name text style's color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{selectedRowColor, textColor}
            );
            nameView.setTextColor(colorStateList);
        }

        boolean isSelected = row.isSelected();
        // The row's checked flag puts itemView in the selected state, which shows the rounded
        // background from the selector.
        itemView.setSelected(isSelected);

        if (isSelected) {
            nameView.setAlpha(1f);
            if (indicatorImage != null) {
                indicatorImage.setImageResource(AppResources.DrawableIds.bg_table_checkbox_selected);
                indicatorImage.setAlpha(1f);
            }
            if (valueView != null) {
                valueView.setAlpha(1f);
            }
        } else {
            nameView.setAlpha(unselectedAlpha);
            if (indicatorImage != null) {
                indicatorImage.setImageResource(AppResources.DrawableIds.bg_table_checkbox_unselected);
                indicatorImage.setAlpha(unselectedAlpha);
            }
            if (valueView != null) {
                valueView.setAlpha(unselectedAlpha);
            }
        }

        // Highlights the current row's name through the ColorStateList, independently of the
        // checked flag.
        nameView.setSelected(selectedRow);

        nameView.setText(row.getName());
        if (indicatorImage != null) {
            // SRC_IN keeps the checkbox image's shape and fills it with indicatorColor.
            indicatorImage.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        if (valueView != null) {
            valueView.setText(row.getValue());
        }
    }

    @Override
    public void onItemClear() {
        ViewCompat.animate(itemView).scaleX(1f).scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }
}
