/*
 * A write thread fixed to the LightBlue Bean profile, with its buffer size as the minimum write
 * interval and its packet size as the chunk length.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.communication.transport.bluetooth.service.BluetoothDeviceProfile;

final class LightBlueBeanWriteThread extends WriteThread {

    LightBlueBeanWriteThread(LightBlueBeanTransport transport) {
        super(transport, BluetoothDeviceProfile.LIGHTBLUE_BEAN.getBufferSize(), BluetoothDeviceProfile.LIGHTBLUE_BEAN.getPacketSize());
    }

}
