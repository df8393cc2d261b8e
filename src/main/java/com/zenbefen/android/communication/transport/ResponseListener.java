/*
 * Callbacks a transport uses to hand incoming traffic upward, each tagged with the transport's id:
 * replies, unsolicited messages and the transport's own status reports.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Receives responses and messages from a transport.
 *
 */
public interface ResponseListener {

    void onResponse(int transportId, Response response);

    void onMessage(int transportId, MessageBase messageBase);

    void onServerResponse(int transportId, ServerResponse serverResponse);

}
