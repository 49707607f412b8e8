/*
 * encode puts the cookie in the transient field and writes this wrapper with Java serialization;
 * writeObject emits the cookie's fields in a fixed order, and MD5Util.toHex turns the bytes into
 * text. decode rebuilds the bytes with hexStringToByteArray, and readObject reads the fields back
 * in the same order into a new HttpCookie.
 */
package com.netease.cbgbase.cookie;

import android.util.Log;

import com.netease.cbgbase.utils.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Turns an HttpCookie into a hex string and back, for PersistentCookieStore.
 */
public class SerializableHttpCookie implements Serializable {
    /**
     * Stored strings decode only while this value is unchanged; otherwise decode returns null for
     * them.
     */
    private static final long serialVersionUID = 6374381323722046732L;
    private static final String TAG = SerializableHttpCookie.class.getSimpleName();

    /**
     * Default serialization skips a transient field; writeObject and readObject carry the cookie's
     * fields instead.
     */
    private transient HttpCookie cookie;

    /**
     * Null when the cookie cannot be written.
     */
    public String encode(HttpCookie cookie) {
        // The field must be set before writeObject(this), which reads it.
        this.cookie = cookie;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(this);
            outputStream.close();
        } catch (IOException e) {
            Log.d(TAG, "IOException in encodeCookie", e);
            return null;
        }
        return MD5Util.toHex(os.toByteArray());
    }

    /**
     * Null when the text is no encoded cookie.
     */
    public HttpCookie decode(String encodedCookie) {
        try {
            byte[] bytes = hexStringToByteArray(encodedCookie);
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The object read back is a new wrapper that readObject has filled. Any failure, such
            // as null or odd-length text, is caught here.
            return ((SerializableHttpCookie) objectInputStream.readObject()).cookie;
        } catch (Exception e) {
            Log.d(TAG, "Exception in decodeCookie", e);
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        // The order and types must match readObject exactly (maxAge a long, version an int), or
        // every stored cookie fails to read.
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // Name and value go through the constructor; an invalid name throws
        // IllegalArgumentException, which decode catches.
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        cookie.setHttpOnly(in.readBoolean());
    }

    private static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits makes one byte, high digit first; for example, "3f" gives (3
            // << 4) + 15 = 63.
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
