package com.zenbefen.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closing helpers for streams and sockets (null is ignored) and reading a stream to its end.
 */
public final class StreamUtils {

    private static final Logger logger = LoggerFactory.getLogger("StreamUtils");

    /**
     * A failure to close is logged and otherwise ignored.
     */
    public static void close(Closeable closeable) {
        // Null is ignored, so callers can close in a finally block without checking.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                logger.debug("close failed", e);
            }
        }
    }

    /**
     * Like close, but a failure is dropped without logging.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads to end of stream and does not close it; the caller still owns in.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // read may fill only part of the buffer, so just len bytes are copied.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

}
