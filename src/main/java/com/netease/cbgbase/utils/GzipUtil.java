/*
 * Compresses text into an in-memory GZIP byte array.
 */
package com.netease.cbgbase.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * GZIP of the text's bytes; null for null or empty text.
     */
    public static byte[] compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes uses the platform default charset, so decoders must use that same charset.
        gzip.write(str.getBytes());
        // close() finishes the GZIP stream and writes its trailer, so it must run before the bytes
        // are read.
        gzip.close();
        return out.toByteArray();
    }
}
