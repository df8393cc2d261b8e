/*
 * Base for dialogs shown as bottom sheets. onCreateDialog builds a BottomSheetDialog with the
 * fragment's theme, asks the subclass for a content view, and applies the current theme to that
 * view before setting it as the dialog's content. Subclasses supply createContentView and
 * applyTheme.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public abstract class ThemedDialogFragment extends DialogFragment {

    protected abstract void applyTheme(View root, AppTheme appTheme);

    protected abstract View createContentView(LayoutInflater inflater);

    protected final void applyCurrentTheme(View root) {
        applyTheme(root, ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog = new BottomSheetDialog(context, getTheme());

        View dialogView = createContentView(LayoutInflater.from(context));
        applyCurrentTheme(dialogView);
        dialog.setContentView(dialogView);

        return dialog;
    }
}
