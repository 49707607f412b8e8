/*
 * Computes MD5 digests of strings, byte arrays, files and streams and renders them as lowercase
 * hexadecimal through toHex. The file overloads open a stream and pass it to the stream overload,
 * which reads it to the end and closes it.
 */
package com.netease.cbgbase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final int BUFFER_SIZE = 256 * 1024;

    public static String getMd5(String str) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so for non-ASCII text the digest depends on
        // that charset.
        return getMd5(str.getBytes());
    }

    public static String getMd5(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(bytes);
        return toHex(digest);
    }

    public static String fileMD5(String inputFile) throws FileNotFoundException {
        File file = new File(inputFile);
        return getMd5(file);
    }

    public static String getMd5(File file) throws FileNotFoundException {
        InputStream inputStream = new FileInputStream(file);
        return getMd5(inputStream);
    }

    /**
     * Takes ownership of inputStream and closes it in every case; returns null when reading fails
     * or MD5 is unavailable.
     */
    public static String getMd5(InputStream inputStream) {
        DigestInputStream digestInputStream = null;
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(inputStream, md5);
            byte[] buffer = new byte[BUFFER_SIZE];
            // The data read is discarded, because DigestInputStream feeds every byte it reads into
            // md5 as a side effect.
            while (digestInputStream.read(buffer) > 0) {
                ;
            }
            md5 = digestInputStream.getMessageDigest();
            byte[] resultByteArray = md5.digest();
            result = toHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(digestInputStream);
            IOUtil.close(inputStream);
        }

        return result;
    }

    /**
     * Each byte gives two lowercase hex digits, high nibble first; for example -1 (0xFF) gives
     * "ff" and 10 gives "0a".
     */
    public static String toHex(byte[] buffer) {
        StringBuilder result = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            result.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
            result.append(Character.forDigit(buffer[i] & 15, 16));
        }

        return result.toString();
    }
}
