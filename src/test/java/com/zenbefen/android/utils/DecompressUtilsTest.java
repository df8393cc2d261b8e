/*
 * Checks DecompressUtils.inflate on zlib data: a 37-byte JSON profile deflated with the default
 * Deflater must come back as exactly the same UTF-8 text, and five bytes that do not form a zlib
 * stream must raise IOException.
 */
package com.zenbefen.android.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile the server sends (load profile, cmd 24) arrives zlib-compressed. */
@RunWith(RobolectricTestRunner.class)
public class DecompressUtilsTest {

    @Test
    public void inflatesAZlibProfile() throws IOException {
        byte[] json = "{\"projects\":[{\"id\":1,\"name\":\"Home\"}]}".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        // One deflate call is enough because 37 input bytes compress to far fewer than 256; only
        // the first n bytes are copied out.
        byte[] buf = new byte[256];
        int n = deflater.deflate(buf);
        byte[] compressed = new byte[n];
        System.arraycopy(buf, 0, compressed, 0, n);

        assertEquals(new String(json, StandardCharsets.UTF_8),
                new String(DecompressUtils.inflate(compressed), StandardCharsets.UTF_8));
    }

    @Test(expected = IOException.class)
    public void corruptDataRaises() throws IOException {
        DecompressUtils.inflate(new byte[]{1, 2, 3, 4, 5});
    }
}
