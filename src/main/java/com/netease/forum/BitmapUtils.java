package com.netease.forum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Prepares the default avatar used as placeholder. Placeholders bypass the loader's
 * RoundedBitmapDisplayer, so they are made round here to match the loaded avatars. Also compresses
 * a picture to JPEG for upload.
 */
public class BitmapUtils {

	/**
	 * A null bitmap gives null.
	 */
	public static Bitmap toDisplayBitmap(Bitmap bitmap) {
		return toRoundBitmap(bitmap);
	}

	/**
	 * A null bitmap gives null.
	 */
	public static Bitmap processAvatar(Bitmap bitmap) {
		return toRoundBitmap(bitmap);
	}

	/**
	 * Returns a new bitmap: the centered square of the source, cut to a circle with a transparent
	 * outside.
	 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Moves the source so that its centered square lies on the output.
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		paint.setShader(shader);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}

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
		return new ByteArrayInputStream(os.toByteArray());
	}
}
