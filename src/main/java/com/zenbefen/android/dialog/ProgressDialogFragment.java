/*
 * Loading dialog whose spinner colour comes from the project style. onCreateView inflates the
 * layout and keeps the progress bar, which the base class's onViewCreated then colours through
 * applyStyle. onResume dismisses the dialog once the app reports a connection, and onStart blocks
 * outside-touch cancelling and sizes the window to its content.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;

public final class ProgressDialogFragment extends ThemedStyledDialogFragment {

    private ProgressBar progressBar;

    @Override
    protected void applyStyle(AppTheme appTheme, ProjectStyle projectStyle) {
        // progressBar is assigned in onCreateView, which runs before onViewCreated calls this
        // method. mutate() gives this bar its own drawable state, so the tint does not spread to
        // other users of the same drawable.
        progressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(appTheme.parseColor(projectStyle.getLoaderIndicatorColor(),
                        projectStyle.getLoaderIndicatorAlpha()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutIds.dlg_progress, container, false);
        progressBar = v.findViewById(AppResources.ViewIds.progress);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses itself on resume if the app is already connected, and the state-loss variant
        // allows this even after the state was saved.
        if (((ZenbefenBaseApp) getActivity().getApplication()).isConnected()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
