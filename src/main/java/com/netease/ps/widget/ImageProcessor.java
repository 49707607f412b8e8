/*
 * Decodes images from byte arrays, file paths or content URIs into bitmaps no larger than a
 * requested size. BitmapInfo first reads only the header to get dimensions, mime type and, for
 * files and URIs, rotation. calculateInSampleSize then picks a coarse subsample, and
 * getDecodeOptions turns the same Options object into full-decode settings. After decoding, file
 * and URI bitmaps are rotated, and tuneSize scales the result down to the exact limits.
 */
package com.netease.ps.widget;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageProcessor {
	/**
	 * Class to get header info of a bitmap in both URI and file.
	 */
	public static class BitmapInfo {
		private int mWidth;
		private int mHeight;
		private String mMimeType;
		private BitmapFactory.Options mBmpOptions;
		private int mRotation;

		private void updateImageInfo(BitmapFactory.Options options) {
			updateImageInfo(options, 0);
		}

		/**
		 * Keeps the Options object itself so getDecodeOptions can reuse it for the real decode.
		 */
		private void updateImageInfo(BitmapFactory.Options options, int rotation) {
			mHeight = options.outHeight;
			mWidth = options.outWidth;
			mMimeType = options.outMimeType;
			mRotation = rotation;
			mBmpOptions = options;
		}

		public BitmapInfo(byte[] data) {
			this(data, 0, data.length);
		}

		public BitmapInfo(byte[] data, int offset, int length) {
			// With inJustDecodeBounds set, the decode call returns no bitmap and only fills
			// outWidth, outHeight and outMimeType.
			BitmapFactory.Options options = getDecodeBoundsOption();
			BitmapFactory.decodeByteArray(data, offset, length, options);
			updateImageInfo(options);
		}

		public BitmapInfo(String path) {
			BitmapFactory.Options options = getDecodeBoundsOption();
			BitmapFactory.decodeFile(path, options);
			// Rotation comes from the file's EXIF orientation tag, converted to degrees.
			int rotation = getOrientation(path);
			updateImageInfo(options, rotation);
		}

		public BitmapInfo(ContentResolver cr, Uri uri) {
			BitmapFactory.Options options = getDecodeBoundsOption();
			InputStream is = null;
			try {
				is = cr.openInputStream(uri);
				BitmapFactory.decodeStream(is, null,
						options);
			} catch (FileNotFoundException e) {
				Logging.logStackTrace(e);
			} finally {
				Utils.closeQuietly(is);
			}
			// Rotation for a URI is read from the media store, not from EXIF, and is looked up
			// even when the stream failed to open.
			int rotation = getOrientation(cr, uri);
			updateImageInfo(options, rotation);
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public String getMimeType() {
			return mMimeType;
		}

		public int getRotation() {
			return mRotation;
		}

		public BitmapFactory.Options getOptions() {
			return mBmpOptions;
		}

		/**
		 * Mutates and returns the stored Options, so getOptions afterwards reports the decode
		 * settings; a null sampleSize keeps the previous inSampleSize.
		 */
		public BitmapFactory.Options getDecodeOptions(Integer sampleSize) {
			mBmpOptions.inJustDecodeBounds = false;
			mBmpOptions.inPurgeable = true;
			if (sampleSize != null)
				mBmpOptions.inSampleSize = sampleSize;
			return mBmpOptions;
		}

		private BitmapFactory.Options getDecodeBoundsOption() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			return options;
		}
	};

	/**
	 * Only the three pure rotations map to degrees; normal and any mirrored or unknown value give
	 * 0.
	 */
	public static int exifOrientationToDegree(int orientation) {
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			return 270;
		return 0;
	}

	public static int getOrientation(String path) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface exif = new ExifInterface(path);
			// If the file cannot be read, orientation stays normal and 0 degrees is returned.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}
		return exifOrientationToDegree(orientation);
	}

	public static int getOrientation(ContentResolver cr, Uri uri) {
		Cursor cursor = cr.query(uri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			// The column value is returned as degrees as stored; no row, several rows or a null
			// cursor give 0.
			if (cursor.getCount() != 1) {
				return 0;
			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {
		// Sampling starts only past twice the requested size. For example, 1000x800 asked at
		// 200x200 gives limits 400x400, and min(ceil(1000/400)=3, ceil(800/400)=2) = 2. The image
		// stays at least about the target size, and tuneSize does the exact scaling.
		int reqLimitWidth = (int) (reqWidth * 2f);
		int reqLimitHeight = (int) (reqHeight * 2f);

		int s = 1;
		if (width > reqLimitWidth || height > reqLimitHeight) {
			s = Math.min((width + reqLimitWidth - 1) / reqLimitWidth,
					(height + reqLimitHeight - 1) / reqLimitHeight);
		}

		return s;
	}

	/**
	 * Load a bitmap from {@code bytes} and resample it using {@code maxWidth},
	 * {@code maxHeight} while keeping the ratio of it's width to height the
	 * same.
	 */
	public static Bitmap bitmapResample(byte[] bytes, int maxWidth, int maxHeight) {
		return bitmapResample(bytes, maxWidth, maxHeight, true);
	}

	/**
	 * Load a bitmap from {@code bytes} and resample it using {@code maxWidth},
	 * {@code maxHeight}.
	 */
	public static Bitmap bitmapResample(byte[] bytes, int maxWidth,
			int maxHeight, boolean keepRatio) {
		BitmapInfo bmpInfo = new BitmapInfo(bytes, 0, bytes.length);
		// The sample size is derived from the header read, before the full decode.
		BitmapFactory.Options bmpOptions = bmpInfo.getDecodeOptions(calculateInSampleSize(bmpInfo.getWidth(), bmpInfo.getHeight(), maxWidth, maxHeight));
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpOptions);
		return tuneSize(bitmap, maxWidth, maxHeight, keepRatio);
	}

	/**
	 * Load a bitmap from a file specified by {@code path} and resample it using
	 * {@code maxWidth}, {@code maxHeight}.
	 */
	public static Bitmap bitmapResample(String path, int maxWidth,
			int maxHeight, boolean keepRatio) {
		BitmapInfo bmpInfo = new BitmapInfo(path);
		BitmapFactory.Options options = bmpInfo
				.getDecodeOptions(calculateInSampleSize(bmpInfo.getWidth(),
						bmpInfo.getHeight(), maxWidth, maxHeight));
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int rotation = bmpInfo.getRotation();
		// Rotating before tuneSize makes the limits apply to the upright width and height.
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap = rotatedBitmap;
		}
		return tuneSize(bitmap, maxWidth, maxHeight, keepRatio);
	}

	/**
	 * Load a bitmap with {@code uri} and resample it using {@code maxWidth},
	 * {@code maxHeight}.
	 */
	public static Bitmap bitmapResample(ContentResolver cr, Uri uri,
			int maxWidth, int maxHeight, boolean keepRatio) {
		BitmapInfo bmpInfo = new BitmapInfo(cr, uri);
		BitmapFactory.Options bmpOptions = bmpInfo
				.getDecodeOptions(calculateInSampleSize(bmpInfo.getWidth(),
						bmpInfo.getHeight(), maxWidth, maxHeight));

		Bitmap bitmap;
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is, null,
					bmpOptions);
		} catch (FileNotFoundException e) {
			Logging.logStackTrace(e);
			// If the stream cannot be reopened for the full decode, no bitmap is produced.
			return null;
		} finally {
			Utils.closeQuietly(is);
		}

		int rotation = bmpInfo.getRotation();
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap = rotatedBitmap;
		}

		return tuneSize(bitmap, maxWidth, maxHeight, keepRatio);
	}

	private static Bitmap tuneSize(Bitmap bitmap, int maxWidth, int maxHeight,
			boolean keepRatio) {
		if (bitmap == null) {
			return null;
		}

		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();

		// Scales when either side exceeds its limit. If scaling runs out of memory, the unscaled
		// bitmap is returned.
		if ((maxWidth < srcWidth) || (maxHeight < srcHeight)) {
			try {
				if (keepRatio) {
					// For example, 800x600 with limits 400x400 gives newWidth = 400*800/600 = 533,
					// which exceeds 400, so the width-bound branch scales to 400 by 600*400/800 =
					// 300.
					int newWidth = maxHeight * srcWidth / srcHeight;
					if (newWidth > maxWidth) {
						bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
								srcHeight * maxWidth / srcWidth, true);
					} else {
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
								maxHeight, true);
					}
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
							maxHeight, true);
				}
			} catch (OutOfMemoryError oom) {
			}
		}

		return bitmap;
	}
}
