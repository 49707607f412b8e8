/*
 * Request data holding either a byte array or an open input stream, with isStream telling which
 * one was given. recycle closes the stream when there is one.
 */
package com.netease.cbgbase.net.entity;

import java.io.IOException;
import java.io.InputStream;

/**
 * API接口请求数据实体
 */
public class ByteEntity extends Entity {

    protected boolean isStream;
    public InputStream inputStream;
    public byte[] mData = null;

    public ByteEntity() {

    }

    public ByteEntity(InputStream inputStream) {
        this.inputStream = inputStream;
        isStream = true;
    }

    public ByteEntity(byte[] data) {
        mData = data;
    }

    /**
     * The string is encoded with the platform default charset.
     */
    public ByteEntity(String data) {
        mData = data.getBytes();
    }

    public byte[] getByte() {
        return mData;
    }

    public boolean isStream() {
        return isStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public void recycle() throws IOException {
        if (inputStream != null)
            inputStream.close();
    }

    public boolean isFileField() {
        return false;
    }
}
