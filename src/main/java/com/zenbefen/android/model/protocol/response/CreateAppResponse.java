/*
 * Wraps the App returned when an app is created; both constructors pass the same fixed type byte
 * to ServerResponse.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.ServerResponse;

public class CreateAppResponse extends ServerResponse {

    private App app;

    /**
     * Status-only form, for replies with no app: the app field stays null, so getApp returns null.
     */
    public CreateAppResponse(int id, short status) {
        super(id, status, (byte) 55);
    }

    public CreateAppResponse(int id, short status, App app) {
        super(id, status, (byte) 55);

        this.app = app;
    }

    public App getApp() {
        return app;
    }

}
