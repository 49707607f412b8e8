/*
 * Builds the settings screen. onCreateView inflates the layout and wires each row in turn: the
 * push toggle, the cache size and clear action, feedback, about, and the version label with its
 * update check. onViewCreated then sets up the toolbar and title. The push row reads and writes
 * one boolean in the private "com.netease.cbg.setting" preferences. The cache row measures the
 * external cache directory through FileUtil and reruns its own setup after clearing. Every init
 * method looks up views in rootView, so they can only run after it is inflated.
 */
package com.netease.cbg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbg.util.NewVersionChecker;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbg.activities.AboutActivity;

import java.io.File;

public class MoreFragment extends BarFragmentBase {
    public static final String MSG_PUSH_SETTING_KEY = "accept_message_push";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the returned view is attached by the fragment
        // framework. The init calls below all read from rootView, so this assignment must come
        // first.
        rootView = inflater.inflate(R.layout.activity_setting, container, false);
        initPushSetting();
        initCacheSetting();
        initFeedback();
        initAbout();
        initVersion();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setTitle("设置");
    }

    private void initPushSetting() {
        View pushView = rootView.findViewById(R.id.push_msg);
        final TextView tipView = (TextView) rootView.findViewById(R.id.push_msg_tip);
        final SharedPreferences prefs = getActivity().getSharedPreferences("com.netease.cbg.setting", Context.MODE_PRIVATE);
        // A missing key counts as on, so a fresh install shows the on label.
        if (prefs.getBoolean(MSG_PUSH_SETTING_KEY, true))
            tipView.setText("已打开");
        else
            tipView.setText("已关闭");
        pushView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click re-reads the stored value rather than trusting the label, then writes
                // the opposite with commit(). commit() saves synchronously before the label is
                // updated.
                if (prefs.getBoolean(MSG_PUSH_SETTING_KEY, true)) {
                    prefs.edit().putBoolean(MSG_PUSH_SETTING_KEY, false).commit();
                    tipView.setText("已关闭");
                } else {
                    prefs.edit().putBoolean(MSG_PUSH_SETTING_KEY, true).commit();
                    tipView.setText("已打开");
                }
            }
        });
    }

    private void initCacheSetting() {
        View clearButton = rootView.findViewById(R.id.clear_cache);
        final TextView cacheSizeView = (TextView) rootView.findViewById(R.id.cache_size);
        long size = getCacheSize();
        // An empty cache gets a handler that only shows a toast, so clicking never tries to delete
        // anything.
        if (size == 0) {
            cacheSizeView.setText("缓存为空");
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.showToast(getActivity(), "缓存为空");
                }
            });
        } else {
            String sizeStr;
            // Sizes use decimal units and truncating integer division: 999 bytes shows 999B,
            // 12,345 shows 12K and 1,500,000 shows 1M.
            if (size < 1000) sizeStr = size + "B";
            else if (size < 1000000) sizeStr = (size / 1000) + "K";
            else sizeStr = (size / 1000000) + "M";
            cacheSizeView.setText(sizeStr);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearCache();
                    // Running the setup again re-measures the directory and replaces this
                    // listener. If the cache now measures zero, the row switches to the empty
                    // label and the toast-only handler.
                    initCacheSetting();
                    ViewUtils.showToast(getActivity(), "清除成功");
                }
            });
        }
    }

    private void initFeedback() {
        rootView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAbout() {
        rootView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initVersion() {
        TextView versionView = (TextView) rootView.findViewById(R.id.version_info);
        versionView.setText("当前版本：V" + AppUtil.getVersionName(getActivity()));
        rootView.findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewVersionChecker.checkInForeground(getActivity());
            }
        });
    }

    /**
     * Measures the same external cache directory that clearCache deletes from, so the shown size
     * and the clear action refer to one place.
     */
    private long getCacheSize() {
        File cacheDir = getActivity().getExternalCacheDir();
        return FileUtil.getFolderSizeInByte(cacheDir);
    }

    private void clearCache() {
        FileUtil.deleteFileInDir(getActivity().getExternalCacheDir());
    }
}
