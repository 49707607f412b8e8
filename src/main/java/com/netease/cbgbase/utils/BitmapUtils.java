/*
 * Loads images from file paths and re-encodes bitmaps as JPEG. getImageBitmapByPath first reads
 * only the dimensions to choose a subsampling factor, then decodes and passes the result to
 * compressImage. compressImage lowers the JPEG quality until the bytes fit under 3 MiB and decodes
 * them back into a new Bitmap.
 */
package com.netease.cbgbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * compress bitmap by filepath
     */
    public static Bitmap getCompressBitmapByPath(String filepath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        return compressImage(bitmap);
    }

    /**
     * get bitmap from filepath
     */
    public static Bitmap getImageBitmapByPath(String filepath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. Its null
        // return is overwritten below.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
        opts.inJustDecodeBounds = false;
        float width = opts.outWidth;
        float height = opts.outHeight;
        float halfWidth = 480;
        float halfHeight = 800;
        int size = 1;
        // A 1920x1080 landscape image gives 1920/480 = 4. A 1080x1920 portrait gives 1920/800 = 2
        // after truncation. Square images keep a factor of 1.
        if (width > height && width > halfWidth) {
            size = (int) (opts.outWidth / halfWidth);
        } else if (width < height && height > halfHeight) {
            size = (int) (opts.outHeight / halfHeight);
        }
        if (size <= 0) {
            size = 1;
        }
        opts.inSampleSize = size;
        bitmap = BitmapFactory.decodeFile(filepath, opts);
        bitmap = compressImage(bitmap);
        return bitmap;
    }

    /**
     * compress bitmap
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The limit is 3145728 bytes. The first pass inside the loop re-encodes at 100, then 90,
        // 80 and so on.
        while (baos.toByteArray().length > 1024 * 1024 * 3) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    /**
     * Bitmap 转换成 InputStream
     */
    public static InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always encodes at full JPEG quality with no size limit, so any alpha channel is lost.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

}
