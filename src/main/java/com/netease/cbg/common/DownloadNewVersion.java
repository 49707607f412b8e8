/*
 * Downloads a file from a URL through the system DownloadManager while a progress dialog is shown,
 * then opens the finished file with an ACTION_VIEW intent. The constructor builds the dialog
 * before starting the download, because the content observer that startDownload registers writes
 * into the dialog's views. Each change in the downloads provider makes that observer re-query the
 * byte counts for downloadId and refresh the bar and texts. The completion broadcast unregisters
 * both listeners, reads the status, path and MIME type, keeps them in downloadedFile and opens the
 * file. The install button later retries opening that stored file.
 */
package com.netease.cbg.common;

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
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cbg.R;
import com.netease.cbgbase.utils.AppUtil;

import java.io.File;

public class DownloadNewVersion {
  private static final Uri MY_DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
  private Context context;
  /**
   * -1 means nothing has been enqueued yet; the observer skips its update until enqueue has
   * returned an id.
   */
  private long downloadId = -1;
  /**
   * Stays null until a completion broadcast reports success, so openDownloadedFile shows a toast
   * instead of opening.
   */
  private DownloadedFile downloadedFile;
  private DownloadManager downloadManager;
  private String url;
  private TextView progressDescView;
  private ProgressBar progressBar;
  private TextView progressPercentView;
  private boolean killOnExit;

  public DownloadNewVersion(Context context, String url, boolean killOnExit) {
    this.context = context;
    this.url = AppUtil.appendUrlCommParams(context, url);
    this.killOnExit = killOnExit;
    // showDialog has to come first: it assigns the views that the progress observer writes to.
    showDialog();
    startDownload();
  }

  private void showDialog() {
    AlertDialog dialog = new AlertDialog.Builder(context, R.style.CbgDialog).create();
    dialog.setCancelable(false);// 防止用户按返回就把进度对话框关掉了
    dialog.show();
    // The layout is set only after show(), and the views are looked up after that, so findViewById
    // searches the inflated layout.
    dialog.setContentView(R.layout.download_progress_dialog);

    progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
    // With a maximum of 100, the whole-number percentage computed by the observer maps straight
    // onto the bar.
    progressBar.setMax(100);
    progressDescView = (TextView) dialog.findViewById(R.id.txt_progress_desc);
    progressPercentView = (TextView) dialog.findViewById(R.id.txt_progress_percent);

    Button installButton = (Button) dialog.findViewById(R.id.btn_install);
    installButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDownloadedFile();
      }
    });

    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        // The dialog is not cancelable, so back would not close it by itself; this cancels it
        // explicitly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dialog1.cancel();
          if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
          }
          return true;
        }
        return false;
      }
    });
  }

  private void startDownload() {
    Uri uri = Uri.parse(url);
    DownloadManager.Request req = new DownloadManager.Request(uri);
    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // The receiver is registered before enqueue, so it is already listening by the time the
    // download can first finish.
    context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    downloadId = getDownloadManager().enqueue(req);

    // 监听下载进度
    context.getContentResolver().registerContentObserver(
      MY_DOWNLOADS_URI, true, progressObserver);
  }

  /**
   * new Handler() binds to the constructing thread's looper, so onChange runs there and updates
   * the views on that thread.
   */
  private ContentObserver progressObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if (downloadId != -1) {
        Progress progress = queryProgress(downloadId);
        progressDescView.setText(String.format("%.2fM/%.2fM",
          progress.downloadedBytes * 1.0 / 1024 / 1024,
          progress.totalBytes * 1.0 / 1024 / 1024));
        // Multiplying by 100L does the math in long; e.g. 5242880 of 10485760 bytes gives
        // 524288000 / 10485760 = 50, shown as "50%" next to "5.00M/10.00M".
        int percent = (int) (progress.downloadedBytes * 100L / progress.totalBytes);
        progressBar.setProgress(percent);
        progressPercentView.setText(percent + "%");
      }
    }
  };

  private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context1, Intent intent) {
      String action = intent.getAction();
      if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        onDownloadComplete(context1, intent);
      }
    }

    private void onDownloadComplete(Context context1, Intent intent) {
      // The id comes from the broadcast extra, defaulting to 0, and shadows the downloadId field.
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      // Both listeners are removed on the first completion broadcast, so the dialog stops updating
      // after it.
      context.unregisterReceiver(this);
      context.getContentResolver().unregisterContentObserver(progressObserver);

      DownloadManager.Query query = new DownloadManager.Query();
      query.setFilterById(downloadId);
      Cursor c = getDownloadManager().query(query);
      // Each of the three branches closes the cursor itself.
      if (c.moveToFirst()) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        if (DownloadManager.STATUS_SUCCESSFUL == status) {
          String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
          String mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
          c.close();
          // Keeping the file lets the install button reopen it if the first attempt is dismissed.
          downloadedFile = new DownloadedFile(Uri.fromFile(new File(filePath)), mimeType);
          openDownloadedFile();
        } else {
          Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
          c.close();
        }
      } else {
        c.close();
      }
    }
  };

  private void openDownloadedFile() {
    if (downloadedFile == null) {
      Toast.makeText(context, "文件未下载成功", Toast.LENGTH_LONG).show();
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is needed when the context is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(downloadedFile.uri, downloadedFile.mimeType);
      // Checking for a handling activity first avoids an ActivityNotFoundException and shows a
      // toast instead.
      if (intent.resolveActivity(context.getPackageManager()) != null)
        context.startActivity(intent);
      else
        Toast.makeText(context, "无法打开下载的文件", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The system service is fetched once and cached.
   */
  private DownloadManager getDownloadManager() {
    if (downloadManager == null) {
      downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    return downloadManager;
  }

  private Progress queryProgress(long id) {
    // Slots hold bytes so far, total bytes and status; the -1 defaults are returned when the
    // cursor is null or empty.
    int[] introspect = new int[]{-1, -1, 0};
    DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
    Cursor cursor = null;
    try {
      cursor = getDownloadManager().query(query);
      if (cursor != null && cursor.moveToFirst()) {
        introspect[0] = cursor.getInt(cursor
          .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        introspect[1] = cursor.getInt(cursor
          .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        introspect[2] = cursor.getInt(cursor
          .getColumnIndex(DownloadManager.COLUMN_STATUS));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return new Progress(introspect[0], introspect[1]);
  }

  /**
   * Holds the URI and MIME type that the ACTION_VIEW intent needs.
   */
  class DownloadedFile {
    private Uri uri;
    private String mimeType;

    public DownloadedFile(Uri uri, String mimeType) {
      this.uri = uri;
      this.mimeType = mimeType;
    }
  }

  /**
   * Byte counts as read from the cursor with getInt.
   */
  class Progress {
    private int downloadedBytes;
    private int totalBytes;

    public Progress(int downloadedBytes, int totalBytes) {
      this.downloadedBytes = downloadedBytes;
      this.totalBytes = totalBytes;
    }
  }
}
