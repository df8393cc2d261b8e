package com.zenbefen.android.utils;

import java.nio.ByteBuffer;

/**
 * Header fields of the binary protocol: the message id and the length or status code are
 * unsigned 16-bit big-endian values.
 */
public final class BufferUtils {

    public static int readInt(ByteBuffer buffer) {
        // The mask drops sign extension: bytes FF FF read as 65535, not -1.
        return buffer.getShort() & 0xFFFF;
    }

    public static int readMessageId(ByteBuffer buffer) {
        return readInt(buffer);
    }

    public static void putInt(ByteBuffer buffer, int value) {
        // Only the low 16 bits are written, so 65536 goes out as 0.
        buffer.putShort((short) value);
    }

}
