/*
 * Configures the app-wide Universal Image Loader singleton. The memory cache is sized from the
 * app's memory class, one placeholder drawable covers the loading, empty and failed states, and
 * images are cached both in memory and on disk. The disk cache lives under "uil-images" in the
 * external cache directory and is limited by file count.
 */
package com.netease.cbg.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.netease.cbg.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class ImageLoaderInitial {
	/** 初始化ImageLoader **/
	//重点是这里的初始化参数，现在初始化就定下了缓存大小，还有图片下到本地的地址自己可以改
	public static void initUImgLoader(Context context){
		
		//这里是获取系统分配给APP的内存，然后按比例分配给缓存，个人APP的缓存不要太大，要不然影响正常运行程序的内存
		ActivityManager activityManager=(ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, so it is converted to bytes and divided by 8. A 64 MB
		// class gives 8,388,608 bytes, which is 8 MB; a 128 MB class gives 16 MB, which the next
		// check cuts back to 8 MB.
		int accessibleMemory=activityManager.getMemoryClass()*1024*1024/8;//可用内存的1/8
		if(accessibleMemory>8*1024*1024){//最大不超过8M
			accessibleMemory=8*1024*1024;//8M
		}
		 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
	        .showImageOnLoading(R.drawable.placeholder) // resource or drawable
	        .showImageForEmptyUri(R.drawable.placeholder) // resource or drawable 
	        .showImageOnFail(R.drawable.placeholder) // resource or drawable
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .build();
		//获取保存图片的文件夹
		File cacheDir=new File(context.getExternalCacheDir(),"uil-images");
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()   
                .memoryCache(new LruMemoryCache(accessibleMemory))
                .memoryCacheSize(accessibleMemory)  
                .diskCacheFileCount(500)
                .defaultDisplayImageOptions(defaultOptions);  
        try {
			// The LruDiskCache arguments are a null reserve directory, a maximum size of 0 (no
			// byte limit in this library) and a maximum of 500 files, so the file count alone
			// bounds the disk cache.
			config.diskCache(new LruDiskCache(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(),0,500));//磁盘缓存的大小
		} catch (IOException e) {
			// On failure the error is logged and the configuration is built without this custom
			// disk cache.
			Log.e("init cache error",e.toString());
		}  
      ImageLoader.getInstance().init(config.build());  
	}
}
