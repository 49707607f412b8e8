package com.netease.forum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils2 {

	/**
	 * maxSize is in bytes. Returns the same bitmap when quality 100 already fits; otherwise
	 * returns a newly decoded one.
	 */
	public static Bitmap compressToSize(Bitmap bitmap, int maxSize) {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] bs = os.toByteArray();
		if (bs.length <= maxSize) // 没有压缩必要
			return bitmap;

		int min = 0;
		int max = 100;
		int quality = 100;
		// 二分查找压缩质量，直到大小与目标相差不超过20%
		while (((float) Math.abs(bs.length - maxSize) / (float) maxSize) > 0.2f) {
			if (bs.length < maxSize)
				min = quality;
			else
				max = quality;
			quality = (max + min) / 2;
			os.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			bs = os.toByteArray();
			if (quality == min) {
				break;
			}
		}

		return BitmapFactory.decodeByteArray(bs, 0, bs.length);

	}

	/**
	 * The whole JPEG is held in memory; a null bitmap gives null.
	 */
	public static InputStream toInputStream(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		return is;
	}

}
