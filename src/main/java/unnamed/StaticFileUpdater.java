/*
 * Checks a remote MD5 manifest and downloads the static files it lists, reporting the outcome to a
 * StaticFileManager. The copier, load config and manager must be set through the setters before
 * update() is called. update runs performUpdate and turns true into notifyDownloadSuccess, false
 * into notifyDownloadError with errorMessage, and a thrown JSON, IO or hash exception into an
 * error with its text. performUpdate checks config and timing, requests the manifest
 * conditionally, downloads each listed file to a temp path verified by MD5, and then saves the new
 * state in the copier.
 */
package unnamed;

import android.content.Context;

import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.download.DownloadFile;
import com.netease.cbgbase.net.download.DownloadManager;
import com.netease.cbgbase.net.request.HttpRequest;
import com.netease.cbgbase.staticfiles.DownloadStaticInfo;
import com.netease.cbgbase.staticfiles.StaticFileCopier;
import com.netease.cbgbase.staticfiles.StaticFileLoadConfig;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticFileUpdater {

    private Context context;
    private StaticFileManager manager;
    private StaticFileCopier copier;
    private StaticFileLoadConfig loadConfig;

    /**
     * Reason for the latest false result of performUpdate; update reads it right after. It is not
     * cleared between runs.
     */
    private String errorMessage;

    public StaticFileUpdater(Context context) {
        this.context = context;
    }

    /**
     * synchronized stops two updates from running the check, download and save sequence on this
     * instance at the same time.
     */
    public synchronized void update() {
        try {
            boolean updateResult = performUpdate();
            if (updateResult) {
                manager.notifyDownloadSuccess();
            } else {
                manager.notifyDownloadError(errorMessage);
            }
        } catch (JSONException | IOException | NoSuchAlgorithmException e) {
            manager.notifyDownloadError(e.toString());
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean performUpdate() throws IOException, NoSuchAlgorithmException, JSONException {
        Map<String, String> headers = new HashMap<>();

        // A forced update skips the environment check, the interval check and the
        // If-Modified-Since header, so the manifest is requested without a condition.
        if (!loadConfig.isForceUpdate()) {
            if (!loadConfig.canUpdate()) {
                errorMessage = "测试环境不更新";
                return false;
            }

            // A timestamp of 0 means no update has been recorded yet. Example: an interval of 30
            // minutes gives 1,800,000 ms, so an update made 10 minutes ago blocks this one.
            if (copier.getLastUpdateTimestamp() != 0 &&
                    System.currentTimeMillis() - copier.getLastUpdateTimestamp() < loadConfig.getStaticUpdateIntervalMinutes() * 60 * 1000) {
                errorMessage = "更新间隔过短";
                return false;
            }

            if (copier.getLastModified() != null) {
                headers.put("If-Modified-Since", copier.getLastModified());
            }
        }

        // Checked even on forced updates, after the gates above.
        if (!copier.isCopied()) {
            errorMessage = "静态文件未初始化";
            return false;
        }

        HttpRequest request = new HttpRequest(AppUtil.appendUrlCommParams(context, loadConfig.getRemoteMd5FileUrl()));
        request.addHeaders(headers);
        HttpClient.getInstance().syncRequest(request);
        // A 304 answers the If-Modified-Since header: the timestamp is refreshed so the interval
        // check restarts, but the result is still false, so update reports an error.
        if (request.getResponseCode() == 304) { //缓存未修改
            copier.setLastUpdateTimestamp(System.currentTimeMillis());
            copier.saveMd5Data();
            errorMessage = "文件无修改";
            return false;
        }

        if (!request.isSuccess() || request.getResponseJSONObject() == null) {
            errorMessage = "请求失败";
            return false;
        }

        JSONObject md5Json = request.getResponseJSONObject();

        try {
            List<DownloadStaticInfo> downloadStaticInfos = loadConfig.parseDownloadStatic(copier.getMd5Data(), md5Json);

            int totalCount = downloadStaticInfos.size();

            for (int i = 0; i < totalCount; i++) {

                DownloadStaticInfo staticInfo = downloadStaticInfos.get(i);
                // Progress is 1-based and is reported before each download, for example 1 of 3 for
                // the first of three files.
                StaticFileManager.getInstance().notifyStaticFileProgressChanged(i + 1, totalCount);

                // Stops at the first failed file; none of the state below is saved.
                if (!downloadFile(staticInfo.fileName, staticInfo.fileHash)) {
                    errorMessage = "更新文件失败：" + staticInfo.fileName;
                    return false;
                }
            }

            // Reached only after every file has passed, so a failed run keeps the previous
            // timestamp and Last-Modified and the next run asks again.
            StaticVersionStore.getInstance().staticFileMd5.setValue(MD5Util.getMd5(md5Json.toString()));
            copier.setLastUpdateTimestamp(System.currentTimeMillis());
            copier.setLastModified(request.getResponse().header("Last-Modified"));
            copier.saveDownloadDta(downloadStaticInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = "数据解析出错";
            return false;
        }

        return true;
    }


    //下载文件到本地临时文件，并校验md5
    private Boolean downloadFile(String path, String md5) throws IOException, NoSuchAlgorithmException {

        // A temp file whose MD5 already matches is reused without a download, so a retried update
        // skips files it fetched before.
        File tempFile = loadConfig.getLocalTempFileByPath(path);
        if (tempFile.exists()) {
            byte[] fileBytes = FileUtil.readFileByte(tempFile);
            String fileMd5 = MD5Util.getMd5(fileBytes);
            if (fileMd5.equals(md5)) {
                return true;
            }
        }

        File fileDir = tempFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        DownloadFile downloadFile = DownloadFile.createByPath(tempFile.getAbsolutePath(), loadConfig.getRemoteStaticUrl(path));
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        downloadFile.maxLength = 20 * 1024 * 1024;

        if (!DownloadManager.getInstance().syncDownloadFile(downloadFile)) {
            return false;
        }

        byte[] fileBytes = FileUtil.readFileByte(tempFile);
        // The download counts only if the written file can be read and its MD5 equals the manifest
        // value.
        if (fileBytes != null && MD5Util.getMd5(fileBytes).equals(md5)) {
            return true;
        }
        return false;
    }

    public void setCopier(StaticFileCopier copier) {
        this.copier = copier;
    }

    public void setLoadConfig(StaticFileLoadConfig loadConfig) {
        this.loadConfig = loadConfig;
    }

    public void setManager(StaticFileManager manager) {
        this.manager = manager;
    }
}
