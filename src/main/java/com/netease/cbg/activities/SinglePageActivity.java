/*
 * Shows one bundled web page in a titled screen. The launching intent supplies a serializable
 * string map and a product key: the map's title sets the screen title, its file entry picks the
 * page, and its param entry is passed to a setup call in the page script. Each method first checks
 * the static thunder hook and, when ThunderUtil.canDrop allows, returns ThunderUtil's result
 * instead of running its own body.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbgbase.common.LogHelper;

import java.util.Map;

public class SinglePageActivity extends NewActivityBase {
    public static Thunder thunder;
    private ViewGroup container;
    /**
     * Filled in onCreate and read later by getLoadingJavascript.
     */
    Map<String, String> params = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 682)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 682);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_title);
        setupToolbar();
        container = (ViewGroup) findViewById(R.id.layout_con);
        Intent intent = getIntent();
        // The intent's extras must hold a "data" map with title, file and param entries, which
        // later lines read.
        params = (Map<String, String>) intent.getExtras().getSerializable("data");
        setTitle(params.get("title"));
        mProductFactory = ProductFactory.getProduct(intent.getStringExtra("product"));
        ClientWebView webView = new ClientWebView(this);
        webView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            public static Thunder thunder;

            @Override
            public String getLoadedJS() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 681)) {
                    return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 681);
                }
                // The script is rebuilt from params each time the web view asks for it.
                return getLoadingJavascript();
            }
        });
        webView.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(this, mProductFactory.getIdentifier()));
        // With identifier "abc" and file "x.html", this loads "abc/www/x.html".
        webView.loadFile(String.format("%s/www/%s", mProductFactory.getIdentifier(), params.get("file")), mProductFactory.getIdentifier());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The web view's root view, not the web view itself, goes into the container.
        container.addView(webView.getClientRootView());
    }

    public String getLoadingJavascript() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 683)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 683);
        }
        String param = params.get("param");
        LogHelper.log("param--->" + param.toString());
        // The param text is inserted as is, so {"a":1} yields javascript:setup({"a":1});
        return String.format("javascript:setup(%s);", param);
    }
}
