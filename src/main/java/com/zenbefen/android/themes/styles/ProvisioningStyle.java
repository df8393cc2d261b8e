/*
 * Read-only style holder for a provisioning flow: title, subtitle and message text styles, two
 * cancel styles for a default and a waiting state, a progress color, and a nested QR style bound
 * from the "QR" key.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ProvisioningStyle {

    private String titleTextStyle;
    private String subtitleTextStyle;
    private String messageTextStyle;
    private String cancelDefaultTextStyle;
    private String cancelWaitTextStyle;

    private int progressColor;

    @SerializedName("QR")
    private QRProvisioningStyle qrProvisioningStyle;

    public String getCancelDefaultTextStyle() {
        return cancelDefaultTextStyle;
    }

    public String getCancelWaitTextStyle() {
        return cancelWaitTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public QRProvisioningStyle getQrProvisioningStyle() {
        return qrProvisioningStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    /**
     * QR variant of the style: background and icon colors, with text styles for an add-device
     * entry and a message. The parent's field stays null when the "QR" key is absent.
     */
    public static class QRProvisioningStyle {

        private int backgroundColor;
        private int iconColor;
        private String addDeviceTextStyle;
        private String messageTextStyle;

        public String getAddDeviceTextStyle() {
            return addDeviceTextStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getIconColor() {
            return iconColor;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

    }

}
