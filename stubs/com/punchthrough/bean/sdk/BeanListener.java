// Stand-in for the LightBlue Bean SDK (no registry serves it): the callbacks of a Bean connection,
// written from the app's caller.
package com.punchthrough.bean.sdk;

import com.punchthrough.bean.sdk.message.BeanError;
import com.punchthrough.bean.sdk.message.ScratchBank;

public interface BeanListener {

    void onConnected();

    void onConnectionFailed();

    void onDisconnected();

    void onSerialMessageReceived(byte[] data);

    void onScratchValueChanged(ScratchBank bank, byte[] value);

    void onError(BeanError error);

    void onReadRemoteRssi(int rssi);
}
