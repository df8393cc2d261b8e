/*
 * Picks the Google Vision fragment when Play Services is available, or its error is
 * user-resolvable, and a detector for the requested formats is operational; otherwise it returns
 * the ZXing fragment.
 */
package com.zenbefen.android.qrscanner;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class QrScannerFactory {

    public static BaseQrScannerFragment createScannerFragment(Context context) {
        return createScannerFragment(context, true, false);
    }

    public static BaseQrScannerFragment createScannerFragment(Context context, boolean qrCodeEnabled, boolean barCodeEnabled) {
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        int availability = googleAvailability.isGooglePlayServicesAvailable(context);
        // && binds tighter than ||, so a detector that is not operational is enough on its own to
        // select ZXing.
        if (availability != 0 && !googleAvailability.isUserResolvableError(availability)
                || !GoogleScannerFragment.isDetectorOperational(context, qrCodeEnabled, barCodeEnabled)) {
            return new ZXingScannerFragment();
        } else {
            return new GoogleScannerFragment();
        }
    }

}
