/*
 * Two-button confirmation dialog that reports button presses and cancellation, with a
 * caller-chosen tag, to the host activity and parent fragment through three listener interfaces.
 * Factories choose the button labels either through the constructor or through a positiveText
 * argument. onCreateDialog then lays arguments or saved state over those defaults and builds the
 * dialog with the shared builder. onSaveInstanceState stores the tag, message and both labels, so
 * a fragment recreated through the public no-arg constructor still gets back the labels a factory
 * chose.
 */
package com.zenbefen.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.utils.UiUtil;

public class ConfirmDialogFragment extends DialogFragment {

    protected String tag;
    protected String message;
    /**
     * String resource ids for the button labels; a value of -1 in a bundle means keep the value
     * already held here.
     */
    protected int positiveText;
    protected int negativeText;

    /**
     * Used by factories that need non-default labels; a framework recreation goes through the
     * public no-arg constructor, so these values carry over only through the saved-state bundle.
     */
    @SuppressLint("ValidFragment")
    protected ConfirmDialogFragment(int positiveText, int negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public ConfirmDialogFragment() {
        this(android.R.string.ok, AppResources.StringIds.action_cancel);
    }

    public static ConfirmDialogFragment newLogoutDialog(ZenbefenBaseApp app) {
        // With a shared token the button reads exit and the message is the shared-app logout
        // warning; otherwise the plain logout wording is used.
        int positiveText = app.hasSharedToken() ? AppResources.StringIds.action_exit
                : AppResources.StringIds.action_logout;
        ConfirmDialogFragment f = new ConfirmDialogFragment(positiveText, AppResources.StringIds.action_cancel);
        Bundle args = new Bundle(1);
        args.putString("tag", "logout");

        String message;
        if (app.hasSharedToken()) {
            message = app.getString(AppResources.StringIds.alert_confirm_shared_app_logout);
        } else {
            message = app.getString(AppResources.StringIds.alert_logout_confirm);
        }

        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    public static ConfirmDialogFragment newDialog(String tag) {
        // No message is stored, so onCreateDialog falls back to the default confirm text.
        return newDialogWithMessage(tag, null);
    }

    public static ConfirmDialogFragment newDialogWithMessage(String tag, String message) {
        // -1 marks no custom positive label, which keeps ok from the no-arg constructor.
        return newDialogWithPositiveText(tag, message, -1);
    }

    public static ConfirmDialogFragment newDialogWithPositiveText(String tag, String message, int positiveText) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("tag", tag);
        args.putInt("positiveText", positiveText);
        if (message != null) {
            args.putString("message", message);
        }
        f.setArguments(args);
        return f;
    }

    public static ConfirmDialogFragment newDialogWithButtons(String tag, String message,
                                                             int positiveText, int negativeText) {
        // Labels go through the constructor rather than arguments; no label key is written, so
        // onCreateDialog keeps them on first creation.
        ConfirmDialogFragment f = new ConfirmDialogFragment(positiveText, negativeText);
        Bundle args = new Bundle(1);
        args.putString("tag", tag);
        if (message != null) {
            args.putString("message", message);
        }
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
            // The default applies only when the key is absent; for example, newDialog("x") shows
            // the default confirm text.
            message = args.getString("message", getString(AppResources.StringIds.alert_default_confirm));
            // Example: newDialogWithPositiveText("t", m, R) stores R, which replaces ok here;
            // passing -1 leaves ok in place.
            int posText = args.getInt("positiveText", -1);
            if (posText != -1) {
                positiveText = posText;
            }
            // Only saved state carries negativeText; no factory writes it into arguments.
            int negText = args.getInt("negativeText", -1);
            if (negText != -1) {
                negativeText = negText;
            }
        }
        return UiUtil.createDialogBuilder(getContext())
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The tag lets a host that shows several confirm dialogs tell which one
                        // was answered.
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
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
        outState.putString("message", message);
        outState.putInt("positiveText", positiveText);
        outState.putInt("negativeText", negativeText);
    }

    /**
     * Implemented by the host activity or parent fragment; each one receives the tag the dialog
     * was created with.
     */
    public interface PositiveListener {
        void onPositive(String tag);
    }

    public interface NegativeListener {
        void onNegative(String tag);
    }

    public interface CancelListener {
        void onCancelled(String tag);
    }

}
