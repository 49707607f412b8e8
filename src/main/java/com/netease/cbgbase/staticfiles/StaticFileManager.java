/*
 * Process-wide hub for static files, created lazily through the singleton with the app context
 * from CbgBase. It wires one copier and one updater together and gives both the load config, so
 * setLoadConfig must be called before init, downloads or path lookups. init copies the bundled
 * files and notifies update listeners. applyDownloadFiles moves verified downloads into place,
 * records the applied version, then notifies init listeners such as BaseStaticConfig, followed by
 * update listeners. Each of the three listener lists is guarded by its own monitor, and listeners
 * run on the notifying thread while that monitor is held.
 */
package com.netease.cbgbase.staticfiles;

import android.content.Context;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.utils.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.StaticVersionStore;
import unnamed.StaticFileUpdater;

public class StaticFileManager {

    private Context context;

    public static Singleton<StaticFileManager> singleton = new Singleton<StaticFileManager>() {
        @Override
        protected StaticFileManager init() {
            return create();
        }

        protected StaticFileManager create() {
            return new StaticFileManager(CbgBase.getContext());
        }
    };

    public static StaticFileManager getInstance() {
        return singleton.get();
    }


    private StaticFileCopier fileCopier;
    private StaticFileUpdater fileDownloader;
    private StaticFileLoadConfig loadConfig;

    private List<OnStaticDownloadListener> downloadListeners;
    private List<OnStaticUpdateListener> updateListeners;
    private List<OnStaticFileInitListener> initListeners;


    private boolean downloading;

    private StaticFileManager(Context context) {
        this.context = context;
        downloadListeners = new ArrayList<>();
        updateListeners = new ArrayList<>();
        initListeners = new ArrayList<>();

        // The updater gets both the copier and this manager, and setLoadConfig later passes the
        // same config to both.
        fileCopier = new StaticFileCopier(this.context);
        fileDownloader = new StaticFileUpdater(this.context);
        fileDownloader.setCopier(fileCopier);
        fileDownloader.setManager(this);
    }


    private boolean inited;


    public boolean init() {
        // Update listeners are notified, and inited is set, only when the copy succeeds; a failure
        // returns false and leaves inited unchanged.
        boolean copyResult = fileCopier.copy();
        if (copyResult) {
            notifyStaticUpdate();
        }
        if (copyResult) {
            inited = true;
        }
        return copyResult;
    }

    public boolean checkInitialized() {
        // Reflects the stored copy flag, not the inited field, so it can already be true from an
        // earlier run before init is called in this process.
        return fileCopier.isCopied();
    }

    public void downloadStaticFiles() {
        // Runs the update on the calling thread. The flag is cleared even if update throws,
        // because the exception is caught here.
        downloading = true;
        try {
            fileDownloader.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloading = false;
    }

    public void reset() {
        // Only clears the copy flag, so the next init extracts the bundled files again.
        loadConfig.clearCopyFlag();
    }


    public void setLoadConfig(StaticFileLoadConfig value) {
        loadConfig = value;
        fileCopier.setLoadConfig(loadConfig);
        fileDownloader.setLoadConfig(loadConfig);
    }

    public StaticFileCopier getStaticFileCopier() {
        return fileCopier;
    }

    public StaticFileLoadConfig getLoadConfig() {
        return loadConfig;
    }

    public File getStaticFile(String path) {
        return loadConfig.getLocalFileByPath(path);
    }

    public String getUpdateDir() {
        File cacheDir = context.getFilesDir();
        return new File(cacheDir, loadConfig.getUpdatablePath()).getAbsolutePath();
    }

    public boolean isDownloading() {
        return downloading;
    }


    public void addStaticDownloadListener(OnStaticDownloadListener listener) {
        synchronized (downloadListeners) {
            // Adding a listener that is already registered does nothing.
            if (!downloadListeners.contains(listener)) {
                downloadListeners.add(listener);
            }
        }
    }

    public void removeStaticDownloadListener(OnStaticDownloadListener listener) {
        synchronized (downloadListeners) {
            downloadListeners.remove(listener);
        }
    }

    public void addStaticUpdateListener(OnStaticUpdateListener listener) {
        synchronized (updateListeners) {
            if (!updateListeners.contains(listener)) {
                updateListeners.add(listener);
            }
        }
    }

    public void removeStaticUpdateListener(OnStaticUpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    public void addStaticFileInitListener(OnStaticFileInitListener listener) {
        synchronized (initListeners) {
            if (!initListeners.contains(listener)) {
                initListeners.add(listener);
            }
        }
    }

    public void removeStaticFileInitListener(OnStaticFileInitListener listener) {
        synchronized (initListeners) {
            initListeners.remove(listener);
        }
    }

    private void notifyStaticFileInit() {
        synchronized (initListeners) {
            // Each listener runs on the calling thread while initListeners is locked, so
            // registrations from other threads wait until the loop ends.
            for (OnStaticFileInitListener v : initListeners) {
                v.onStaticFileInit();
            }
        }
    }

    public void notifyStaticUpdate() {
        synchronized (updateListeners) {
            for (OnStaticUpdateListener v : updateListeners) {
                v.onStaticFileUpdate();
            }
        }
    }

    public void notifyDownloadSuccess() {
        synchronized (downloadListeners) {
            for (OnStaticDownloadListener v : downloadListeners) {
                v.onStaticFileDownloadSuccess();
            }
        }
    }

    public void notifyStaticFileProgressChanged(int totalCount, int currentIndex) {
        synchronized (downloadListeners) {
            for (OnStaticDownloadListener v : downloadListeners) {
                v.onStaticFileDownloadProgress(totalCount, currentIndex);
            }
        }
    }

    public void notifyDownloadError(String errorKey) {
        synchronized (downloadListeners) {
            for (OnStaticDownloadListener v : downloadListeners) {
                v.onStaticFileDownloadError(errorKey);
            }
        }
    }

    public interface OnStaticDownloadListener {
        public void onStaticFileDownloadProgress(int totalCount, int currentIndex);

        public void onStaticFileDownloadError(String message);

        public void onStaticFileDownloadSuccess();
    }

    public interface OnStaticUpdateListener {
        public void onStaticFileUpdate();
    }

    public interface OnStaticFileInitListener {
        void onStaticFileInit();
    }


    public boolean checkHasDownloadFile() {
        return fileCopier.checkHasDownloadFile();
    }

    public boolean applyDownloadFiles() {
        boolean result = false;
        try {
            result = fileCopier.copyDownloadFiles();
            if (result) {
                // The applied version is set to the store's current static version only after
                // verification succeeded. Init listeners reload their data before update listeners
                // are told.
                StaticVersionStore.getInstance().appliedVersion.setValue(StaticVersionStore.getInstance().staticVersion.value());
                notifyStaticFileInit();
                notifyStaticUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false both when verification fails and when any exception occurs; the exception
        // is only printed.
        return result;
    }

    public JSONObject getMd5Data() {
        return fileCopier.getMd5Data();
    }

    public String getStaticVersion() {
        // Read directly from StaticVersionStore; nothing in this class sets it.
        return StaticVersionStore.getInstance().staticVersion.value();
    }
}
