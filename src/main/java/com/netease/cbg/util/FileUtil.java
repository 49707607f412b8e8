package com.netease.cbg.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtil
{
    /** Read the file into the byte array */
    public static byte[] readFileByte(File f) throws IOException
    {
        // Reads in 4 KB chunks until end of file; the whole file ends up in memory.
        int size = 4 * 1024;
        FileInputStream in = new FileInputStream(f);
        byte[] buf = new byte[size];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 0;
        try {
            while((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] ret = out.toByteArray();
        out.close();
        return ret;
    }
    /** Read the file into the string */
    public static String readFileString(File f) throws IOException
    {
        // Decodes with the platform default charset, unlike readStream, which uses UTF-8.
        return new String(readFileByte(f));
    }
    /** Read the input stream into a UTF-8 string */
    public static String readStream(InputStream in)
    {
        return EncodingUtils.getString(readStreamByte(in), "UTF-8");
    }
    /** read the input stream into the byte array */
    public static byte[] readStreamByte(InputStream in)
    {
        // The stream is not closed here; the caller owns it.
        try {
            int size = 4 * 1024;
            byte[] buf = new byte[size];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = 0;
            while((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (Throwable e) {
            // Read errors escape as the original checked exception though none is declared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so the same object is rethrown; the return type only lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
