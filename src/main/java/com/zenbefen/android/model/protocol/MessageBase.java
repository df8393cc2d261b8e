/*
 * Base protocol message holding an action id, a message id and a text body. All three are set once
 * in the constructor and never changed afterwards.
 */
package com.zenbefen.android.model.protocol;

public class MessageBase {

    private final byte actionId;
    private final int messageId;
    private final String body;

    public MessageBase(byte actionId, int messageId, String body) {
        this.actionId = actionId;
        this.messageId = messageId;
        this.body = body;
    }

    public byte getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * The body is printed in full, so long bodies make long log lines.
     */
    @Override
    public String toString() {
        return "MessageBase{" +
                "actionId=" + actionId +
                ", messageId=" + messageId +
                ", body='" + body + '\'' +
                '}';
    }
}
