/*
 * Gives finally blocks one close call that skips null and swallows IOException, so an IOException
 * from close never escapes. close is an alias.
 */
package com.honeywell.his.ha.dc.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes a stream in a finally block: null is skipped and a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that cannot be closed
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
