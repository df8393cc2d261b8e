/*
 * Shows a titled notification message with one OK button and plays a sound while the dialog is in
 * the foreground. The factory puts the message and sound URI in arguments, and onCreateDialog
 * restores them, reading saved state first. The ringtone is fetched and started in onResume and
 * stopped in onPause, so it plays again each time the dialog comes back to the foreground.
 */
package com.zenbefen.android.dialog;

import android.app.Dialog;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.UiUtil;

public final class NotificationSoundDialog extends DialogFragment {

    private String message;
    private Uri soundUri;
    private Ringtone ringtone;

    public static NotificationSoundDialog newInstance(String message, Uri soundUri) {
        NotificationSoundDialog f = new NotificationSoundDialog();
        Bundle args = new Bundle(2);
        args.putString("message", message);
        args.putParcelable("soundUri", soundUri);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            message = args.getString("message");
            soundUri = args.getParcelable("soundUri");
        }
        // A null or empty message falls back to the empty-push prompt, so the content is never
        // blank.
        if (TextUtils.isEmpty(message)) {
            message = getString(AppResources.StringIds.prompt_empty_push);
        }
        return UiUtil.createDialogBuilder(getContext())
                .title(AppResources.StringIds.notification_title)
                .content(message)
                .neutralText(android.R.string.ok)
                .build();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ringtone != null) {
            try {
                // Playback errors are only printed, so a ringtone failure cannot break the
                // lifecycle call.
                ringtone.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (soundUri != null) {
            // A new Ringtone is fetched on every resume; getRingtone can return null for a URI it
            // cannot resolve, hence the check below.
            ringtone = RingtoneManager.getRingtone(getContext(), soundUri);
            if (ringtone != null) {
                try {
                    ringtone.play();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putParcelable("soundUri", soundUri);
    }

}
