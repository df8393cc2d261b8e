/*
 * Subclasses pass decoded strings to onQrDecoded, which offers each new string to the registered
 * listeners in order until one claims it; for a repeated string it shows any error stored earlier
 * through putResult. The class holds the autofocus, QR and barcode flags that subclasses read when
 * they set up their camera. onViewCreated loads autofocus from saved state or the app's UI
 * preferences, and the options menu stays in step with it by showing the item that matches the
 * current mode. Subclasses supply the snackbar and the camera-side autofocus change.
 */
package com.zenbefen.android.qrscanner;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.AlertMessageDialog;
import com.zenbefen.android.dialog.CommunicationFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.qr.QrCameraListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base fragment for the google and zxing scanners.
 */
public abstract class BaseQrScannerFragment extends CommunicationFragment implements QrCameraListener {
    /**
     * Current autofocus mode; onViewCreated overwrites this default from saved state or
     * preferences, and onPrepareOptionsMenu shows the "on" item only while it is true.
     */
    protected boolean autoFocus;

    /**
     * Which kinds of code subclasses configure their decoders for; the defaults give QR codes
     * only.
     */
    protected boolean qrCodeEnabled;
    protected boolean barCodeEnabled;

    /**
     * Strings already passed to onQrDecoded; a repeat is never offered to the listeners again,
     * only looked up in resultCache.
     */
    protected final HashSet<String> seenCodes;
    /**
     * Maps a scanned string to the error text given to putResult; a missing or empty entry means a
     * repeat scan shows nothing.
     */
    protected final HashMap<String, String> resultCache;
    /**
     * Consulted in insertion order; the first listener whose handleResult returns true stops the
     * loop.
     */
    protected final ArrayList<QrResultListener> resultListeners;

    /**
     * Constructor instantiates temporary cache.
     */
    public BaseQrScannerFragment() {
        this.autoFocus = true;
        this.qrCodeEnabled = true;
        this.barCodeEnabled = false;
        this.resultCache = new HashMap<>();
        this.seenCodes = new HashSet<>();
        this.resultListeners = new ArrayList<>();

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called, which is where the
        // autofocus items are added and shown.
        setHasOptionsMenu(true);
    }

    ///////////////////////////////////////////////////////
    //////////////////// MESSAGE DIALOG ///////////////////
    ///////////////////////////////////////////////////////

    /**
     * Shows dialog with message
     *
     * @param message alert message
     */
    private void showMessageDialog(String message) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Ensure that there's only one dialog to the user.
        Fragment prev = fragmentManager.findFragmentByTag("message_dialog");
        // Removing the old dialog in the same transaction that shows the new one leaves at most
        // one dialog under this tag.
        if (prev != null) {
            ft.remove(prev);
        }
        AlertMessageDialog.newInstance(message).show(ft, "message_dialog");
    }

    ///////////////////////////////////////////////////////
    //////////////////// AUTOFOCUS ////////////////////////
    ///////////////////////////////////////////////////////

    /**
     * Toggles auto focus mode.
     *
     * @param autoFocus if true then autofocus will be applied
     */
    private void toggleAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        ZenbefenBaseApp app = (ZenbefenBaseApp) getActivity().getApplication();
        // Persisted so that a later view created without saved state starts in the same mode (see
        // onViewCreated).
        app.uiPrefs.edit().putBoolean("autoFocusOn", autoFocus).apply();
        applyAutoFocus(autoFocus);

        // Makes onPrepareOptionsMenu run again, so the visible autofocus item flips to match the
        // new mode.
        getActivity().invalidateOptionsMenu();
    }

    ///////////////////////////////////////////////////////
    ////////////////// CAMERA LISTENER ////////////////////
    ///////////////////////////////////////////////////////

    @Override
    public void onCameraError() {
        showMessageDialog(getString(com.zenbefen.android.AppResources.StringIds.error_camera_failed));
    }

    ///////////////////////////////////////////////////////
    //////////////////// QR PROCESSING ////////////////////
    ///////////////////////////////////////////////////////

    protected abstract void showSnackbar(int messageId, int duration);

    public void addResultListener(QrResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void onQrDecoded(String result) {
        //prompt server error
        if (seenCodes.contains(result)) {
            String error = resultCache.get(result);
            // isEmpty is true for both a missing entry (null) and an empty one, so a repeat with
            // no stored error does nothing.
            if (!TextUtils.isEmpty(error)) {
                int notPublic = com.zenbefen.android.AppResources.StringIds.error_qr_not_public;
                // Only the not-public error text gets a dialog; any other cached error shows the
                // generic not-Zenbefen snackbar.
                if (error.equals(getString(notPublic))) {
                    showMessageDialog(error);
                } else {
                    showSnackbar(com.zenbefen.android.AppResources.StringIds.error_qr_not_zenbefen, 0);
                }
            }
        } else {
            //new qr code check
            seenCodes.add(result);
            // With listeners A then B: if A returns true, B never sees the string; if both return
            // false, the string is still marked seen and is not offered again.
            for (QrResultListener resultListener : resultListeners) {
                if (resultListener.handleResult(result)) {
                    break;
                }
            }
        }
    }

    public void putResult(String qr, String error) {
        // Replaces any earlier error for the same string; the next repeat scan of qr reports this
        // error.
        resultCache.put(qr, error);
    }

    protected abstract void applyAutoFocus(boolean autoFocus);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.zenbefen.android.AppResources.menu.qr, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "on" item is visible while autofocus is on, so selecting it turns autofocus off, and
        // selecting the "off" item turns it on.
        if (item.getItemId() == com.zenbefen.android.AppResources.ViewIds.action_autofocus_on) {
            //toggle current autofocus property
            toggleAutoFocus(false);
        } else if (item.getItemId() == com.zenbefen.android.AppResources.ViewIds.action_autofocus_off) {
            toggleAutoFocus(true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of the two autofocus items is visible at a time.
        menu.findItem(com.zenbefen.android.AppResources.ViewIds.action_autofocus_on).setVisible(autoFocus);
        menu.findItem(com.zenbefen.android.AppResources.ViewIds.action_autofocus_off).setVisible(!autoFocus);

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        // Every icon is tinted with the text color of the theme's header style.
        int nameTextColor = appTheme.parseColor(
                appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(nameTextColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    ///////////////////////////////////////////////////////
    ////////////////// Lifecycle methods //////////////////
    ///////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only autoFocus is read back, in onViewCreated.
        outState.putBoolean("autoFocus", autoFocus);
        outState.putBoolean("qrCode", qrCodeEnabled);
        outState.putBoolean("barCode", barCodeEnabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over the stored preference, and both fall back to true when
        // the key is absent.
        if (savedInstanceState != null) {
            autoFocus = savedInstanceState.getBoolean("autoFocus", true);
        } else {
            ZenbefenBaseApp app = (ZenbefenBaseApp) getActivity().getApplication();
            autoFocus = app.uiPrefs.getBoolean("autoFocusOn", true);
        }
    }

}
