/*
 * Pairs a static file's relative path with the hash it should have after download.
 */
package com.netease.cbgbase.staticfiles;

public class DownloadStaticInfo {
    public String fileName;
    public String fileHash;

    public DownloadStaticInfo(String fileName, String fileHash) {
        this.fileName = fileName;
        this.fileHash = fileHash;
    }
}
