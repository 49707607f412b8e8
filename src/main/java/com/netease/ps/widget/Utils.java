package com.netease.ps.widget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Utils {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String hexlify(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}

	public static byte[] random(int n) {
		byte[] data = new byte[n];
		new SecureRandom().nextBytes(data);
		return data;
	}

	public static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the content of the file at the given path in assets/, or null when it cannot be
	 * read.
	 */
	public static byte[] getFileContentFromAsset(Context context, String path) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			return inputStreamToByteArray(is);
		} catch (IOException e) {
			Logging.logStackTrace(e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logging.logStackTrace(e);
				}
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				/* do nothing */
			}
		}
	}
}
