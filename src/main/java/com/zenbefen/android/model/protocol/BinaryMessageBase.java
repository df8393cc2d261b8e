/*
 * Message variant whose payload is raw bytes instead of text.
 */
package com.zenbefen.android.model.protocol;

public class BinaryMessageBase extends MessageBase {

    /**
     * Public and not final, so the array reference and its contents can be changed after
     * construction.
     */
    public byte[] data;

    public BinaryMessageBase(byte actionId, int messageId, byte[] data) {
        // The text body is set to an empty string, because the payload lives only in data.
        super(actionId, messageId, "");
        this.data = data;
    }

}
