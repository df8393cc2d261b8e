/*
 * Callback reporting which row index asked for a pin.
 */
package com.zenbefen.android.widget.pin;

public interface PinRequestListener {

    void onPinRequested(int index);

}
