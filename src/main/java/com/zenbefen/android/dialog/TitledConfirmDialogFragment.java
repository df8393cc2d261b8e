/*
 * Confirm dialog variant that adds a title, uses continue and cancel as its default buttons, and
 * ignores taps outside it. newTitledDialog stores the tag, title and message in arguments, and
 * onCreateDialog restores them, reading saved state first. Button presses go to the host activity
 * and parent fragment through the parent class's listener interfaces. onSaveInstanceState adds the
 * title to the fields the parent class already saves.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.UiUtil;

public class TitledConfirmDialogFragment extends ConfirmDialogFragment {

    protected String title;

    public TitledConfirmDialogFragment() {
        super(AppResources.StringIds.action_continue, AppResources.StringIds.action_cancel);
    }

    public static TitledConfirmDialogFragment newTitledDialog(String tag, String title, String message) {
        TitledConfirmDialogFragment f = new TitledConfirmDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("tag", tag);
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof CancelListener) {
            ((CancelListener) getActivity()).onCancelled(tag);
        }
        if (getParentFragment() instanceof CancelListener) {
            ((CancelListener) getParentFragment()).onCancelled(tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            tag = args.getString("tag");
            title = args.getString("title");
            // A missing message falls back to the default confirm text.
            message = args.getString("message", getString(AppResources.StringIds.alert_default_confirm));
        }

        // No label keys are read from the bundle, so the buttons always show the labels set by the
        // constructor: continue and cancel.
        MaterialDialog dialog = UiUtil.createDialogBuilder(getContext())
                .title(title)
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Each host that implements PositiveListener receives the tag;
                        // NegativeListener works the same way below.
                        if (getActivity() instanceof PositiveListener) {
                            ((PositiveListener) getActivity()).onPositive(tag);
                        }
                        if (getParentFragment() instanceof PositiveListener) {
                            ((PositiveListener) getParentFragment()).onPositive(tag);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (getActivity() instanceof NegativeListener) {
                            ((NegativeListener) getActivity()).onNegative(tag);
                        }
                        if (getParentFragment() instanceof NegativeListener) {
                            ((NegativeListener) getParentFragment()).onNegative(tag);
                        }
                    }
                })
                .build();

        // Taps outside the dialog are ignored, so the buttons are the way to close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super already saves the tag, the message and both labels.
        outState.putString("title", title);
    }

}
