/*
 * Drains an InputStream into a UTF-8 string and closes it whatever happens.
 */
package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns "" when reading fails, never
     * null.
     */
    public static String readString(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Bytes are collected first and decoded once at the end, so a multi-byte character
            // split across two 8192-byte reads stays whole.
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            // The stream is closed on success and on failure alike, so the caller hands it over.
            IoUtils.closeQuietly(stream);
        }
    }
}
