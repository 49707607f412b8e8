/*
 * Downloads a file with the system DownloadManager while a non-cancelable dialog shows megabytes
 * and percent, then opens the finished file with a view intent. download() shows the dialog and
 * starts a background HEAD request. Its result, back on the UI thread, starts the real download
 * into the app's external Downloads folder. That step registers a completion receiver and a
 * content observer on the downloads provider. The observer re-reads the progress row on each
 * change, and the receiver unregisters both, clears downloadId and opens the file. Failures along
 * the way hand the original URL to any activity that can view it.
 */
package com.netease.cbgbase.upgrade;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cbgbase.R;
import com.netease.cbgbase.net.SyncHttp;
import com.netease.cbgbase.net.request.FileHeadRequest;
import com.netease.cbgbase.net.response.FileResponse;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.io.File;

public class DownloadNewVersion {

    /**
     * Provider URI of this app's download rows; the observer is registered on it with descendants
     * included, so any row update triggers a progress refresh.
     */
    private final static Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private String url;
    private boolean forceUpdate;
    private Context context;
    private DownloadedFile downloadedFile;
    private AlertDialog progressDialog;
    private TextView descText;
    private TextView percentText;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;

    /**
     * -1 means nothing is enqueued; startDownload sets it from enqueue(), and cancelDownload and
     * the completion receiver reset it, which tells those paths whether the receiver and observer
     * are still registered.
     */
    private long downloadId = -1;
    /**
     * Set in download() and cleared by the dialog's dismiss listener or a failure path;
     * startDownload checks it so a HEAD result arriving after the dialog closed enqueues nothing.
     */
    private boolean downloading;

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so it must be
     * built on a looper thread, normally the UI thread where the view updates below are allowed.
     */
    private ContentObserver progressObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (downloadId != -1) {
                ProgressInfo progressInfo = queryProgress(downloadId);
                // Example: 3145728 of 10485760 bytes shows "3.00M/10.00M", and 3145728 * 100L /
                // 10485760 gives 30 percent; the long multiplier keeps bytesSoFar * 100 from
                // overflowing int.
                descText.setText(String.format("%.2fM/%.2fM",
                        progressInfo.bytesSoFar * 1.0 / 1024 / 1024, progressInfo.totalSize * 1.0 / 1024 / 1024));
                int percent = (int) (progressInfo.bytesSoFar * 100L / progressInfo.totalSize);
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }
        }
    };

    /**
     * The context both builds an AlertDialog and registers a receiver, so it has to be one that
     * can host a dialog, such as an activity.
     */
    public DownloadNewVersion(Context context, String url, boolean forceUpdate) {
        this.context = context;
        this.url = url;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Only the dialog and the HEAD request start here; the download itself begins later in
     * startDownload. If either step throws, the URL is opened externally instead.
     */
    public void download() {
        try {
            downloading = true;
            showProgressDialog();
            fetchFileHead();
        } catch (Exception e) {
            e.printStackTrace();
            openUrlFallback(context, url);
            downloading = false;
        }
    }

    /**
     * Gives the raw URL to whatever activity handles ACTION_VIEW; if starting it throws, only a
     * failure toast remains.
     */
    private void openUrlFallback(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "更新失败");
        }
    }

    /**
     * Does nothing while the HEAD request is still running, because nothing is registered yet; in
     * that case the dialog dismissal clearing downloading is what stops startDownload. remove()
     * drops the enqueued download and its partial file.
     */
    private void cancelDownload() {
        if (downloadId != -1) {
            context.unregisterReceiver(downloadReceiver);
            context.getContentResolver().unregisterContentObserver(progressObserver);
            getDownloadManager().remove(downloadId);
            downloadId = -1;
        }
    }

    private void showProgressDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.comm_dialog_download_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        descText = (TextView) view.findViewById(R.id.txt_progress_desc);
        percentText = (TextView) view.findViewById(R.id.txt_progress_percent);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only optional updates get a cancel button; with setCancelable(false) below, back and
        // outside taps cannot close the dialog either way.
        if (!forceUpdate) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDownload();
                }
            });
        }
        progressDialog = builder.setCancelable(false)
                .setTitle("下载新版本")
                .setView(view)
                .setPositiveButton("安装", null)
                .create();
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button after the dialog is shown, which is why the
                // listener is attached inside onShow.
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDownloadedFile();
                    }
                });
            }
        });
        progressDialog.show();
        // Any dismissal, whether from the cancel button or an explicit dismiss on a failure path,
        // clears downloading.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloading = false;
            }
        });
    }

    private void fetchFileHead() {
        // SyncHttp.send blocks, so it runs in doInBackground; onPostExecute runs on the UI thread,
        // where startDownload can touch the dialog and register the receiver.
        AsyncTask<Void, Void, FileResponse> task = new AsyncTask<Void, Void, FileResponse>() {
            @Override
            protected FileResponse doInBackground(Void... params) {
                return sendHeadRequest(params);
            }

            @Override
            protected void onPostExecute(FileResponse result) {
                handleHeadResponse(result);
            }

            protected FileResponse sendHeadRequest(Void... params) {
                // The HEAD request goes to url with the app's common query parameters appended by
                // AppUtil.
                return (FileResponse) SyncHttp.send(context, new FileHeadRequest(AppUtil.appendUrlCommParams(context, url)));
            }

            protected void handleHeadResponse(FileResponse result) {
                super.onPostExecute(result);
                // Any exception from startDownload, for example when the HEAD result is null,
                // closes the dialog and falls back to the browser path.
                try {
                    startDownload(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    openUrlFallback(context, url);
                    downloading = false;
                }
            }
        };
        task.execute();
    }

    /**
     * A failed HEAD response closes the dialog, clears the flag and falls back to the browser.
     * Otherwise the download uses the URL and file name that the response reports, not the url
     * field.
     */
    private void startDownload(FileResponse response) {
        if (!downloading) {
            return;
        }
        if (!response.isSuc()) {
            progressDialog.dismiss();
            downloading = false;
            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            openUrlFallback(context, url);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.getURL().toString()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, response.getFileName());

        // The receiver is registered before enqueue so a completion broadcast cannot arrive
        // unheard; the observer comes after, once downloadId is known, since it ignores changes
        // while the id is -1.
        IntentFilter downloadStatusFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, downloadStatusFilter);

        downloadId = getDownloadManager().enqueue(request);
        context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, progressObserver);
    }

    /**
     * Called by the Install button and automatically on success. downloadedFile stays null until a
     * successful completion, so an early tap only shows a toast. resolveActivity is checked first
     * so an unhandled MIME type falls back instead of throwing.
     */
    private void openDownloadedFile() {
        if (downloadedFile == null) {
            Toast.makeText(context, "文件未下载成功", Toast.LENGTH_LONG).show();
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setDataAndType(downloadedFile.fileUri, downloadedFile.mimeType);
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(viewIntent);
            } else {
                Toast.makeText(context, "无法打开下载的文件", Toast.LENGTH_LONG).show();
                openUrlFallback(context, url);
            }
        }
    }

    /**
     * Handles the first ACTION_DOWNLOAD_COMPLETE broadcast it receives, then unregisters itself.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                handleComplete(context, intent);
            }
        }

        private void handleComplete(Context context, Intent intent) {
            // The id comes from the broadcast extra, or 0 if it is absent; this local variable
            // shadows the field, which is set to -1 just below so cancelDownload will not
            // unregister twice.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadNewVersion.this.context.unregisterReceiver(this);
            DownloadNewVersion.this.context.getContentResolver().unregisterContentObserver(progressObserver);
            DownloadNewVersion.this.downloadId = -1;

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = getDownloadManager().query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    String mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                    c.close();
                    downloadedFile = new DownloadedFile(Uri.fromFile(new File(filename)), mimeType);
                    openDownloadedFile();
                } else {
                    Toast.makeText(DownloadNewVersion.this.context, "下载新版本失败", Toast.LENGTH_LONG).show();
                    c.close();
                    openUrlFallback(DownloadNewVersion.this.context, url);
                }
            } else {
                c.close();
                openUrlFallback(DownloadNewVersion.this.context, url);
            }
        }
    };

    /**
     * Local file Uri and MIME type of a completed download, as reported by DownloadManager;
     * created only in handleComplete.
     */
    class DownloadedFile {
        private Uri fileUri;
        private String mimeType;

        public DownloadedFile(Uri fileUri, String mimeType) {
            this.fileUri = fileUri;
            this.mimeType = mimeType;
        }
    }

    /**
     * Looked up from the system service once and cached for later calls.
     */
    private DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    /**
     * Reads bytes so far and total size from the download's row. Both stay -1 when the cursor is
     * null or empty, and the cursor is closed in finally even if a column lookup throws.
     */
    private ProgressInfo queryProgress(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = getDownloadManager().query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ProgressInfo(bytesAndStatus[0], bytesAndStatus[1]);
    }

    class ProgressInfo {
        private int bytesSoFar;
        private int totalSize;

        public ProgressInfo(int bytesSoFar, int totalSize) {
            this.bytesSoFar = bytesSoFar;
            this.totalSize = totalSize;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }
}
