// Stand-in for the LightBlue Bean SDK (no registry serves it): a plain device link to a Bean board, written
// from the app's caller. No radio traffic: it keeps the connection state and reports it to the listener.
package com.punchthrough.bean.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One Bean board. connect and disconnect answer through the listener on the main thread, after the
 * call has returned, as a radio link would. Serial messages sent while connected are logged.
 */
public class Bean {

    private static final String TAG = "Bean";

    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BeanListener listener;
    private boolean connected;

    public Bean(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void connect(Context context, final BeanListener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Connecting always succeeds here, so onConnectionFailed is never called.
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void disconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connected = false;
                    listener.onDisconnected();
                }
            }
        });
    }

    public void sendSerialMessage(byte[] message) {
        if (connected) {
            Log.d(TAG, "serial message of " + message.length + " bytes to " + device.getAddress());
        }
    }
}
