/*
 * Response that groups several responses in one object, with messageId -1 and an OK code of its
 * own.
 */
package com.zenbefen.android.model.protocol;

import java.util.LinkedList;

public class CombinedResponse extends ServerResponse {

    /**
     * The list is created once per instance and grows through add(), keeping insertion order.
     */
    private final LinkedList<ServerResponse> responses = new LinkedList<>();

    public CombinedResponse() {
        super(-1, ServerResponse.OK);
    }

    public void add(ServerResponse response) {
        responses.add(response);
    }

    /**
     * Returns the live list, so a caller that changes it also changes this response's contents.
     */
    public LinkedList<ServerResponse> getResponses() {
        return responses;
    }

}
