/*
 * Receives each newly scanned string; returning true stops further listeners.
 */
package com.zenbefen.android.qrscanner;

public interface QrResultListener {

    boolean handleResult(String result);

}
