/*
 * Asks the user to turn on Wi-Fi. The positive button opens the system Wi-Fi settings screen, and
 * the negative button has no callback here. The dialog takes no arguments and keeps no state, so
 * nothing has to be saved for recreation.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.UiUtil;

public final class WifiPromptDialog extends DialogFragment {

    public static WifiPromptDialog newInstance() {
        return new WifiPromptDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return UiUtil.createDialogBuilder(getContext())
                .content(AppResources.StringIds.prompt_enable_wifi)
                .positiveText(AppResources.StringIds.action_enable_wifi)
                .negativeText(AppResources.StringIds.action_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The settings screen opens on top of the host activity, and nothing is
                        // read back when the user returns.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .build();
    }
}
