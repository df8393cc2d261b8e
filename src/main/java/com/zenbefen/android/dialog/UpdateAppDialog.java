package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.UiUtil;

/**
 * Tells the user that the server no longer supports this app version. The positive button opens
 * the app's store page when a store app can show it.
 */
public final class UpdateAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return UiUtil.createDialogBuilder(getContext())
                .content(AppResources.StringIds.error_not_supported_api_version)
                .positiveText(AppResources.StringIds.action_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The market scheme is handled by an installed store app.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getContext().getPackageName()));
                        // Without an app for the intent, startActivity would throw, so the button
                        // then does nothing more.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .build();
    }
}
