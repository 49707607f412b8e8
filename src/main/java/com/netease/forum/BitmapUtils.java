package com.netease.forum;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Prepares the default avatar used as placeholder. Placeholders bypass the loader's
 * RoundedBitmapDisplayer, so they are made round here to match the loaded avatars.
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
}
