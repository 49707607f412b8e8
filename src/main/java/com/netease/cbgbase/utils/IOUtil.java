/*
 * Closes streams and other Closeables without throwing, for use in finally blocks.
 */
package com.netease.cbgbase.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is printed only, never rethrown.
                e.printStackTrace();
            }
        }
    }
}
