/*
 * Shows one equipment description in a web view. The item map arrives as the serialized "data"
 * extra, and when a cache key is given, the text from EquipDescCarrier replaces the map's "desc"
 * entry. The product's bundled HTML page named by the map's "file" entry is then loaded. Whenever
 * the web view asks for its startup script, getLoadingJavascript reads the map and passes the
 * description and creation time to render_desc, and also calls show_tab when the tab index is not
 * negative.
 */
package com.netease.cbg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.widget.ClientWebView;

import java.util.Map;

import org.json.JSONObject;

public class EquipDescItemActivity extends NewActivityBase {

    Map<String, String> equipData = null;
    private ProductFactory product;
    private ViewGroup container;
    private int currentIndex = 0;
    private String descText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_title);
        setupToolbar();
        container = (ViewGroup) findViewById(R.id.layout_con);
        Intent intent = getIntent();
        equipData = (Map<String, String>) intent.getExtras().getSerializable("data");
        setTitle(equipData.get("title"));

        // A cached description overrides any "desc" already in the map, so the script built later
        // sends the cached text.
        if (intent.getStringExtra("desc_cache_key") != null) {
            descText = EquipDescCarrier.get(intent.getStringExtra("desc_cache_key"));
            equipData.put("desc", descText);
        }

        // Defaults to 0, so the first tab is shown. Only a negative index passed by the caller
        // leaves out the show_tab call.
        currentIndex = intent.getIntExtra("currentIdx", 0);
        product = ProductFactory.getProduct(intent.getStringExtra("product"));
        ClientWebView clientWebView = new ClientWebView(this);
        clientWebView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            @Override
            public String getLoadedJS() {
                return getLoadingJavascript();
            }
        });
        clientWebView.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(this, product.getIdentifier()));
        String identifier = product.getIdentifier();
        // The path is the product identifier, then "www", then the file name; for example,
        // identifier "abc" and file "desc.html" give "abc/www/desc.html".
        clientWebView.loadFile(String.format("%s/www/%s", identifier, equipData.get("file")), identifier);
        clientWebView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        clientWebView.setBackgroundColor(Color.TRANSPARENT);

        container.addView(clientWebView.getClientRootView());
    }

    public String getLoadingJavascript() {
        String desc = equipData.get("desc");
        // Line breaks are stripped so the text stays inside one script line. A missing or empty
        // description is reported to the tracker along with the whole map, but a script is still
        // returned.
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.replace("\n", "").replace("\r", "");
        } else {
            TrackerHelper.get().traceAppError("equip_desc_error", "" + equipData);
        }
        String descLiteral = toJsString(desc);
        String createTimeLiteral = toJsString(equipData.get("create_time"));
        // For example, currentIndex 2 yields render_desc(desc, time);show_tab(2); while -1 yields
        // only the render_desc call.
        return currentIndex >= 0 ? String.format("javascript:render_desc(%s, %s);show_tab(%s);", descLiteral, createTimeLiteral, currentIndex)
                : String.format("javascript:render_desc(%s, %s);", descLiteral, createTimeLiteral);
    }

    private static String toJsString(String value) {
        // String.valueOf turns null into the text "null". JSONObject.quote wraps the value in
        // double quotes and escapes quotes, backslashes and control characters, so the result is a
        // valid JavaScript string literal.
        return JSONObject.quote(String.valueOf(value));
    }
}
