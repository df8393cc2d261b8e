/*
 * Shows a one-button message dialog built with the shared MaterialDialog builder, and passes its
 * dismissal on to whichever host listens for it. The factory stores only the message in arguments.
 * onCreateDialog reads message and title from saved state when present, otherwise from arguments,
 * and onSaveInstanceState writes both back so a recreated dialog keeps its text.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.utils.UiUtil;

public final class AlertMessageDialog extends DialogFragment {

    private String message;
    private String title;

    public static AlertMessageDialog newInstance(String message) {
        AlertMessageDialog f = new AlertMessageDialog();
        Bundle args = new Bundle(1);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so values restored after recreation replace
        // the ones the factory stored.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            message = args.getString("message");
            title = args.getString("title");
        }
        MaterialDialog.Builder builder = UiUtil.createDialogBuilder(getContext())
                .content(message)
                .positiveText(android.R.string.ok);
        // The factory never stores a title, so a title appears only when the bundle carries one; a
        // null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        return builder.build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity and the parent fragment are checked separately, so both are told when both
        // implement the listener.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
        if (getParentFragment() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getParentFragment()).onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putString("title", title);
    }

}
