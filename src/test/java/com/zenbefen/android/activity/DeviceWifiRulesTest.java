/*
 * Checks three static helpers of DeviceWifiActivity with fixed inputs: address formatting, which
 * error codes are retried, and which supplicant states count as joining.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.SupplicantState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules Wi-Fi provisioning rests on: the gateway it sends the config to, retried errors, joining states. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiRulesTest {

    /**
     * The address int holds the first octet in its lowest byte: 0xC804A8C0 splits into bytes C0,
     * A8, 04, C8, read as 192, 168, 4, 200.
     */
    @Test
    public void gatewayAddressIsReadFirstOctetInTheLowByte() {
        assertEquals("127.0.0.1", DeviceWifiActivity.ipToString(0x0100007F));
        assertEquals("192.168.4.200", DeviceWifiActivity.ipToString(0xC804A8C0));
    }

    /**
     * Codes other than the three excluded ones, here 8 and -1, are retried.
     */
    @Test
    public void connectionErrorsAreRetriedExceptCodes1003And1005And2003() {
        assertTrue(DeviceWifiActivity.isRetryableError(8));
        assertTrue(DeviceWifiActivity.isRetryableError(-1));
        assertFalse(DeviceWifiActivity.isRetryableError(1003));
        assertFalse(DeviceWifiActivity.isRetryableError(1005));
        assertFalse(DeviceWifiActivity.isRetryableError(2003));
    }

    /**
     * States from association through completion are accepted; scanning and disconnected are not.
     */
    @Test
    public void associatingThroughCompletedCountsAsJoiningTheNetwork() {
        assertTrue(DeviceWifiActivity.isSupplicantConnecting(SupplicantState.ASSOCIATING));
        assertTrue(DeviceWifiActivity.isSupplicantConnecting(SupplicantState.FOUR_WAY_HANDSHAKE));
        assertTrue(DeviceWifiActivity.isSupplicantConnecting(SupplicantState.COMPLETED));
        assertFalse(DeviceWifiActivity.isSupplicantConnecting(SupplicantState.SCANNING));
        assertFalse(DeviceWifiActivity.isSupplicantConnecting(SupplicantState.DISCONNECTED));
    }
}
