/*
 * Checks a JSON endpoint for a newer app version and drives the whole upgrade: the prompt, an APK
 * download through the library DownloadManager, a progress notification, an install intent and
 * failure dialogs. checkUpgrade throttles automatic checks, fetches and parses the response, and
 * handleCheckResult then chooses between an install dialog, an update dialog and a silent Wi-Fi
 * pre-download. downloadFile registers this singleton for progress and state callbacks, which are
 * posted to the UI thread to update the notification and downloading dialog, install on success
 * and count failures. The remembered activity, dialogs, updateData, currentDownloadFile and
 * manualUpgrade are shared across these steps, and setUpgradeUrl has to be called before any
 * check.
 */
package com.netease.cbgbase.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.R;
import com.netease.cbgbase.common.ActivityLifecycleHandler;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TimeInterval;
import com.netease.cbgbase.dialog.CustomDialog;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.download.DownloadFile;
import com.netease.cbgbase.net.download.DownloadManager;
import com.netease.cbgbase.net.download.DownloadState;
import com.netease.cbgbase.net.request.JSONHttpRequest;
import com.netease.cbgbase.setting.CommSetting;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.CustomProgressDialogUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.NetworkUtil;
import com.netease.cbgbase.utils.PermissionUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.utils.StorageUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.utils.ViewUtils;

import java.io.File;

import org.json.JSONObject;

public class NewVersionChecker implements DownloadManager.OnDownloadProgressListener, DownloadManager.OnDownloadStateChangeListener {
    /**
     * A fixed id, so each updateNotification call replaces the same notification and the error
     * path can cancel it.
     */
    private static int notificationId = 9999;
    /**
     * Read only when the two interval fields below are initialized, so changing it afterwards has
     * no effect on their lengths.
     */
    private static boolean debugMode = false;

    /**
     * Static flag set when the user confirms a download or retries, and cleared on manual success
     * or in showDownloadFailure; checkUpgrade does nothing else while it is true. Silent Wi-Fi
     * downloads never set it.
     */
    private static boolean downloading = false;

    private static Singleton<NewVersionChecker> instance = new Singleton<NewVersionChecker>() {
        @Override
        protected NewVersionChecker init() {
            return createInstance();
        }

        protected NewVersionChecker createInstance() {
            return new NewVersionChecker();
        }
    };

    /**
     * checkInterval gates automatic checks (60 in debug, 300 otherwise), and promptInterval gates
     * how often a non-forced prompt reappears (300 in debug, 86400 otherwise), both in
     * TimeInterval's own units.
     */
    private TimeInterval checkInterval = new TimeInterval("upgrade_checker", debugMode ? 60L : 5 * 60L);
    private TimeInterval promptInterval = new TimeInterval("upgrade_prompt", debugMode ? 5 * 60L : 24 * 60 * 60L);

    private UpgradeDialog upgradeDialog;
    private UpgradeInstallDialog installDialog;
    private UpgradeDownloadingDialog downloadingDialog;
    private String upgradeUrl;
    /**
     * Compared with the persisted failure count; with the default 3, the fourth counted failure (4
     * > 3) switches the failure dialog to the browser suggestion.
     */
    private int maxErrorCount = 3;

    private NewVersionChecker() {

    }


    public static NewVersionChecker getInstance() {
        return instance.get();
    }

    public void setDialogHelper(UpgradeDialogHelper helper) {
        AbsUpgradeDialog.setDialogHelper(helper);
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public void setMaxErrorCount(int maxErrorCount) {
        this.maxErrorCount = maxErrorCount;
    }

    /**
     * True only when a is the remembered activity and one of the three dialogs is showing;
     * automatic checks are skipped in that case.
     */
    private boolean isDialogShowing(Activity a) {
        return a == activity && ((upgradeDialog != null && upgradeDialog.isShowing()) || (downloadingDialog != null && downloadingDialog.isShowing())
                || (installDialog != null && installDialog.isShowing()));
    }

    private Activity activity;


    /**
     * Switching to a different activity closes dialogs that belong to the previous one; calling
     * again with the same activity keeps them open.
     */
    private void updateActivity(Activity a) {
        if (activity != a && upgradeDialog != null) {
            ViewUtils.closeDialog(upgradeDialog);
        }
        if (activity != a && installDialog != null) {
            ViewUtils.closeDialog(installDialog);
        }
        if (activity != a && downloadingDialog != null) {
            ViewUtils.closeDialog(downloadingDialog);
        }
        activity = a;
    }

    public void checkUpgrade(final Activity activity, final boolean manual) {
        updateActivity(activity);

        // Manual checks always run unless a download is active. Automatic checks run only when
        // checkInterval allows it and no upgrade dialog is showing. An empty upgradeUrl stops both
        // kinds with a toast.
        if (downloading) {
            if (manual) {
                ToastUtils.showToastCenter(activity, "正在后台下载新版本，请耐心等待");
            }
        } else if (manual || checkInterval.checkOk()) {
            if (manual || !isDialogShowing(activity)) {

                if (TextUtils.isEmpty(upgradeUrl)) {
                    ToastUtils.show(activity, "升级链接为空");
                    return;
                }

                // Uses the field, which updateActivity has just set to the same activity. The
                // dialog is created for both kinds of check but shown only for manual ones, and
                // both callbacks close it.
                final Dialog progressDialog = CustomProgressDialogUtil.createProgressDialog(NewVersionChecker.this.activity, "正在检查更新");
                if (manual) {
                    progressDialog.show();
                }
                final JSONHttpRequest request = new JSONHttpRequest(upgradeUrl) {
                    @Override
                    public void onResponse(final JSONObject s) {
                        ViewUtils.closeDialog(progressDialog);
                        // Parsing and dialog work are posted to the UI handler. A null parse
                        // result counts as up to date in handleCheckResult, while a thrown
                        // exception gives the same toast on manual checks.
                        HandlerUtil.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CheckUpdateData data = CheckUpdateData.parse(s);
                                    handleCheckResult(activity, data, manual);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (manual) {
                                        ToastUtils.show(activity, "已经是最新版本了");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        ViewUtils.closeDialog(progressDialog);
                        HandlerUtil.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (manual) {
                                    ToastUtils.show(activity, "检查更新失败");
                                }
                            }
                        });
                    }
                };

                HttpClient.getInstance().request(request);

            }
        }
    }

    /**
     * Example: with local code 10, a server code of 12 and min_version_code 11, the update is
     * forced because 10 < 11, while a server code of 10 takes the up-to-date branch. Optional
     * updates record the check with setNow(), and forced ones call reset() instead.
     */
    private void handleCheckResult(Context context, CheckUpdateData data, boolean manual) {
        final int localVersionCode = AppUtil.getVersionCode(context);
        if (data == null || data.new_version_code <= localVersionCode) {
            if (manual) {
                ToastUtils.show(context, "已经是最新版本了");
            }
            checkInterval.setNow();
        } else {
            if (!data.isForceUpdate()) {
                checkInterval.setNow();
            } else {
                checkInterval.reset();
            }
            updateData = data;

            // 没有可用的SD卡时无法下载apk
            if (!StorageUtil.isExternalStorageOK()) {
                traceAppError("app_upgrade_error", "sdk not ok");
                ToastUtils.show(context, "SD卡不可用，无法进行更新");
                return;
            }

            // The name is package-versionName-versionCode.apk, for example p-2.1-12.apk, so later
            // checks can find a finished earlier download with checkDownLoadFileExist and go
            // straight to the install dialog.
            DownloadFile downloadFile = DownloadFile.createByPath(StorageUtil.getExternalFile(String.format("%s-%s-%s.apk", context.getPackageName(), data.new_version_name, data.new_version_code)).getAbsolutePath(), data.new_version_portal);
            currentDownloadFile = downloadFile;
            // Prompts on manual checks, on forced updates, or once promptInterval has passed.
            // Otherwise the APK is pre-downloaded silently on Wi-Fi; notifications and
            // auto-install still depend on manualUpgrade, which only the update dialog's buttons
            // set.
            if (manual || promptInterval.checkOk() || data.isForceUpdate()) {
                if (DownloadManager.getInstance().checkDownLoadFileExist(downloadFile)) {
                    showInstallDialog(context, downloadFile);
                } else {
                    showUpdateDialog(context, downloadFile, data);
                }
            } else {
                if (!DownloadManager.getInstance().checkDownLoadFileExist(downloadFile)) {
                    if (NetworkUtil.isWifi(context)) {
                        downloadFile(downloadFile);
                    }
                }
            }
        }
    }


    // for updating UI
    private DownloadFile currentDownloadFile;

    /**
     * The confirm handler first checks the network, then offers install if the APK already exists.
     * Without write permission it falls back to the browser. Otherwise it marks a user-driven
     * download, shows the blocking progress dialog for forced updates or a toast for optional
     * ones, and starts the download. The handler reads the updateData field, which
     * handleCheckResult set to this same data.
     */
    public void showUpdateDialog(final Context context, final DownloadFile downloadFile, final CheckUpdateData data) {
        if (upgradeDialog != null) {
            ViewUtils.closeDialog(upgradeDialog);
        }
        upgradeDialog = new UpgradeDialog(context);
        upgradeDialog.setCheckData(data);
        upgradeDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetworkAvailable(context)) {
                    if (DownloadManager.getInstance().checkDownLoadFileExist(downloadFile)) {
                        showInstallDialog(context, downloadFile);
                    } else {
                        if (!PermissionUtil.checkWriteStoragePermission(context)) {
                            downloadByBrowser(context, data.new_version_portal);
                            return;
                        }
                        upgradeDialog.dismiss();
                        manualUpgrade = true;
                        downloading = true;
                        if (updateData.isForceUpdate()) {
                            showDownloadingDialog(context);
                        } else {
                            ToastUtils.showToastCenter(context, "正在后台下载");
                        }
                        downloadFile(downloadFile);
                    }
                }
            }
        });
        // Declining still pre-downloads on Wi-Fi, but as a non-manual download, and restarts
        // promptInterval so the dialog stays away until it passes.
        upgradeDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualUpgrade = false;
                if (NetworkUtil.isWifi(context)) {
                    downloadFile(downloadFile);
                }
                promptInterval.setNow();
            }
        });
        upgradeDialog.show();
    }

    /**
     * updateData must already be set, because the dialog reads it rather than a parameter.
     * Declining restarts promptInterval just as the update dialog does.
     */
    public void showInstallDialog(final Context context, final DownloadFile downloadFile) {
        if (upgradeDialog != null) {
            ViewUtils.closeDialog(upgradeDialog);
        }
        installDialog = new UpgradeInstallDialog(context);
        installDialog.setCheckData(updateData);
        installDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(downloadFile);
            }
        });
        installDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptInterval.setNow();
            }
        });
        installDialog.show();
    }

    /**
     * Any failure, including a null url, is reported as browse_url_format_error with the url text,
     * which String.valueOf turns into "null" when it is absent.
     */
    public void downloadByBrowser(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url.trim()));
            context.startActivity(intent);
        } catch (Exception e) {
            traceAppError("browse_url_format_error", String.valueOf(url));
            e.printStackTrace();
        }
    }

    /**
     * Both trace methods do nothing until setErrorCallback has been called.
     */
    public void traceAppError(String code, String msg) {
        if (errorCallback != null) {
            errorCallback.onError(code, msg);
        }
    }

    public void traceException(Exception e) {
        if (errorCallback != null) {
            errorCallback.onException(e);
        }
    }


    public void downloadFile(DownloadFile downloadFile) {
        // 下载APK
        DownloadManager.getInstance().downloadFile(downloadFile);
        // 设置监听事件
        DownloadManager.getInstance().removeDownloadStateListener(this);
        // Earlier registrations of this checker are removed before it is added again for this
        // file, so repeated downloads or retries do not stack listeners. The notification call
        // shows 0% only for manual downloads with a launcher activity set.
        DownloadManager.getInstance().removeDownloadProgressStateListener(this);
        DownloadManager.getInstance().addDownloadStateListener(downloadFile, this);
        DownloadManager.getInstance().addDownloadProgressListener(downloadFile, this);

        // 初始化通知栏
        updateNotification(0, false);
    }

    // 下载进度
    @Override
    public void onProgressChange(final DownloadFile downloadFile) {
        LogHelper.e("suntest", "onProgressChange" + downloadFile.progress);
        // Posted to the UI thread; progress 100 switches the notification to its completed form.
        // The dialog's total size is taken from contentLength only when it is not yet positive,
        // for example when the server reported -1.
        HandlerUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                updateNotification(downloadFile.progress, downloadFile.progress == 100);
                if (downloadingDialog != null) {
                    if(downloadingDialog.getAllFileSize() <= 0) {
                        downloadingDialog.setAllFileSize(downloadFile.contentLength);
                    }
                    downloadingDialog.setProgress(downloadFile.progress);
                }

            }
        });
    }

    // 下载状态
    @Override
    public void onDownloadStateChange(final DownloadFile downloadFile) {
        LogHelper.e("suntest", "onDownloadStateChange" + downloadFile.downloadState.name());
        currentDownloadFile = downloadFile;
        // After 200 the runnable reads currentDownloadFile as it stands then, not the callback
        // argument. Success installs only for manual downloads, leaving silent ones for the next
        // check's install dialog. An error cancels the notification; for manual downloads it also
        // increments the persisted failure count and shows the failure dialog on the current
        // foreground activity.
        HandlerUtil.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentDownloadFile.downloadState == DownloadState.SUCCESS) {
                    if (manualUpgrade) {
                        updateNotification(100, true);
                        installApk(currentDownloadFile);
                        if (downloadingDialog != null) {
                            downloadingDialog.setDownloadFinish(true);
                        }
                        downloading = false;
                    }
                } else if (currentDownloadFile.downloadState == DownloadState.ERROR) {
                    traceAppError("app_upgrade_error", currentDownloadFile.errorInfo);
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                    if (manualUpgrade) {
                        CommSetting.get().mInt_UpdateErrorCount.increment();
                        showDownloadFailure(ActivityLifecycleHandler.getInstance().getCurrentActivity());
                    }
                }
            }
        }, 200);
    }

    /**
     * Returns false after a toast, so callers simply stop.
     */
    private boolean checkNetworkAvailable(Context context) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showToastCenter(context, "网络连接异常，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * Falls back to the remembered activity when no foreground activity is known. Too many
     * failures lead to a browser dialog, in which cancelling reopens the update dialog for forced
     * updates. Below that limit, forced updates get a dialog whose only action is a retry, and
     * optional ones get a plain alert.
     */
    private void showDownloadFailure(Activity context) {
        if (context == null) {
            context = activity;
        }

        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
        downloading = false;

        if (CommSetting.get().mInt_UpdateErrorCount.value() > maxErrorCount) {
            final Context finalContext = context;
            CustomDialog dialog = new CustomDialog(context, "更新遇到点问题", "建议打开浏览器进行下载", "打开浏览器", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    downloadByBrowser(finalContext, updateData.new_version_portal);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (updateData.isForceUpdate()) {
                        showUpdateDialog(finalContext, currentDownloadFile, updateData);
                    }
                    dialogInterface.dismiss();
                }
            }, false);
            dialog.setAutoDismiss(updateData.isForceUpdate() ? false : true);
            dialog.show();
        } else if (updateData.isForceUpdate()) {
            final Context finalContext1 = context;
            // The empty negative text and null listener leave retry as the only way out. A retry
            // sets downloading again, restarts the same file and shows the existing downloading
            // dialog.
            CustomDialog dialog = new CustomDialog(context, "抱歉，本次更新失败", "请重试", "立即重试", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (checkNetworkAvailable(finalContext1)) {
                        downloading = true;
                        dialogInterface.dismiss();
                        downloadFile(currentDownloadFile);
                        downloadingDialog.show();
                    }
                }
            }, null, false);
            dialog.setAutoDismiss(false);
            dialog.show();
        } else {
            DialogUtil.alert(context, "抱歉，本次更新失败", "可以通过 设置-检查更新 再次下载", "我知道了");
        }
    }


    /**
     * The dialog is created once and reused. Its size is preset from the server's byte size, and
     * its confirm button installs only after the state has reached SUCCESS.
     */
    private void showDownloadingDialog(Context context) {
        if (downloadingDialog == null) {
            downloadingDialog = new UpgradeDownloadingDialog(context);
        }
        downloadingDialog.setAllFileSize(updateData.new_version_byte_size);

        downloadingDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDownloadFile.downloadState == DownloadState.SUCCESS) {
                    installApk(currentDownloadFile);
                }
            }
        });
        downloadingDialog.setDownloadFinish(false);
        downloadingDialog.show();
    }

    // 更新通知栏
    private void updateNotification(int progress, boolean isDownloadComplete) {
        // Only user-confirmed downloads get a notification, which is built with the remembered
        // activity. A completed download's notification opens the installer. An in-progress one
        // opens launcherActivity and is never posted when that is unset. FLAG_NO_CLEAR keeps users
        // from swiping it away.
        if (!manualUpgrade) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        builder.setAutoCancel(false);
        RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.base_layout_app_upgrade);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContent(remoteViews);
        remoteViews.setTextViewText(R.id.tv_app_name, String.format("%s正在更新", ResourceUtil.getString(R.string.app_name)));

        if (isDownloadComplete) {
            remoteViews.setTextViewText(R.id.tv_progress, "下载完成，点击进行安装");
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, createInstallIntent(currentDownloadFile), 0));
        } else {
            if (launcherActivity == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(activity, launcherActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, intent, 0));

            remoteViews.setTextViewText(R.id.tv_progress, String.format("已下载%s", progress) + "%");
            builder.setContentText(String.format("已下载%s", progress) + "%");
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    private Intent createInstallIntent(DownloadFile df) {
        Uri uri = Uri.fromFile(new File(df.filePath));
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 兼容android 7
        if (Build.VERSION.SDK_INT >= 24) {
            uri = StorageUtil.getUriForFile(CbgBase.getContext(), new File(currentDownloadFile.filePath));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return installIntent;
    }

    /**
     * Any failure to start the installer goes to the error callback instead of propagating.
     */
    private void installApk(DownloadFile df) {
        try {
            activity.startActivity(createInstallIntent(df));
        } catch (Exception e) {
            e.printStackTrace();
            traceException(e);
        }
    }


    /**
     * The last newer-version result, set in handleCheckResult before any dialog appears; the
     * dialogs and failure handling read it. manualUpgrade becomes true on confirm and false on
     * cancel.
     */
    private CheckUpdateData updateData;
    private boolean manualUpgrade;

    public void setLauncherActivity(Class<?> launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    /**
     * Without a launcher class, in-progress notifications are skipped.
     */
    private Class<?> launcherActivity;
    private ErrorCallback errorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Receives the codes used here, app_upgrade_error and browse_url_format_error, plus exceptions
     * from starting the installer.
     */
    public interface ErrorCallback {
        void onError(String code, String msg);

        void onException(Exception e);
    }


    public static class CheckUpdateData {
        public boolean has_new_version;

        public int new_version_code;       // 新版本号
        public String new_version_name;    // 新版本名字
        public String new_version_portal;  // 下载url
        public String new_version_desc;    // 新版本描述
        public int min_version_code;
        public long new_version_byte_size;

        /**
         * min_version_code defaults to 0, so a response without it never forces an update for a
         * non-negative installed code.
         */
        public boolean isForceUpdate() {
            return AppUtil.getVersionCode(CbgBase.getContext()) < min_version_code;
        }

        /**
         * Returns null when has_new_version is false or absent, or when any of the four required
         * fields is missing, because getInt and getString throw and the exception is caught. The
         * minimum code defaults to 0 and the byte size to -1.
         */
        public static CheckUpdateData parse(JSONObject s) {
            try {
                CheckUpdateData data = new CheckUpdateData();
                data.has_new_version = s.optBoolean("has_new_version");
                if (data.has_new_version) {
                    data.new_version_code = s.getInt("new_version_code");
                    data.new_version_name = s.getString("new_version_name");
                    data.new_version_portal = s.getString("new_version_portal");
                    data.new_version_desc = s.getString("new_version_desc");
                    data.min_version_code = s.optInt("min_version_code", 0);
                    data.new_version_byte_size = s.optLong("new_version_byte_size", -1);
                    return data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
