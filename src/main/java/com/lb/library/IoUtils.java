/*
 * Closes streams and other Closeables so callers, such as finally blocks, need not handle null or
 * IOException.
 */
package com.lb.library;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the given object, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException from close still propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
