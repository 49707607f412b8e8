/*
 * Keeps one advert JSON file in the app cache directory, loads it lazily and refreshes it from a
 * server URL. The constructor queues a first load on a thread pool. load returns the parsed file
 * and re-reads it only when the file's modification time changes. checkUpdate downloads the
 * current JSON and, when its hash differs from the saved file, rewrites the file and notifies the
 * listener; the next load then picks up the new content.
 */
package com.netease.cbgbase.advertise;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.request.JSONHttpRequest;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Advertise 的缓存加载器
 */
public class AdvertiseLoader {

    public interface OnAdvertiseUpdateListener {
        public void onAdvertiseUpdate();
    }

    /**
     * The lock is static, so every loader instance shares it and reads and writes of all cache
     * files run one at a time.
     */
    private static Object lock = new Object();
    private Context context;
    private String requestUrl;
    private File cacheFile;
    private String fileName;
    private JSONObject cache;
    private long lastModified;


    private OnAdvertiseUpdateListener updateListener;

    public AdvertiseLoader(Context context, String fileName, String requestUrl) {
        this.fileName = fileName;
        this.context = context;
        this.requestUrl = requestUrl;
        File dir = new File(context.getCacheDir(), "advertise");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheFile = new File(dir, fileName);
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public JSONObject load() {
        synchronized (lock) {
            try {
                // A missing file reports 0, which equals the field's initial value, so load keeps
                // returning the still-null cache until a file exists.
                if (lastModified == cacheFile.lastModified()) {
                    return cache;
                }
                // The timestamp is stored before parsing, so a file that fails to parse is not
                // retried until it changes again; this failing call returns null, and later calls
                // return the earlier cache.
                lastModified = cacheFile.lastModified();
                cache = new JSONObject(FileUtil.readFileString(cacheFile));
                return cache;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    public void checkUpdate() {
        HttpClient.getInstance().request(new JSONHttpRequest(requestUrl) {
            @Override
            public void onResponse(JSONObject result) {
                String serverMd5 = null;
                String localMd5;
                try {
                    serverMd5 = MD5Util.getMd5(result.toString());
                    // The server text is hashed and compared with the hash of the saved file,
                    // which saveFile writes from that same text; a missing local file gives a null
                    // hash.
                    localMd5 = cacheFile.exists() ? MD5Util.fileMD5(cacheFile.getAbsolutePath()) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    localMd5 = null;
                }

                if (!TextUtils.equals(localMd5, serverMd5)) {
                    // 需要更新
                    if (saveFile(result.toString(), cacheFile) && updateListener != null) {
                        updateListener.onAdvertiseUpdate();
                    }
                }

            }
        });
    }


    public boolean saveFile(String content, File file) {
        synchronized (lock) {
            try {
                // Holding the shared lock keeps load from reading a partly written file; opening
                // the stream discards the previous content.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(content.getBytes());
                } finally {
                    outputStream.close();
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }


    public void setOnAdvertiseUpdateListener(OnAdvertiseUpdateListener listener) {
        this.updateListener = listener;

    }

}
