/*
 * Wheel picker over a menu widget's labels. It reports the widget id, the 0-based selected index
 * and the selected label to a MenuSelectListener activity. newInstance stores the menu's value as
 * the 1-based "idx". onCreateDialog turns it into the 0-based selectedIndex, and
 * onSaveInstanceState turns it back, so the arguments and the saved state share one encoding.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.widget.wheel.MenuWheelAdapter;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class MenuPickerDialog extends WheelBottomSheetDialog {

    private String[] labels;
    private int menuId;
    private String hint;

    /**
     * -1 means no valid preselection, and configureWheel then selects index 0.
     */
    private int selectedIndex = -1;

    public interface MenuSelectListener {
        void onMenuSelected(int menuWidgetId, int menuIndex, String value);
    }

    public static MenuPickerDialog newInstance(Menu menu) {
        MenuPickerDialog fragment = new MenuPickerDialog();
        Bundle bundle = new Bundle(4);
        bundle.putStringArray("labels", menu.getLabels());
        // The menu's hint travels under "hint" and becomes the dialog title in getTitle.
        bundle.putString("hint", menu.getHint());
        bundle.putInt("menu_id", menu.getId());

        String value = menu.getValue();
        // With no value, "idx" is absent, so onCreateDialog reads the default 0 and ends up with
        // -1.
        if (value != null) {
            bundle.putInt("idx", NumberParser.parseInt(value));
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getTitle() {
        // A null or empty hint falls back to the default prompt.
        return TextUtils.isEmpty(hint) ? getString(AppResources.StringIds.prompt_menu_edit_hint) : hint;
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        return new MenuWheelAdapter(context);
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        ((MenuWheelAdapter) wheelAdapter).setSelectedIndex(newValue);
        // Tracks the wheel position, so onClose reports the index the user last scrolled to.
        this.selectedIndex = newValue;
    }

    @Override
    protected void configureWheel(kankan.wheel.widget.WheelView view, AbstractWheelTextAdapter adapter) {
        MenuWheelAdapter menuAdapter = (MenuWheelAdapter) adapter;
        menuAdapter.setItems(labels);

        // Example: an "idx" of 3 gives selectedIndex 2, so the third label is shown. Without
        // "idx", the value is -1 and the else branch picks the first label.
        if (selectedIndex != -1) {
            menuAdapter.setSelectedIndex(selectedIndex);
            view.setCurrentItem(selectedIndex);
        } else {
            menuAdapter.setSelectedIndex(0);
            view.setCurrentItem(0);
            selectedIndex = 0;
        }
    }

    @Override
    protected void onClose() {
        // The label at the adapter's selected index is sent along with the index.
        String value = ((MenuWheelAdapter) wheelAdapter).getSelectedItem();

        if (getActivity() instanceof MenuSelectListener) {
            ((MenuSelectListener) getActivity()).onMenuSelected(menuId, selectedIndex, value);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // Saved state, when present, replaces the arguments entirely, because both use the same
        // keys.
        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            menuId = savedInstanceState.getInt("menu_id");
            hint = savedInstanceState.getString("hint");
            // "idx" holds a 1-based menu value
            selectedIndex = savedInstanceState.getInt("idx", 0) - 1;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("labels", labels);
        outState.putInt("menu_id", menuId);
        outState.putString("hint", hint);
        // Adds 1 so that onCreateDialog's subtraction restores the same index. A selectedIndex of
        // -1 is saved as 0 and comes back as -1.
        outState.putInt("idx", selectedIndex + 1);
    }

}
