/*
 * Lets a user pick a static-file version name, previews the resulting remote MD5 file URL, and
 * triggers a forced download of static files through the StaticFileManager singleton. A per-dialog
 * load config is built in the constructor, seeded from a stored test version when one is saved.
 * The config is edited live from the text field. On confirm, it is swapped into the manager on a
 * background thread for the download and then replaced by the default config. The dialog listens
 * for download results only between onStart and onStop. Results are posted back onto the UI
 * thread, where a toast is shown, the buttons are re-enabled and the progress dialog is closed.
 * The dialog itself closes only on success.
 */
package com.netease.cbg.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.CbgStaticFileLoadConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.common.BottomDialog;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.ToastUtils;

public class UpdateStaticDialog extends BottomDialog implements StaticFileManager.OnStaticDownloadListener {
    /**
     * A non-null value lets ThunderUtil.canDrop short-circuit each method through dropVoid before
     * its normal body runs.
     */
    public static Thunder thunder;

    private EditText versionEdit;
    private TextView urlText;
    private Button confirmButton;
    private ImageButton closeButton;
    /**
     * This config is owned by this dialog, has forceUpdate set, and is handed to the shared
     * manager only for the length of one download.
     */
    private CbgStaticFileLoadConfig loadConfig;
    private ProgressDialog progressDialog;

    public UpdateStaticDialog(NewActivityBase context) {
        super(context);
        progressDialog = new ProgressDialog(context);
        loadConfig = new CbgStaticFileLoadConfig(context);
        loadConfig.setForceUpdate(true);
        // A previously saved test version, if not empty, replaces the config's default version
        // name. It therefore appears prefilled in the text field.
        if (!TextUtils.isEmpty(DefaultSetting.getInstance().mStaticUpdateVersionTest.value())) {
            loadConfig.setVersionName(DefaultSetting.getInstance().mStaticUpdateVersionTest.value());
        }
        // The dialog cannot be dismissed by back or by an outside touch. The close button is the
        // only way out, and it is disabled while a download runs.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1479)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1479);
                return;
            }
        }
        super.onStart();
        // The listener is registered while the dialog is visible and removed in onStop. A result
        // arriving after the dialog stops is not delivered here.
        StaticFileManager.getInstance().addStaticDownloadListener(this);
    }

    @Override
    protected void onStop() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1480)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1480);
                return;
            }
        }
        super.onStop();
        StaticFileManager.getInstance().removeStaticDownloadListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1481)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1481);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_static);
        versionEdit = findViewById(R.id.et_update_version);
        urlText = findViewById(R.id.tv_update_url);
        // Both fields start from the config, so the URL preview matches the version shown.
        versionEdit.setText(loadConfig.getVersionName());
        urlText.setText(loadConfig.getRemoteMd5FileUrl());
        versionEdit.addTextChangedListener(new SimpleTextWatcher() {
            public static Thunder thunder;

            @Override
            public void afterTextChanged(Editable s) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{Editable.class};
                    if (ThunderUtil.canDrop(new Object[]{s}, argTypes, this, thunder, false, 1473)) {
                        ThunderUtil.dropVoid(new Object[]{s}, argTypes, this, thunder, false, 1473);
                        return;
                    }
                }
                super.afterTextChanged(s);
                // Every edit writes the new version name into the config and refreshes the URL
                // preview. Confirm therefore always downloads using the text currently in the
                // field.
                loadConfig.setVersionName(s.toString());
                urlText.setText(loadConfig.getRemoteMd5FileUrl());
            }
        });

        confirmButton = findViewById(R.id.btn_confirm);
        closeButton = findViewById(R.id.btn_close);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1475)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1475);
                        return;
                    }
                }
                // Both buttons stay disabled until a success or error callback re-enables them.
                // This blocks a second download and blocks closing the dialog mid-download.
                v.setEnabled(false);
                closeButton.setEnabled(false);
                progressDialog.show();
                // The download runs off the UI thread. For that reason the callbacks below post
                // their UI work instead of touching views directly.
                new Thread(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1474)) {
                                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1474);
                                return;
                            }
                        }
                        // The order matters. The custom config must be in place before
                        // downloadStaticFiles runs. It is swapped back to the default afterwards
                        // so later users of the shared manager do not keep this dialog's forced
                        // version.
                        StaticFileManager.getInstance().setLoadConfig(loadConfig);
                        StaticFileManager.getInstance().downloadStaticFiles();
                        StaticFileManager.getInstance().setLoadConfig(CbgStaticFileLoadConfig.getDefault());
                    }
                }).start();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1476)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1476);
                        return;
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    public void onStaticFileDownloadSuccess() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1482)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1482);
                return;
            }
        }
        // The callback can arrive on the download thread, so all view, toast and dismiss work is
        // posted to urlText to run on the UI thread.
        urlText.post(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1477)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1477);
                        return;
                    }
                }
                // A successful run can still fetch nothing. checkHasDownloadFile chooses between
                // the updated message and the no-update message.
                if (StaticFileManager.getInstance().checkHasDownloadFile()) {
                    ToastUtils.show(getContext(), "更新成功，回到首页修改即可更新");
                } else {
                    ToastUtils.show(getContext(), "暂无文件更新");
                }
                confirmButton.setEnabled(true);
                closeButton.setEnabled(true);
                progressDialog.dismiss();
                dismiss();
                // The chosen version is stored only after success, so the next time the dialog
                // opens it is prefilled with this version.
                DefaultSetting.getInstance().mStaticUpdateVersionTest.setValue(loadConfig.getVersionName());
            }
        });
    }

    @Override
    public void onStaticFileDownloadError(final String exception) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{exception}, argTypes, this, thunder, false, 1483)) {
                ThunderUtil.dropVoid(new Object[]{exception}, argTypes, this, thunder, false, 1483);
                return;
            }
        }
        urlText.post(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1478)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1478);
                        return;
                    }
                }
                // On error, the dialog stays open with its buttons re-enabled, so the user can
                // change the version and retry.
                ToastUtils.show(getContext(), "更新失败：" + exception);
                confirmButton.setEnabled(true);
                closeButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }


    @Override
    public void onStaticFileDownloadProgress(int currentProgress, int totalSize) {
    }

}
