/*
 * Streams an HTTP response body to the path held by a DownloadFile, reporting state changes and
 * whole-percent progress to listeners through that same DownloadFile object. onResponse first
 * moves the state to DOWNLOADING. It rejects bodies over maxLength, checking both the declared
 * length and the running byte count. It then writes the body in 5 KB chunks and ends in SUCCESS,
 * CANCEL or ERROR. Failures passed to onException also end in ERROR. Listeners must be set before
 * the response arrives, because updates are dropped while they are null.
 */
package com.netease.cbgbase.net.download;

import android.util.Log;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.request.HttpRequest;
import com.netease.cbgbase.utils.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.Response;

public class FileDownloadRequest extends HttpRequest {

    /**
     * Declared body length from OkHttp, which is -1 when unknown. After a full read it is replaced
     * by the bytes actually read.
     */
    public long contentLength;
    public long downloadSize;
    public MediaType mediaType;

    private DownloadManager.OnDownloadProgressListener progressListener;
    private DownloadManager.OnDownloadStateChangeListener stateListener;
    private DownloadFile downloadFile;

    protected FileDownloadRequest(DownloadFile downloadFile) {
        super(downloadFile.url);
        this.downloadFile = downloadFile;
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
        downloadFile.setErrorInfo("exception:" + Log.getStackTraceString(e));
        updateState(DownloadState.ERROR);
    }

    @Override
    public void onResponse(Response response) {
        updateState(DownloadState.DOWNLOADING);
        String filePath = downloadFile.filePath;
        LogHelper.d("cbg_download", downloadFile.filePath);
        contentLength = response.body().contentLength();

        // A maxLength of zero or less means no limit. An unknown (negative) length also passes
        // here and is caught instead by the per-chunk check in the loop.
        if (contentLength > downloadFile.maxLength && downloadFile.maxLength > 0) {
            downloadFile.setErrorInfo("file length to large");
            updateState(DownloadState.ERROR);
            return;
        }
        mediaType = response.body().contentType();
        downloadSize = 0;
        LogHelper.d("cbg_download", "contentLength=" + contentLength);
        LogHelper.d("cbg_download", "mediaType=" + mediaType);
        InputStream is = response.body().byteStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        File fs = new File(downloadFile.filePath);

        // Any earlier file at the path is removed, and missing parent directories are created so
        // the output stream can be opened.
        if (fs.exists()) {
            fs.delete();
        }
        File parentDir = fs.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            fs.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(filePath));
            byte[] bytes = new byte[5 * 1024];
            int size;
            while ((size = bis.read(bytes)) != -1) {
                downloadSize += size;
                // The size is counted before writing, so the chunk that crosses maxLength is never
                // written. The bytes already written remain in the file.
                if (downloadFile.maxLength > 0 && downloadSize > downloadFile.maxLength) {
                    downloadFile.setErrorInfo("file length to large");
                    updateState(DownloadState.ERROR);
                    return;
                }
                out.write(bytes, 0, size);
                updateProgress(downloadSize);
                // Cancel is polled after each chunk, so it takes effect at the next 5 KB boundary
                // rather than immediately.
                if (isCancel()) {
                    updateState(DownloadState.CANCEL);
                    return;
                }
            }
            // With an unknown length, the final progress call passes downloadSize as both values,
            // so listeners still see 100.
            if (contentLength < 0) {
                contentLength = downloadSize;
            }
            updateProgress(contentLength);
            out.flush();
            // Success here only reflects that the file exists at the path.
            setSuccess(fs.exists());
            LogHelper.d("cbg_download", "download file success:" + filePath);
            updateState(DownloadState.SUCCESS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloadFile.setErrorInfo("file not found exception");
            updateState(DownloadState.ERROR);
        } catch (IOException e1) {
            e1.printStackTrace();
            downloadFile.setErrorInfo("io exception");
            updateState(DownloadState.ERROR);
        } finally {
            IOUtil.close(out);
            IOUtil.close(bis);
        }
    }

    private void updateProgress(long downloadSize) {
        // For example, a contentLength of 20480 and a downloadSize of 5120 give 25. While
        // contentLength is not positive, progress stays 0.
        int progress = contentLength > 0 ? (int) ((downloadSize * 100.0f / contentLength)) : 0;
        // The listener fires only when the whole percentage changes, so several chunks within the
        // same percent produce one callback. The size fields on DownloadFile are refreshed only at
        // those points.
        if (progressListener != null && progress != downloadFile.progress) {
            downloadFile.progress = progress;
            downloadFile.downloadSize = downloadSize;
            downloadFile.contentLength = contentLength;
            progressListener.onProgressChange(downloadFile);
        }
    }

    private void updateState(DownloadState state) {
        // Without a state listener, the state is not recorded on downloadFile either.
        if (stateListener != null) {
            downloadFile.downloadState = state;
            stateListener.onDownloadStateChange(downloadFile);
        }
    }

    public void setOnDownloadProgressListener(DownloadManager.OnDownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnDownloadStateChangeListener(DownloadManager.OnDownloadStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

}
