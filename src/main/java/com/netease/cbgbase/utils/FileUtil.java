package com.netease.cbgbase.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The file helpers of com.netease.cbg.util.FileUtil (readFileByte, readFileString, readStream),
 * with the copy, compare, size and delete helpers beside them.
 */
public class FileUtil extends com.netease.cbg.util.FileUtil {

    /**
     * Reads both streams to the end and closes them; true when their bytes are equal.
     */
    public static boolean checkSameFile(InputStream first, InputStream second) {
        try {
            return Arrays.equals(readStreamByte(first), readStreamByte(second));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(first);
            IOUtil.close(second);
        }
    }

    /**
     * Writes the stream to the file, creating its folder, and closes the stream; true on success.
     */
    public static boolean copy(InputStream in, File file) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[4 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(out);
            IOUtil.close(in);
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteFileInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileInDir(file);
            }
            file.delete();
        }
    }

    public static long getFolderSizeInByte(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSizeInByte(child);
            }
        }
        return size;
    }

    /**
     * Reads the stream as UTF-8 text; the caller closes it.
     */
    public static String readStreamString(InputStream in) {
        return readStream(in);
    }

    /**
     * Writes the text as UTF-8, replacing the file; a failure is only logged.
     */
    public static void write(File file, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(out);
        }
    }
}
