/*
 * Checks for a newer app version against the update URL taken from GlobalConfig. checkInBackground
 * fetches at most once per five minutes, measured from the last successful request time stored
 * under that URL, and quietly saves the response. checkInForeground always fetches, drives a
 * progress dialog through ForegroundUpdateHandler, saves the response and then calls checkUpdate.
 * checkUpdate never touches the network: it reads the last saved response, compares its version
 * codes with the installed one, and shows a forced or an optional download dialog. Nothing can be
 * shown until one fetch has succeeded.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.netease.cbg.common.DownloadNewVersion;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpClient;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbgbase.utils.AppUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本检测
 */
public class NewVersionChecker {
    /**
     * The interval is in seconds and is multiplied by 1000 to compare with milliseconds. With a
     * last request at time T, the next network request is allowed once the current time reaches T
     * + 300,000 ms.
     */
    private static int checkIntervalSeconds = 5 * 60;

    public static void checkInBackground(final Activity activity) {
        // The stored time is keyed by the update URL, so a different URL has no stored time and is
        // fetched at once.
        Long requestTime = SettingData.getRequestTime(
                GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl());
        // 是否需要请求
        if (requestTime == null || requestTime + checkIntervalSeconds * 1000 <= System.currentTimeMillis()) {
            CbgAsyncHttpClient.getUrl(GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl(), null,
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            SettingData.setCheckUpdateData(responseString);
                            // The time is saved only on success; a failure leaves the data and
                            // time unchanged, so the next call tries again at once.
                            SettingData.setRequestTime(GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl(), System.currentTimeMillis()).save();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        }
                    });
        }
    }

    public static void checkInForeground(Activity activity) {
        final ForegroundUpdateHandler handler = new ForegroundUpdateHandler(activity);
        handler.setDialog("检测中...", true);
        // The raw answer is read through a loopj handler that drives the progress dialog of this
        // handler.
        CbgAsyncHttpClient.getUrl(GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl(), null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        handler.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        handler.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only the throwable reaches the handler; the status code and any body of
                        // a failed response are dropped.
                        handler.onException(error);
                    }

                    @Override
                    public void onFinish() {
                        handler.onFinish();
                    }
                });
    }

    /**
     * Its JSON onSuccess is left empty because the raw-bytes overload below, called directly by
     * the adapter, does the work.
     */
    static class ForegroundUpdateHandler extends CbgAsyncHttpResponseHandler {
        public ForegroundUpdateHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(JSONObject result) {

        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Does nothing if the user cancelled the progress dialog or the activity is closing,
            // so no dialog is shown on a finishing activity.
            if (mCancelByUser || mActivity.isFinishing()) {
                return;
            }

            // An empty body shows an error and stores nothing, so any earlier saved data stays in
            // use.
            if (responseBody == null || responseBody.length == 0) {
                new CbgAlertDialog(mActivity, "提示", "服务器错误", "确定").show();
                return;
            }

            String result;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                new CbgAlertDialog(mActivity, "提示", "检查更新数据错误", "确定").show();
                return;
            }

            SettingData.setCheckUpdateData(result);
            SettingData.setRequestTime(GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl(), System.currentTimeMillis()).save();
            // Passes true so the user is told when already up to date, and false so the foreground
            // path never forces an update.
            NewVersionChecker.checkUpdate(mActivity, true, false);
        }
    }

    /*
       * 检查版本更新
       * @param enableLatestTip 已是最新版本时是否提示
       * @param isForceUpdate 低于最低版本时是否强制更新
       */
    public static void checkUpdate(final Activity activity, boolean enableLatestTip, boolean isForceUpdate) {
        // Works only on the saved response; with none yet it returns without any dialog.
        String result = SettingData.getCheckUpdateData();
        if (TextUtils.isEmpty(result)) {
            return;
        }

        final CheckUpdateData parseResult;
        try {
            // Gson fills fields by name, and a missing int stays 0. With no min_version_code, the
            // force test versionCode < 0 can never pass, so only the optional dialog can appear.
            parseResult = GsonFactory.getGson().fromJson(result, CheckUpdateData.class);
            if (parseResult == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int versionCode = AppUtil.getVersionCode(activity);
        // For example, with version 120 installed and new_version_code 125: a min_version_code of
        // 122 with isForceUpdate set gives the forced dialog, while a min of 118 gives the
        // optional one. An equal or higher installed code goes to the else branch.
        if (parseResult.new_version_code > versionCode) {
            if (isForceUpdate && versionCode < parseResult.min_version_code) {
                // 强制更新
                CbgConfirmDialog dialog = new CbgConfirmDialog(activity,
                        "检测到新版本V" + parseResult.new_version_name,
                        parseResult.new_version_desc,
                        "退出", "下载", false);
                dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // Both "退出" and the back key kill the process, so the forced dialog cannot
                        // be dismissed back into the app.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onRightButtonClick() {
                        new DownloadNewVersion(activity, parseResult.new_version_portal, true);
                    }
                });
                dialog.setBackKeyClickListener(new CbgConfirmDialog.CbgConfirmDialogBackKeyListener() {
                    @Override
                    public void onBackKeyClick() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                dialog.show();
            } else {
                CbgConfirmDialog dialog = new CbgConfirmDialog(activity,
                        "检测到新版本V" + parseResult.new_version_name,
                        parseResult.new_version_desc,
                        "暂不更新", "下载", false);
                dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        // Passes false here and true in the forced branch, matching how the dialog
                        // was reached.
                        new DownloadNewVersion(activity, parseResult.new_version_portal, false);
                    }
                });
                dialog.show();
            }
        } else {
            // When already current, the toast appears only if the caller asked for it.
            if (enableLatestTip) {
                ViewUtils.showToast(activity, "已经是最新版本了");
            }
        }
    }

    @SuppressWarnings("unused")
	public static class CheckUpdateData {
        public String new_version_portal;
        public int new_version_code;
        public int min_version_code;
        public String new_version_desc;
        public String new_version_name;
    }
}
