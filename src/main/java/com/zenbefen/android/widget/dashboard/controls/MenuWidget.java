/*
 * Displays a menu widget's current selection. After binding, the header shows the label and a pin
 * name. The value text shows the label at the 1-based index stored as the widget value. If that
 * label is empty, it shows a numbered hint instead. With no value or an out-of-range index, it
 * shows the widget's hint or a default prompt. The value text and dropdown icon take the widget
 * color. Theming only styles the value text, and onBind and onRecycle do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * An adapter for Menu widget.
 */
public class MenuWidget extends BaseWidgetAdapter {

    public MenuWidget() {
        super(AppResources.LayoutIds.control_menu, WidgetType.MENU.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The menu reuses the value display's text style.
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.ViewIds.value), appTheme, textStyle);
    }

    @Override
    public void onRecycle(View view) {

    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        Menu menu = (Menu) widget;
        //applying labels
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(headerView, widget.getLabel());

        headerView.setValueText(FormatUtils.getWidgetPinName(menu, !project.isActive()));

        TextView valueView = (TextView) view.findViewById(AppResources.ViewIds.value);

        String value = menu.getValue();
        if (!TextUtils.isEmpty(value)) {
            // The stored value is 1-based: "2" selects labels[1], and "0" or a value past the
            // array falls to the out-of-range branch.
            int selectedItem = NumberParser.parseInt(value) - 1;
            String[] labels = menu.getLabels();
            //if value is not out of range
            if (selectedItem >= 0 && selectedItem < labels.length) {
                //but label is empty then set hint
                if (TextUtils.isEmpty(labels[selectedItem])) {
                    // The hint shows the 1-based number again. For selectedItem 2 it is formatted
                    // with "3".
                    valueView.setText(view.getResources().getString(AppResources.StringIds.format_menu_item_hint, String.valueOf(selectedItem + 1)));
                } else {
                    valueView.setText(labels[selectedItem]);
                }
                //value out of range: show the hint or the default prompt
            } else {
                if (TextUtils.isEmpty(menu.getHint())) {
                    // This passes a string resource id, so the default prompt comes from
                    // resources.
                    valueView.setText(AppResources.StringIds.prompt_menu_edit_hint);
                } else {
                    valueView.setText(menu.getHint());
                }
            }
            //no value: show the hint or the default prompt
        } else {
            if (TextUtils.isEmpty(menu.getHint())) {
                valueView.setText(AppResources.StringIds.prompt_menu_edit_hint);
            } else {
                valueView.setText(menu.getHint());
            }
        }

        int color = menu.getColor();
        // The text and icon are recolored when the view has no color stored under this tag or the
        // stored color differs from the widget color.
        Integer colorInt = (Integer) view.getTag(AppResources.ViewIds.tag_control_color);
        //if there is no color set or it is new one
        if (colorInt == null || color != colorInt) {
            valueView.setTextColor(color);
            ImageView imageView = (ImageView) view.findViewById(AppResources.ViewIds.dropdown);
            // SRC_ATOP tints the dropdown icon only where it has pixels.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

}
