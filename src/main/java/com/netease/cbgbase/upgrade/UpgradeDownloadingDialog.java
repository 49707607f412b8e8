/*
 * Shows a non-cancelable download progress dialog whose install button stays disabled until the
 * download is marked finished. Callers may call setDownloadFinish and setAllFileSize before the
 * dialog is created. The finish flag is stored and reapplied at the end of onCreate. The total
 * size is read by each later setProgress call to build the megabyte text.
 */
package com.netease.cbgbase.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.cbgbase.R;

public class UpgradeDownloadingDialog extends AbsUpgradeDialog {
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressPercentText;
    private TextView titleText;
    private Button confirmButton;

    private boolean downloadFinish;
    /**
     * Total download size in bytes. Any value of zero or below, including the initial -1, makes
     * setProgress leave the megabyte text empty. A new size is not drawn until the next
     * setProgress call.
     */
    private long allFileSize = -1;

    public UpgradeDownloadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_upgrade_downloading);
        setCancelable(false);

        progressBar = findViewById(R.id.progress_bar);
        confirmButton = findViewById(R.id.btn_confirm);
        progressText = findViewById(R.id.tv_progress);
        progressPercentText = findViewById(R.id.tv_progress2);
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        confirmButton.setText("安装");

        setProgress(0);
        setDownloadFinish(downloadFinish);
    }

    /**
     * Does nothing until onCreate has found the views. With progress 50 and allFileSize 10485760,
     * the text reads "5.0/10.0M" and the percent label reads "50%".
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            if (allFileSize > 0) {
                //转成MB单位显示
                progressText.setText(String.format("%.1f/%.1fM", progress / 100f * allFileSize / (1024.0f * 1024f), allFileSize * 1f / (1024.0f * 1024f)));
            } else {
                progressText.setText("");
            }
            progressPercentText.setText(progress + "%");
        }
    }

    /**
     * Before onCreate only the flag is stored, and onCreate applies it later. Marking the download
     * finished forces the bar to 100 and enables the install button. Marking it unfinished
     * disables the button and shows the waiting title.
     */
    public void setDownloadFinish(boolean value) {
        downloadFinish = value;
        if (confirmButton != null) {
            if (downloadFinish) {
                setProgress(100);
                confirmButton.setEnabled(true);
                titleText.setText("下载完成，点击进行安装");
            } else {
                confirmButton.setEnabled(false);
                titleText.setText("下载中，请等待");
            }
        }
    }

    public void setAllFileSize(long allFileSize) {
        this.allFileSize = allFileSize;
    }

    public long getAllFileSize() {
        return allFileSize;
    }
}
