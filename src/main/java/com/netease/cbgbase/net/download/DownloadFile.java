package com.netease.cbgbase.net.download;

/**
 * One file to download: where from, where to, and how far it has come.
 */
public class DownloadFile {
    public String url;
    public String filePath;
    public String errorInfo;
    public DownloadState downloadState;
    public long contentLength;
    public long downloadSize;
    /**
     * Largest accepted length in bytes; zero or less means no limit.
     */
    public long maxLength;
    /**
     * Percent done, 0 to 100.
     */
    public int progress;

    public static DownloadFile createByPath(String filePath, String url) {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.filePath = filePath;
        downloadFile.url = url;
        return downloadFile;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
