/*
 * Reads an InputStream to its end in 1024-byte chunks and returns the bytes decoded as a String in
 * the platform default charset. The stream is not closed here, so the caller must close it. An
 * IOException is rethrown unchecked through sneakyThrow.
 */
package com.netease.cbg.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {
    InputStream stream;
    int defaultBufferSize = 1024;
    int bufferSize;

    public StreamReader(InputStream stream) {
        this.stream = stream;
        this.bufferSize = defaultBufferSize;
    }

    public String read() {
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int len;
        try {
            while ((len = stream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        // Decodes with the default charset rather than any charset the response declares.
        return output.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
