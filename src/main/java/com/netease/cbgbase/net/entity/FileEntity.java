/*
 * Byte entity marked as a file field, backed either by a FileInputStream on a path or by a byte
 * array.
 */
package com.netease.cbgbase.net.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileEntity extends ByteEntity {

    public File mFile;

    /**
     * The stream is opened at construction, which throws FileNotFoundException if the path cannot
     * be opened. isStream stays false because the stream-taking parent constructor is not used.
     */
    public FileEntity(String filePath) throws FileNotFoundException {
        mFile = new File(filePath);
        openStream();
    }

    private void openStream() throws FileNotFoundException {
        inputStream = new FileInputStream(mFile);
    }

    /**
     * This form has no stream, so recycle has nothing to close.
     */
    public FileEntity(byte[] data) {
        mData = data;
    }

    @Override
    public InputStream getInputStream() {
        return super.getInputStream();
    }

    @Override
    public boolean isFileField() {
        return true;
    }
}
