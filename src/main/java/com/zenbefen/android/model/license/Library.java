package com.zenbefen.android.model.license;

public class Library {

    private final String title;
    private final String copyright;
    /**
     * String resource id for the license name; it is paired with licenseText.
     */
    private final int licenseTitle;
    /**
     * String resource id for the full license text, resolved through Android resources.
     */
    private final int licenseText;

    public Library(String title, String copyright, int licenseTitle, int licenseText) {
        this.title = title;
        this.copyright = copyright;
        this.licenseTitle = licenseTitle;
        this.licenseText = licenseText;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getLicenseText() {
        return licenseText;
    }

    public int getLicenseTitle() {
        return licenseTitle;
    }

    public String getTitle() {
        return title;
    }

}
