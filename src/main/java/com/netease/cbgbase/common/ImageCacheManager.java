/*
 * Sets Glide's disk cache to a 100 MB folder in external or internal cache storage and records
 * that folder. getCacheFolderSize and clearCacheFolder then act on the same directory. cacheFolder
 * is volatile and read once into a local in each call, so a call works on a single path. A
 * separate recursive sweep deletes files older than seven days under any directory it is given.
 */
package com.netease.cbgbase.common;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.Singleton;

import java.io.File;

/**
 * 图片缓存清理类
 */
public class ImageCacheManager {
    private static Singleton<ImageCacheManager> instance = new Singleton<ImageCacheManager>() {
        @Override
        protected ImageCacheManager init() {
            return createInstance();
        }

        protected ImageCacheManager createInstance() {
            return new ImageCacheManager();
        }
    };

    public static ImageCacheManager getInstance() {
        return instance.get();
    }

    /**
     * Until a set method runs, this path is relative and resolves against the process working
     * directory.
     */
    private volatile File cacheFolder = new File("cbg_xyq_image_cache");

    private ImageCacheManager() {
    }

    /**
     * 设置默认的磁盘缓存
     */
    public void setDefaultDiskCache(Context context, GlideBuilder builder) {
        builder.setDiskCache(
                new ExternalCacheDiskCacheFactory(context, "cbg_xyq_image_cache", 100 * 1024 * 1024));
        // getExternalCacheDir can return null; a File with a null parent is treated as just the
        // child name.
        cacheFolder = new File(context.getExternalCacheDir(), "cbg_xyq_image_cache");
    }

    /**
     * 设置内部存储的磁盘缓存
     */
    public void setDefaultMemoryCache(Context context, GlideBuilder builder) {
        builder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, "cbg_xyq_image_cache", 100 * 1024 * 1024));
        cacheFolder = new File(context.getCacheDir(), "cbg_xyq_image_cache");
    }

    /**
     * 返回缓存文件夹大小
     */
    public long getCacheFolderSize() {
        File file = cacheFolder;

        return FileUtil.getFolderSizeInByte(file);
    }

    /**
     * 清除缓存文件夹
     */
    public void clearCacheFolder() {
        File file = cacheFolder;

        FileUtil.deleteFileInDir(file);
    }

    /**
     * 删除过期的图片缓存
     */
    public void deleteOutOfTimeImageCache(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteOutOfTimeImageCache(files[i]);
                } else {
                    if (System.currentTimeMillis() - files[i].lastModified()
                            > 7 * 24 * 60 * 60 * 1000) {
                        files[i].delete();
                    }
                }
            }
        }
    }
}
