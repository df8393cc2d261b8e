/*
 * Holds a response message id and a response code that are never reassigned after construction.
 */
package com.zenbefen.android.model.protocol;

public class Response {

    private int messageId;
    private short responseCode;

    /**
     * The messageId links this response to the request it answers; responseCode is kept as given.
     */
    public Response(int messageId, short responseCode) {
        this.messageId = messageId;
        this.responseCode = responseCode;
    }

    public int getMessageId() {
        return messageId;
    }

    public short getResponseCode() {
        return responseCode;
    }

    /**
     * Prints both fields and nothing else.
     */
    @Override
    public String toString() {
        return "Response{" +
                "messageId=" + messageId +
                ", responseCode=" + responseCode +
                '}';
    }
}
