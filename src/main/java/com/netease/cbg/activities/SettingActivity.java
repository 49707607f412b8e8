/*
 * Runs the settings screen: it shows the app version, the cache size and the push-message switch,
 * with rows that open feedback, the license page, the upgrade check and, outside release builds,
 * the debug screen. onCreate finds the rows, binds clicks, measures the cache and asks the server
 * for the push switch state. Push state lives in ClientSetting, and refreshPushMsgState copies it
 * into the row text after each request. Clearing the cache deletes the cache folders and app
 * storage at once and clears Glide's disk cache on a pool thread, whose completion message on the
 * handler measures the size again. Most methods and callbacks first check their own static thunder
 * field: when it is set and ThunderUtil.canDrop agrees, the call goes to ThunderUtil.drop or
 * dropVoid and the body is skipped.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.common.NewVersionCheckerHelper;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.setting.ClientSetting;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.widget.HorizontalItem;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.StorageUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbg.FeedbackActivity;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * While null, every guarded method here runs its own body; when set, each guard passes its
     * arguments, types and own number to ThunderUtil.canDrop.
     */
    public static Thunder thunder;
    private HorizontalItem itemVersionInfo;
    private HorizontalItem itemClearCache;
    private HorizontalItem itemPushMsg;
    private HorizontalItem itemDebugTools;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            // When the call is handed over, super.onCreate and the layout setup are skipped as
            // well.
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 668)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 668);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setTitle("设置");
        // initViews must run before bindClickListeners and refreshCacheState, because both use the
        // row fields it fills.
        initViews();
        // refreshCacheState runs after this call, so its own listener replaces the generic one
        // bound to item_clear_cache; onClick has no case for that id.
        bindClickListeners();
        refreshCacheState();//刷新缓存状态
        loadPushMsgState();
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 669)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 669);
            return;
        }
        itemVersionInfo = (HorizontalItem) findViewById(R.id.item_version_info);
        itemClearCache = (HorizontalItem) findViewById(R.id.item_clear_cache);
        itemPushMsg = (HorizontalItem) findViewById(R.id.item_push_msg);
        itemDebugTools = (HorizontalItem) findViewById(R.id.item_debug_tools);

        bindAboutListener();
        itemVersionInfo.getThirdTextView().setText("当前版本：V" + AppUtil.getVersionName(this));
        // The debug row is hidden in release builds and shown otherwise.
        itemDebugTools.setVisibility(BuildCheck.isRelease() ? View.GONE : View.VISIBLE);
    }

    private void bindClickListeners() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 670)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 670);
            return;
        }
        itemVersionInfo.setOnClickListener(this);
        itemPushMsg.setOnClickListener(this);
        findViewById(R.id.item_protocol).setOnClickListener(this);
        findViewById(R.id.item_clear_cache).setOnClickListener(this);
        findViewById(R.id.item_feedback).setOnClickListener(this);
        findViewById(R.id.item_debug_tools).setOnClickListener(this);
    }

    private void refreshPushMsgState() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 671)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 671);
            return;
        }
        // Shows "已打开" (on) or "已关闭" (off) from the locally stored flag, not from a fresh server
        // reply.
        if (ClientSetting.getInstance().mAcceptMessagePush.isTrue()) {
            itemPushMsg.getThirdTextView().setText("已打开");
        } else {
            itemPushMsg.getThirdTextView().setText("已关闭");
        }
    }

    /**
     * closePush true asks the server to close pushes; onClick passes the current flag, so on
     * becomes close and off becomes open.
     */
    private void togglePushMsg(final boolean closePush) {
        if (thunder != null) {
            Class[] paramTypes = {boolean.class};
            if (ThunderUtil.canDrop(new Object[]{Boolean.valueOf(closePush)}, paramTypes, this, thunder, false, 672)) {
                ThunderUtil.dropVoid(new Object[]{Boolean.valueOf(closePush)}, paramTypes, this, thunder, false, 672);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", CbgAppUtil.getPhoneSerial(getContext()));
        params.put("type", "3");
        params.put("app_type", AppType.getInstance().getName());
        params.put("do", closePush ? "close" : "open");
        // The device token is sent only when the push helper has a non-empty one.
        String token = NgpushHelper.getDeviceToken(getContext());
        if (!TextUtils.isEmpty(token)) {
            params.put("device_token", token);
        }
        GlobalConfig.getInstance().mRootHttp.get("push_msg_switcher", params, new CbgAsyncHttpResponseHandler(this, "加载中") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] paramTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, paramTypes, this, thunder, false, 662)) {
                        ThunderUtil.dropVoid(new Object[]{response}, paramTypes, this, thunder, false, 662);
                        return;
                    }
                }
                // The stored flag flips only after the server reports success; on failure it keeps
                // its old value.
                ClientSetting.getInstance().mAcceptMessagePush.setValue(!closePush);
                refreshPushMsgState();
            }
        });
    }

    /**
     * Asks the server for this device's switch status and stores it in ClientSetting.
     */
    private void loadPushMsgState() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 673)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 673);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", CbgAppUtil.getPhoneSerial(getContext()));
        GlobalConfig.getInstance().mRootHttp.get("get_push_msg_status", params, new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] paramTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, paramTypes, this, thunder, false, 663)) {
                        ThunderUtil.dropVoid(new Object[]{response}, paramTypes, this, thunder, false, 663);
                        return;
                    }
                }
                // Status 1 means on; any other value means off, and a missing key also reads as
                // off because optInt returns 0.
                ClientSetting.getInstance().mAcceptMessagePush.setValue(response.optInt("msg_switcher_status") == 1);
                refreshPushMsgState();
            }

            @Override
            public void onInvalidResult(JSONObject response) {

            }

            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onFinish() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 664)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 664);
                    return;
                }
                super.onFinish();
                // Refreshes the row whether the request succeeded or not, so it always matches the
                // stored flag.
                refreshPushMsgState();
            }
        });
    }

    /**
     * 获取外部缓存大小
     */
    private long getExternalCacheSize() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 674)) {
            return (Long) ThunderUtil.drop(new Object[0], null, this, thunder, false, 674);
        }
        // Measuring failures are printed, reported to CrashHandler and counted as 0 bytes.
        long size = 0;
        try {
            size = FileUtil.getFolderSizeInByte(getExternalCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.uploadCatchedException(e);
        }
        return size;
    }

    /**
     * 刷新缓存状态
     */
    private void refreshCacheState() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 675)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 675);
            return;
        }
        long internalSize = getInternalCacheSize();
        long externalCacheSize = getExternalCacheSize();
        // Formatting uses decimal thousands with integer division: 999 gives "999B", 1500 gives
        // "1K", and 2,500,000 gives "2M".
        long size = internalSize + externalCacheSize;
        if (size == 0) {
            itemClearCache.getThirdTextView().setText("缓存为空");
            // With nothing cached, clicking the row only shows the "缓存为空" (cache empty) toast.
            itemClearCache.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 665)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 665);
                            return;
                        }
                    }
                    ToastUtils.show(SettingActivity.this, "缓存为空");
                }
            });
        } else {
            String strSize;
            if (size < 1000) {
                strSize = size + "B";
            } else if (size < 1000000) {
                strSize = size / 1000 + "K";
            } else {
                strSize = size / 1000000 + "M";
            }
            itemClearCache.getThirdTextView().setText(strSize);
            itemClearCache.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 666)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 666);
                            return;
                        }
                    }
                    // File and storage deletion finishes before this toast; the Glide part keeps
                    // running, and the handler shows the size again when it ends.
                    clearCache();
                    ToastUtils.show(SettingActivity.this, "清除成功");
                }
            });
        }
    }

    private void bindAboutListener() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 676)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 676);
            return;
        }
        findViewById(R.id.about).setOnClickListener(this);
    }

    /**
     * 获取内部缓存大小
     */
    private long getInternalCacheSize() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 677)) {
            return ((Long) ThunderUtil.drop(new Object[0], null, this, thunder, false, 677)).longValue();
        }
        // The internal size also counts StorageUtil's storage, which clearCache empties through
        // clearAllStorage.
        return FileUtil.getFolderSizeInByte(getCacheDir())
                + StorageUtil.getStorageSize();
    }

    private void clearCache() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 678)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 678);
            return;
        }
        // These deletions run on the calling thread; only the Glide clearing goes to the pool.
        FileUtil.deleteFileInDir(getCacheDir());
        FileUtil.deleteFileInDir(getExternalCacheDir());
        clearImageDiskCache();
        StorageUtil.clearAllStorage();
    }

    /**
     * 清除图片磁盘缓存
     */
    public void clearImageDiskCache() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 679)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 679);
            return;
        }
        // Glide's clearDiskCache must run off the main thread, so it runs on the pool and reports
        // completion through the handler.
        TaskThreaPool.get().execute(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 667)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 667);
                    return;
                }
                Glide.get(getContext()).clearDiskCache();
                handler.sendEmptyMessage(101);
            }
        });
    }

    /**
     * Built without a Looper argument while the activity is created on the main thread, so
     * handleMessage runs there and may update views.
     */
    private Handler handler = new Handler() {
        public static Thunder thunder;

        @Override
        public void handleMessage(Message msg) {
            if (thunder != null) {
                Class[] paramTypes = {Message.class};
                if (ThunderUtil.canDrop(new Object[]{msg}, paramTypes, this, thunder, false, 661)) {
                    ThunderUtil.dropVoid(new Object[]{msg}, paramTypes, this, thunder, false, 661);
                    return;
                }
            }
            switch (msg.what) {
                // 101 is sent only after the Glide disk cache is cleared; the size is measured
                // again and the success toast is shown.
                case 101:
                    refreshCacheState();
                    ToastUtils.show(SettingActivity.this, "清除成功");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 680)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 680);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.item_push_msg:
                // The refresh right after still shows the old stored state; the row changes when
                // the request's onSuccess stores the new value.
                togglePushMsg(ClientSetting.getInstance().mAcceptMessagePush.value());
                refreshPushMsgState();
                break;
            case R.id.item_feedback:
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.item_protocol:
                // The license URL comes from the current product's config and is opened in
                // WebActivity with a fixed title.
                String urlAdd = ProductFactory.getCurrent().Config.licenseUrl;
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("key_param_title", "查看协议");
                intent.putExtra("key_param_url", urlAdd);
                startActivity(intent);
                break;
            case R.id.item_version_info:
                NewVersionCheckerHelper.getInstance().checkUpgrade(this, true);
                break;
            case R.id.item_debug_tools:
                startActivity(new Intent(getContext(), DebugActivity.class));
                break;
        }
    }
}
