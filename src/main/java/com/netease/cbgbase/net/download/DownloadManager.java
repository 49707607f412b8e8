/*
 * Starts downloads as FileDownloadRequests sent through HttpClient, either queued or blocking.
 * Each request gets its own forwarding listeners. On every event they look up the listeners
 * registered for that exact DownloadFile object and call them. A state change to SUCCESS also
 * records the file path in finishedPaths, which checkDownLoadFileExist reads. The two listener
 * lists and finishedPaths are each guarded by synchronizing on the collection itself.
 */
package com.netease.cbgbase.net.download;

import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.utils.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads files over HttpClient and passes their progress and state changes to the listeners
 * added for each file; listeners may be added after the download has started.
 */
public class DownloadManager {
    private static Singleton<DownloadManager> instance = new Singleton<DownloadManager>() {
        @Override
        protected DownloadManager init() {
            return createInstance();
        }

        protected DownloadManager createInstance() {
            return new DownloadManager();
        }
    };

    public interface OnDownloadProgressListener {
        void onProgressChange(DownloadFile downloadFile);
    }

    public interface OnDownloadStateChangeListener {
        void onDownloadStateChange(DownloadFile downloadFile);
    }

    private final List<Entry<OnDownloadStateChangeListener>> stateListeners = new ArrayList<>();
    private final List<Entry<OnDownloadProgressListener>> progressListeners = new ArrayList<>();
    /**
     * Paths written completely in this process; a file left by a broken download is not counted.
     */
    private final Set<String> finishedPaths = new HashSet<>();

    public static DownloadManager getInstance() {
        return instance.get();
    }

    private DownloadManager() {
    }

    public boolean checkDownLoadFileExist(DownloadFile downloadFile) {
        synchronized (finishedPaths) {
            // Both conditions are needed: a path finished earlier in this process but deleted
            // since gives false.
            return finishedPaths.contains(downloadFile.filePath) && new File(downloadFile.filePath).exists();
        }
    }

    public void downloadFile(DownloadFile downloadFile) {
        // Returns at once; results arrive only through the registered listeners.
        HttpClient.getInstance().request(createRequest(downloadFile));
    }

    /**
     * Blocks until the file is written; true on success.
     */
    public boolean syncDownloadFile(DownloadFile downloadFile) {
        FileDownloadRequest request = createRequest(downloadFile);
        HttpClient.getInstance().syncRequest(request);
        // isSuccess is read only after syncRequest has returned.
        return request.isSuccess();
    }

    public void addDownloadStateListener(DownloadFile downloadFile, OnDownloadStateChangeListener listener) {
        synchronized (stateListeners) {
            // Entries stay until removed; adding the same listener twice makes it fire twice per
            // event.
            stateListeners.add(new Entry<>(downloadFile, listener));
        }
    }

    public void addDownloadProgressListener(DownloadFile downloadFile, OnDownloadProgressListener listener) {
        synchronized (progressListeners) {
            progressListeners.add(new Entry<>(downloadFile, listener));
        }
    }

    public void removeDownloadStateListener(OnDownloadStateChangeListener listener) {
        synchronized (stateListeners) {
            // Removes every entry holding this listener, whichever file it was added for.
            removeListener(stateListeners, listener);
        }
    }

    public void removeDownloadProgressStateListener(OnDownloadProgressListener listener) {
        synchronized (progressListeners) {
            removeListener(progressListeners, listener);
        }
    }

    private FileDownloadRequest createRequest(DownloadFile downloadFile) {
        synchronized (finishedPaths) {
            // Clearing the mark first means a file being downloaded again does not count as
            // present while it is rewritten.
            finishedPaths.remove(downloadFile.filePath);
        }
        FileDownloadRequest request = new FileDownloadRequest(downloadFile);
        request.setOnDownloadStateChangeListener(new OnDownloadStateChangeListener() {
            @Override
            public void onDownloadStateChange(DownloadFile file) {
                if (file.downloadState == DownloadState.SUCCESS) {
                    synchronized (finishedPaths) {
                        finishedPaths.add(file.filePath);
                    }
                }
                // findListeners returns a copy made under the lock, so listeners run outside it
                // and may add or remove listeners during the call.
                for (OnDownloadStateChangeListener listener : findListeners(stateListeners, file)) {
                    listener.onDownloadStateChange(file);
                }
            }
        });
        request.setOnDownloadProgressListener(new OnDownloadProgressListener() {
            @Override
            public void onProgressChange(DownloadFile file) {
                for (OnDownloadProgressListener listener : findListeners(progressListeners, file)) {
                    listener.onProgressChange(file);
                }
            }
        });
        return request;
    }

    private static <L> List<L> findListeners(List<Entry<L>> entries, DownloadFile downloadFile) {
        List<L> result = new ArrayList<>();
        synchronized (entries) {
            for (Entry<L> entry : entries) {
                // Compared by identity: another DownloadFile with the same url and path gets no
                // events.
                if (entry.file == downloadFile) {
                    result.add(entry.listener);
                }
            }
        }
        return result;
    }

    /**
     * Callers hold the lock on entries.
     */
    private static <L> void removeListener(List<Entry<L>> entries, L listener) {
        // Walking backwards keeps indexes valid after a removal, so no following entry is skipped.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).listener == listener) {
                entries.remove(i);
            }
        }
    }

    private static class Entry<L> {
        final DownloadFile file;
        final L listener;

        Entry(DownloadFile file, L listener) {
            this.file = file;
            this.listener = listener;
        }
    }
}
