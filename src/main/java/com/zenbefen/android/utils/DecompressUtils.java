/*
 * Inflates zlib-wrapped deflate data held in memory into a new byte array, copying through a 4 KB
 * buffer until the stream ends.
 */
package com.zenbefen.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public final class DecompressUtils {

    public static byte[] inflate(byte[] compressedData) throws IOException {
        InflaterInputStream inflaterStream =
                new InflaterInputStream(new ByteArrayInputStream(compressedData));

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the data. Malformed input throws a ZipException, which
            // is an IOException, and the finally block still closes the stream.
            while ((len = inflaterStream.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } finally {
            inflaterStream.close();
        }

        return output.toByteArray();
    }

}
