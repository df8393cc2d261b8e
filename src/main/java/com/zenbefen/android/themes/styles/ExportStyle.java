/*
 * Read-only style holder for an export screen: text style names for the app name, messages,
 * titles, checkboxes and a link, an icon color, a checked-state color and a nested project menu
 * style. There are no setters, so Gson fills the private fields directly. Any field missing from
 * the JSON keeps its Java default: 0 for ints and null for strings and the nested style.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ExportStyle {

    private String appNameLargeTextStyle;
    private String appNameSmallTextStyle;
    private String messageTextStyle;
    private String messageBoldTextStyle;
    private String titleTextStyle;
    private String subtitleTextStyle;
    private String checkBoxTextStyle;
    private String checkBoxProvisioningTextStyle;
    private String linkTextStyle;

    /**
     * Bound from the "ProjectMenu" key, not from the field name. It stays null when that key is
     * absent.
     */
    @SerializedName("ProjectMenu")
    private ProjectMenuStyle projectMenuStyle;

    private int iconColor;
    private int checkedColor;


    public String getAppNameLargeTextStyle() {
        return appNameLargeTextStyle;
    }

    public String getAppNameSmallTextStyle() {
        return appNameSmallTextStyle;
    }

    public String getCheckBoxProvisioningTextStyle() {
        return checkBoxProvisioningTextStyle;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getLinkTextStyle() {
        return linkTextStyle;
    }

    public String getMessageBoldTextStyle() {
        return messageBoldTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public ProjectMenuStyle getProjectMenuStyle() {
        return projectMenuStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    /**
     * Style for the project menu: text styles for device name, description and add entries and for
     * a label, a background color, a separator color with its own alpha, and an icon color.
     */
    public static final class ProjectMenuStyle {

        /**
         * Read from the shorter key "deviceDescTextStyle", so renaming this field does not change
         * the JSON key it binds to.
         */
        @SerializedName("deviceDescTextStyle")
        private String deviceDescriptionTextStyle;
        private String deviceNameTextStyle;
        private String deviceAddTextStyle;
        private String labelTextStyle;

        private int backgroundColor;
        private int separatorColor;
        /**
         * Separator opacity is kept apart from separatorColor. It has no initializer, so it reads
         * 0 when the JSON omits it.
         */
        private float separatorAlpha;

        private int iconColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public String getDeviceAddTextStyle() {
            return deviceAddTextStyle;
        }

        public String getDeviceDescriptionTextStyle() {
            return deviceDescriptionTextStyle;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public int getIconColor() {
            return iconColor;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }
    }

}
