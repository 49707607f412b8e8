/*
 * Builds the settings screen: onCreate loads the layout, wires each row in turn, then asks the
 * server for the push-message status. ClientSetting.mAcceptMessagePush is shared state: the toggle
 * reads it and the server callbacks write it, while refreshPushMsgStatus mirrors it into
 * pushMsgStatusView. The cache row shows the combined internal and external cache size. Clearing
 * deletes those folders on the main thread, then clears Glide's disk cache on a pool thread, which
 * posts message 101 back to messageHandler to re-measure. Feedback, protocol, about, update check
 * and debug rows mostly just start other screens.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.common.UpgradeConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.setting.ClientSetting;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.upgrade.NewVersionChecker;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbg.activities.AdvertiseWebviewActivity;
import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.DebugActivity;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends CommonActivityBase {
    /**
     * Assigned in initPushMsgSwitch. refreshPushMsgStatus and the toggle callback write to it, so
     * initPushMsgSwitch must run before either.
     */
    private TextView pushMsgStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because every setup call below looks up its views with findViewById.
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setTitle("设置");
        initPushMsgSwitch();
        refreshCacheSize();
        setupFeedback();
        setupProtocol();
        setupAbout();
        setupVersionInfo();
        setupDebugTools();
        // Runs last, so the label first shows the locally stored value and is only corrected when
        // the server answers.
        fetchPushMsgStatus();
    }

    private void initPushMsgSwitch() {
        View view = findViewById(R.id.push_msg);
        pushMsgStatusView = (TextView) findViewById(R.id.push_msg_tip);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current setting, and the request asks for the opposite state.
                togglePushMessage(ClientSetting.getInstance().mAcceptMessagePush.value());
            }
        });
        // Shows the stored value at once, so the label is not blank while the status request is in
        // flight.
        refreshPushMsgStatus();
    }

    private void refreshPushMsgStatus() {
        if (ClientSetting.getInstance().mAcceptMessagePush.isTrue()) {
            pushMsgStatusView.setText("已打开");
        } else {
            pushMsgStatusView.setText("已关闭");
        }
    }

    private void togglePushMessage(final boolean accepted) {
        Map<String, String> params = new HashMap<String, String>();
        // fetchPushMsgStatus sends the same serial as device_id.
        params.put("device_id", CbgAppUtil.getPhoneSerial(getContext()));
        params.put("type", "3");
        params.put("app_type", AppType.getInstance().getName());
        // If push is currently accepted this sends "close", otherwise "open".
        params.put("do", accepted ? "close" : "open");
        String deviceToken = NgpushHelper.getDeviceToken(getContext());
        // The device token is sent only when one exists.
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("device_token", deviceToken);
        }
        GlobalConfig.getInstance().mRootHttp.get("push_msg_switcher", params,
                new CbgAsyncHttpResponseHandler(this, "加载中") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The local setting and label change only after the server accepts. A
                        // failed request leaves both unchanged.
                        if (accepted) {
                            // The state is set explicitly from the captured value rather than
                            // flipped again, so the setting and the label stay in agreement.
                            ClientSetting.getInstance().mAcceptMessagePush.setFalse();
                            pushMsgStatusView.setText("已关闭");
                        } else {
                            ClientSetting.getInstance().mAcceptMessagePush.setTrue();
                            pushMsgStatusView.setText("已打开");
                        }
                    }
                });
    }

    private void fetchPushMsgStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", CbgAppUtil.getPhoneSerial(getContext()));
        GlobalConfig.getInstance().mRootHttp.get("get_push_msg_status", params,
                new CbgAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Status 1 means on. Any other value, or a missing field (optInt gives 0),
                        // means off.
                        ClientSetting.getInstance().mAcceptMessagePush.setValue(result.optInt
                                ("msg_switcher_status") == 1);
                        // The label is re-read from the setting just written, keeping the on/off
                        // text logic in one place.
                        refreshPushMsgStatus();
                    }

                    // Failures are ignored, keeping the locally stored setting.
                    @Override
                    public void onInvalidResult(JSONObject result) {
                    }

                    @Override
                    public void onException(Throwable error) {
                    }
                });
    }

    /**
     * Created with the activity on the main thread, so messages are handled there. 101 is sent
     * once the image disk cache is cleared.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This must match the value sent from clearImageDiskCache; changing one without
                // the other leaves the size unrefreshed.
                case 101:
                    // Re-measures after the image cache is gone. This also rebinds the row's
                    // listener, so a size that drops to 0 switches the row to the empty-cache
                    // toast.
                    refreshCacheSize();
                    ViewUtils.showToast(SettingActivity.this, "清除成功");
                    break;
                default:
                    break;
            }
        }
    };

    private long getExternalCacheSize() {
        long externalCacheSize = 0;
        try {
            // Any exception thrown while measuring is printed and reported, and the external part
            // then counts as 0, so the total falls back to the internal size.
            externalCacheSize = FileUtil.getFolderSizeInByte(getExternalCacheDir());
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashHandler.uploadCatchedException(ex);
        }
        return externalCacheSize;
    }

    private void refreshCacheSize() {
        View view = findViewById(R.id.clear_cache);
        TextView clearCache = (TextView) findViewById(R.id.cache_size);
        // Internal plus external cache, in bytes.
        long cacheSize = getInternalCacheSize() + getExternalCacheSize();
        // Zero bytes means nothing to clear, so a tap only shows a toast and calls no delete.
        if (cacheSize == 0) {
            clearCache.setText("缓存为空");
            // The click listener is rebound on every refresh to match the current size.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.showToast(SettingActivity.this, "缓存为空");
                }
            });
        } else {
            // Decimal units with integer division: 999 gives "999B", 1500 gives "1K", 2500000
            // gives "2M".
            clearCache.setText(cacheSize < 1000 ? cacheSize + "B" : (
                    cacheSize < 1000000 ? cacheSize / 1000 + "K" : cacheSize / 1000000 + "M"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // File deletion finishes before this returns, but the shown size only updates
                    // when message 101 arrives after the image cache is cleared.
                    clearCache();
                    ViewUtils.showToast(SettingActivity.this, "清除成功");
                }
            });
        }
    }

    private void setupFeedback() {
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupProtocol() {
        View protocolView = findViewById(R.id.protocol);
        // Hidden when no product is current, since the license URL comes from the current product.
        if (SettingData.getCurrentIdentifier() == null) {
            protocolView.setVisibility(View.GONE);
        } else {
            protocolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time, so it follows whichever product is current
                    // then, not the one current at onCreate.
                    String url = ProductFactory.getCurrent().Config.licenseUrl;
                    Intent intent = new Intent(SettingActivity.this, AdvertiseWebviewActivity
                            .class);
                    intent.putExtra("title", "查看协议");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
        }
    }

    private void setupAbout() {
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupVersionInfo() {
        TextView versionInfo = (TextView) findViewById(R.id.version_info);
        // The version name comes from the installed package, prefixed with "V".
        versionInfo.setText("当前版本：V" + AppUtil.getVersionName(this));
        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewVersionChecker versionChecker = NewVersionChecker.getInstance();
                // The checker is a shared singleton, so the upgrade URL is set on it before every
                // check.
                versionChecker.setUpgradeUrl(new UpgradeConfig().getCheckUrl());
                versionChecker.checkUpgrade(SettingActivity.this, true);
            }
        });
    }

    private long getInternalCacheSize() {
        // Unlike the external size, this has no try/catch, so an exception here propagates out of
        // refreshCacheSize.
        return FileUtil.getFolderSizeInByte(getCacheDir());
    }

    /**
     * Internal and external cache files are deleted synchronously. The image disk cache is cleared in the
     * background.
     */
    private void clearCache() {
        // The internal cache is always cleared. The external directory is cleared only when
        // getExternalCacheDir returns a directory, since Android returns null when external
        // storage is unavailable.
        FileUtil.deleteFileInDir(getCacheDir());
        if (getExternalCacheDir() != null) {
            FileUtil.deleteFileInDir(getExternalCacheDir());
        }
        // Returns before the image cache is cleared; the background task reports completion
        // through messageHandler.
        clearImageDiskCache();
    }

    private void setupDebugTools() {
        View view = findViewById(R.id.item_debug_tools);
        // Debug tools are reachable only in non-release builds.
        if (!BuildCheck.isRelease()) {
            // Visibility is set explicitly in both branches, so the layout's default visibility
            // does not matter.
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), DebugActivity.class));
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void clearImageDiskCache() {
        // Glide's disk cache must be cleared off the main thread. The size is refreshed once that
        // is done.
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, not the main thread.
                Glide.get(getContext()).clearDiskCache();
                // Views cannot be touched from this thread, so the refresh is handed to
                // messageHandler, which handles it on the main thread.
                messageHandler.sendEmptyMessage(101);
            }
        });
    }
}
