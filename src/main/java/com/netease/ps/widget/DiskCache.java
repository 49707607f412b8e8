/*
 * Helpers that locate cache directories and use DiskLruCache to store serializable objects.
 * openDiskLruCache keeps a process-wide map from absolute directory path to the opened cache and
 * the parameters used to open it. Repeated opens of one directory therefore share one instance,
 * and reopening it with different parameters throws. close removes the map entry and closes the
 * cache. The read, write, check and remove helpers each lock on the cache object, use value index
 * 0, and log I/O failures instead of throwing, reporting them as null or false.
 */
package com.netease.ps.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;

public class DiskCache {
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= 9) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    public static boolean isExternalStorageRW() {
        // Readable and writable only in the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        if (isExternalStorageRW()) {
            return true;
        } else {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
        }
        return false;
    }

    public static File getInternalDiskCacheDir(Context context, String uniqueName) {
        // The directory sits under the app's files directory, not its cache directory.
        final String cachePath = context.getFilesDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static File getExternalDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        // External storage is used when it is mounted or not removable; otherwise, or when
        // getExternalFilesDir returns null, the result is null and callers must handle that.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            final File file = context.getExternalFilesDir(null);
            if (file != null) {
                cachePath = file.getPath();
            } else {
                cachePath = null;
            }
        } else {
            cachePath = null;
        }
        if (cachePath != null) {
            return new File(cachePath + File.separator + uniqueName);
        } else {
            return null;
        }
    }

    /**
     * The caller chooses valueCount, but the object helpers below read and write only index 0.
     */
    public static DiskLruCache getDiskLruCache(String cacheDir, int appVersion, int valueCount, long maxSize) {
        return openDiskLruCache(new File(cacheDir), appVersion, valueCount, maxSize);
    }

    public static DiskLruCache getInternalDiskLruCache(Context context, String cacheName, int appVersion, long maxSize) {
        final File cacheDir = getInternalDiskCacheDir(context, cacheName);
        // Always one value per entry, matching the object helpers' use of index 0.
        return openDiskLruCache(cacheDir, appVersion, 1, maxSize);
    }

    /**
     * Records an open cache and the parameters it was opened with, so later open requests can be
     * compared against them.
     */
    static final class CacheDesc {
        public DiskLruCache cache;
        public int appVersion;
        public int valueCount;
        public long maxSize;

        public CacheDesc(DiskLruCache c, int v, int vc, long s) {
            cache = c;
            appVersion = v;
            valueCount = vc;
            maxSize = s;
        }
    }

    /**
     * Created lazily on first open and guarded by the class lock, since openDiskLruCache and close
     * are both static synchronized.
     */
    private static HashMap<String, CacheDesc> sCacheInstances;

    private synchronized static DiskLruCache openDiskLruCache(File cacheDir, int appVersion, int valueCount, long maxSize) {
        if (sCacheInstances == null) {
            sCacheInstances = new HashMap<String, CacheDesc>();
        }
        String cacheAddr = cacheDir.getAbsolutePath();
        CacheDesc cacheDesc = sCacheInstances.get(cacheAddr);
        DiskLruCache cache;
        if (cacheDesc != null) {
            // cache exists.
            if (cacheDesc.appVersion == appVersion && cacheDesc.valueCount == valueCount && cacheDesc.maxSize == maxSize) {
                cache = cacheDesc.cache;
            } else {
                // an already opened cache must not be reopened with different parameters
                throw new RuntimeException(String.format(Locale.ENGLISH, "cache %s changes: %d %d %d -> %d %d %d", cacheAddr,
                        cacheDesc.appVersion, cacheDesc.valueCount, cacheDesc.maxSize, appVersion, valueCount, maxSize));
            }
        } else {
            try {
                // On IOException the failure is logged, null is returned and nothing is recorded,
                // so a later call tries again.
                cache = DiskLruCache.open(cacheDir, appVersion, valueCount, maxSize);
                if (cache == null) {
                    cache = null;
                } else {
                    cacheDesc = new CacheDesc(cache, appVersion, valueCount, maxSize);
                    sCacheInstances.put(cacheAddr, cacheDesc);
                }
            } catch (IOException e) {
                Logging.logStackTrace(e);
                cache = null;
            }
        }

        return cache;
    }

    public static Object getFromCache(DiskLruCache cache, String key) {
        synchronized (cache) {
            Object object = null;
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key);
            } catch (IOException e) {
                Logging.logStackTrace(e);
                return object;
            }
            if (snapshot != null) {
                try {
                    final InputStream in = snapshot.getInputStream(0);
                    ObjectInputStream ois = new ObjectInputStream(in);
                    // Reads a Java-serialized object from value 0; a corrupt stream, an I/O error
                    // or an unknown class is logged and null is returned.
                    object = ois.readObject();
                } catch (StreamCorruptedException e) {
                    Logging.logStackTrace(e);
                } catch (IOException e) {
                    Logging.logStackTrace(e);
                } catch (ClassNotFoundException e) {
                    Logging.logStackTrace(e);
                } finally {
                    // The snapshot is closed whether or not reading succeeded.
                    Utils.closeQuietly(snapshot);
                }
            }
            return object;
        }
    }

    public static boolean hasKey(DiskLruCache cache, String key) {
        synchronized (cache) {
            boolean hasKey = false;
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key);
            } catch (IOException e) {
                Logging.logStackTrace(e);
                return hasKey;
            }
            if (snapshot != null) {
                // A snapshot exists only for a readable entry, so existence is checked by opening
                // one and closing it at once.
                hasKey = true;
                snapshot.close();
            }
            return hasKey;
        }
    }

    public static boolean setCache(DiskLruCache cache, String key, Serializable object) {
        synchronized (cache) {
            boolean wrote = false;
            DiskLruCache.Editor editor = null;
            try {
                // DiskLruCache returns null here when the entry is already being edited, in which
                // case nothing is written and false is returned.
                editor = cache.edit(key);
            } catch (IOException e) {
                Logging.logStackTrace(e);
                return wrote;
            }
            if (editor != null) {
                ObjectOutputStream stream = null;
                try {
                    stream = new ObjectOutputStream(editor.newOutputStream(0));
                    stream.writeObject(object);
                    // The stream is closed before commit so that all serialized bytes reach the
                    // file; setting it to null tells the finally block it is already closed.
                    stream.close();
                    stream = null;
                    editor.commit();
                    wrote = true;
                } catch (IOException e) {
                    Logging.logStackTrace(e);
                    try {
                        // On failure the edit is aborted, so the entry keeps its previous value.
                        editor.abort();
                    } catch (IOException e1) {
                        Logging.logStackTrace(e1);
                    }
                } finally {
                    if (stream != null) {
                        Utils.closeQuietly(stream);
                    }
                }
            }
            return wrote;
        }
    }

    public static boolean removeCache(DiskLruCache cache, String key) {
        synchronized (cache) {
            try {
                // Returns false when no entry with that key exists.
                return cache.remove(key);
            } catch (IOException e) {
                Logging.logStackTrace(e);
                return false;
            }
        }
    }

    public static synchronized void close(DiskLruCache cache) {
        // Removing the map entry lets a later open of the same directory open a fresh cache,
        // possibly with new parameters.
        String cacheAddr = cache.getDirectory().getAbsolutePath();
        sCacheInstances.remove(cacheAddr);

        Utils.closeQuietly(cache);
    }
}
