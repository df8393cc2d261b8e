package com.zenbefen.android.model.widget.other.webhook;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.util.ArrayList;

/**
 * Web hook widget, 2 by 1: an HTTP request (url, method, headers and body) bound to one pin.
 */
public final class WebHook extends OnePinWidget {

    private String url;
    private String method;
    private ArrayList<Header> headers = new ArrayList<>();
    private String body;

    public WebHook() {
        super(WidgetType.WEBHOOK, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public String getBody() {
        return body;
    }

    public ArrayList<Header> getHeaders() {
        // This returns the live list, so callers adding to it directly can create headers with
        // duplicate names.
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the value of a header with the same name, or adds a new header.
     */
    public void putHeader(String name, String value) {
        for (Header header : headers) {
            // The match is case-sensitive and null-aware, so "Accept" and "accept" stay as two
            // headers, and a null name matches only a null name.
            if (header.name == null ? name == null : header.name.equals(name)) {
                header.value = value;
                return;
            }
        }
        // New headers are appended, so header order follows insertion order.
        headers.add(new Header(name, value));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
