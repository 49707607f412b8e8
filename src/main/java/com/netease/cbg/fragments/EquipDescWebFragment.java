/*
 * Fragment that hosts a CustomWebView set up from arguments: a URL, a data string handed to the
 * page's setup function, a background color string and a height in pixels. Values come from the
 * fragment's arguments merged with a bundle given to appendArguments, the latter winning on equal
 * keys. Settings are applied when the view is created, or at once if appendArguments arrives after
 * that. The web view is paused, emptied and destroyed when the view goes away.
 */
package com.netease.cbg.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.web.ShowDialogWebHook;
import com.netease.cbgbase.common.BaseFragment;
import com.netease.cbgbase.web.CustomWebView;
import com.netease.cbgbase.web.WebHookDispatcher;
import com.netease.cbgbase.web.hook.JsLoadedWebHook;

public class EquipDescWebFragment extends BaseFragment {
    public static final String KEY_URL = "key_url";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_BG_COLOR = "key_bg_color";
    public static final String KEY_HEIGHT = "key_height";
    // Hot-patch hook; when set, it may take over the methods below.
    public static Thunder thunder;

    private String url;
    private String data;
    private String bgColor;
    /**
     * -1 means no height was given; the layout's own height is kept.
     */
    private int height = -1;
    /**
     * Bundle merged over the fragment arguments on each read.
     */
    private Bundle extraArguments;
    private CustomWebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, paramTypes, this, thunder, false, 1529)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, paramTypes, this, thunder, false, 1529);
            }
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    public void appendArguments(Bundle bundle) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{bundle}, paramTypes, this, thunder, false, 1530)) {
                ThunderUtil.dropVoid(new Object[]{bundle}, paramTypes, this, thunder, false, 1530);
                return;
            }
        }
        extraArguments = bundle;
        // Before the view exists the bundle is only stored; onViewCreated reads it later.
        if (webView != null) {
            readArguments();
            applyViewSettings();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, paramTypes, this, thunder, false, 1531)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, paramTypes, this, thunder, false, 1531);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) findViewById(R.id.web_view);
        readArguments();
        applyViewSettings();
    }

    private void applyViewSettings() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1532)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1532);
        } else {
            // Only a positive height is applied; 0 or -1 leave the layout height as is.
            if (height > 0) {
                ViewGroup.LayoutParams vlp = webView.getLayoutParams();
                vlp.height = height;
                webView.setLayoutParams(vlp);
            }
            if (!TextUtils.isEmpty(bgColor)) {
                // Color.parseColor throws on unrecognised strings; the catch leaves the background
                // unchanged.
                try {
                    webView.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            // Without a URL no hooks are set and nothing loads, so data alone has no effect.
            if (!TextUtils.isEmpty(url)) {
                WebHookDispatcher webHookDispatcher = new WebHookDispatcher();
                if (!TextUtils.isEmpty(data)) {
                    // data is inserted as written into the script, so it must be a valid
                    // JavaScript expression: data {"a":1} gives javascript:setup({"a":1});
                    final String script = String.format("javascript:setup(%s);", data);
                    webHookDispatcher.addWebHook(new JsLoadedWebHook(new JsLoadedWebHook.LoadedJavascriptGetter() {
                        public static Thunder thunder;

                        @Override
                        public String getLoadedJS() {
                            return script;
                        }
                    }));
                }
                // Added whenever a URL is present, with or without data.
                webHookDispatcher.addWebHook(new ShowDialogWebHook(this.getActivity()));
                webView.setWebHookDispatcher(webHookDispatcher);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    private void readArguments() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1533)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1533);
        } else {
            // getArguments is null when no arguments were set, so an empty bundle is used.
            Bundle variableArguments = getArguments();
            if (variableArguments == null) {
                variableArguments = new Bundle();
            }
            if (extraArguments != null) {
                // putAll overwrites equal keys, so appended values win; the merge goes into the
                // arguments bundle itself when one exists.
                variableArguments.putAll(extraArguments);
            }
            url = variableArguments.getString(KEY_URL);
            data = variableArguments.getString(KEY_DATA);
            height = variableArguments.getInt(KEY_HEIGHT, -1);
            // Default "" makes a missing color count as empty and be skipped.
            bgColor = variableArguments.getString(KEY_BG_COLOR, "");
        }
    }

    @Override
    public void onDestroyView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1534)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1534);
            return;
        }
        super.onDestroyView();
        // Any exception during teardown is printed and not rethrown, so onDestroyView always
        // completes.
        try {
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared so a later appendArguments only stores the bundle.
        webView = null;
    }
}
