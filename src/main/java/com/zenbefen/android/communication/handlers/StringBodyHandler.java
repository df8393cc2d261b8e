/*
 * Forwards a non-empty text body to the socket connection check and acknowledges the message.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;

final class StringBodyHandler extends ActionHandlerFactory.ServerActionHandler {

    @Override
    public ServerResponse handle(MessageBase message, ServerAction action, CommunicationService communicationService) {
        String body = message.getBody();

        if (!TextUtils.isEmpty(body)) {
            communicationService.checkSocketConnect(body);
        }
        // An empty or null body skips the check and gets code 19 instead of OK; the trailing value
        // 40 is the same in both cases.
        return new ServerResponse(message.getMessageId(), TextUtils.isEmpty(body) ? (short) 19 : ServerResponse.OK, (byte) 40);
    }
}
