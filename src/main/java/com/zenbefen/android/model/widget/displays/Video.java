package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;

/**
 * Video stream widget, 6 by 3, showing the stream at url; url is null until set.
 */
public final class Video extends OnePinWidget {

    private String url;

    public Video() {
        super(WidgetType.VIDEO, PinMode.OUT);
        // These run after the base constructor, so this size replaces any it set.
        setWidth(6);
        setHeight(3);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
