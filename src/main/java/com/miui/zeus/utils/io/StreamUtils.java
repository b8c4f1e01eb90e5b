/*
 * Closes a stream without throwing: null is ignored and an IOException from close is swallowed,
 * for use in cleanup paths.
 */
package com.miui.zeus.utils.io;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
