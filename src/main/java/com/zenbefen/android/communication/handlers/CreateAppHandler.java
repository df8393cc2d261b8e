/*
 * Turns an app-creation message into a CreateAppResponse, parsing the body as an App and adding it
 * to the application before replying.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.CreateAppResponse;
import com.zenbefen.android.utils.WidgetGsonFactory;

class CreateAppHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase messageBase, ServerAction action, CommunicationService communicationService) {
        String body = messageBase.getBody();
        // A null or empty body, or one that parses to null, skips the add and falls through to a
        // response without an app; both paths report OK.
        if (!TextUtils.isEmpty(body)) {
            App app = WidgetGsonFactory.getGson().fromJson(body, App.class);
            if (app != null) {
                communicationService.application.addApp(app);
                return new CreateAppResponse(messageBase.getMessageId(), ServerResponse.OK, app);
            }
        }
        return new CreateAppResponse(messageBase.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Server responses carry only the message id and response code; no app is parsed or added
        // here.
        return new CreateAppResponse(response.getMessageId(), response.getResponseCode());
    }
}
