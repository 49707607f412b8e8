/*
 * An in-memory LRU cache of bitmaps keyed by string, with a size limit in kilobytes set as a
 * fraction of the VM's maximum heap. Each entry weighs its bitmap's byte size rounded up to whole
 * kilobytes. Any bitmap that leaves the cache, through eviction, replacement or trimming, is
 * recycled.
 */
package com.netease.ps.widget;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private LruCache<String, Bitmap> mBitmapCache;

    public BitmapCache() {
        this(0.2f);
    }

    /**
     * @param maxAvailablePortion
     *            portion (0 to 1) of the max available memory, below 0.75
     */
    public BitmapCache(float maxAvailablePortion) {
        // set up bitmap cache
        if (maxAvailablePortion >= 0.75) {
            // Fractions of 0.75 or more are rejected with a RuntimeException.
            throw new RuntimeException("Bitmap cache should never exceed 3/4 of available memory");
        }
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // in KB
        // Example: a 64 MB heap is 65536 KB, so the default 0.2 gives a limit of 13107 KB.
        int allowedSize = (int) (maxMemory * maxAvailablePortion);
        mBitmapCache = new LruCache<String, Bitmap>(allowedSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Rounds up, so a 1025-byte bitmap counts as 2 KB.
                return (getSize(value) + 1023) / 1024;
            }
            
            @TargetApi(Build.VERSION_CODES.KITKAT)
            private int getSize(Bitmap value) {
                if (Build.VERSION.SDK_INT >= 19) {
                    return value.getAllocationByteCount();
                } else if (Build.VERSION.SDK_INT >= 12) {
                    return value.getByteCount();
                } else {
                    return value.getRowBytes() * value.getHeight();
                }
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    // Because of this, a caller must not keep using a bitmap after it leaves the
                    // cache, including one replaced by put under the same key.
                    oldValue.recycle();
                }
            }
        };
    }

    public Bitmap get(String key) {
        return mBitmapCache.get(key);
    }

    public void put(String key, Bitmap b) {
        mBitmapCache.put(key, b);
    }

    public void recycle() {
        // Trimming to 0 evicts every entry and so recycles every cached bitmap.
        mBitmapCache.trimToSize(0);
    }
}
