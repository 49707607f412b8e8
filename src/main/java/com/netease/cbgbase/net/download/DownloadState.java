/*
 * Download states; DownloadManager marks a file finished only on SUCCESS.
 */
package com.netease.cbgbase.net.download;

public enum DownloadState {
    DOWNLOADING, SUCCESS, ERROR, CANCEL
}
