/*
 * Shows one equipment description page from bundled HTML in a ClientWebView and fills it through
 * JavaScript. onCreate reads a Serializable string map from the data extra and may replace its
 * desc entry with text fetched from EquipDescCarrier by cache key. It then loads the product's www
 * file named by the map's file entry. The web view obtains getLoadingJavascript through its
 * loaded-JS getter. That method escapes desc and create_time with escapeJsString and builds a
 * javascript: call to render_desc, plus show_tab for the chosen tab index.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.ClientWebView;

import java.util.Map;

public class EquipDescItemActivity extends NewActivityBase {
    /**
     * Same static hook pattern: when set and canDrop accepts, guarded methods return ThunderUtil's
     * result instead of running their body.
     */
    public static Thunder thunder;// thunder ptlint

    /**
     * Holds the page's title, file, desc and create_time strings. It is filled in onCreate and
     * read later by getLoadingJavascript, which therefore relies on onCreate having run.
     */
    Map<String, String> data = null;
    private ViewGroup container;
    private int currentIdx = 0;
    private String desc = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 177)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 177);
                return;
            }
        }// thunder ptlint

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_title);
        setupToolbar();

        container = (ViewGroup) findViewById(R.id.layout_con);

        Intent intent = getIntent();
        data = (Map<String, String>) intent.getExtras().getSerializable("data");
        setTitle(data.get("title"));
        // Text passed by cache key overrides any desc already in the map. Without a key, the map's
        // own desc is used as is.
        if (intent.getStringExtra("desc_cache_key") != null) {
            desc = EquipDescCarrier.get(intent.getStringExtra("desc_cache_key"));
            data.put("desc", desc);
        }
        // Defaults to 0, so show_tab(0) is emitted unless the caller passes a negative index.
        currentIdx = intent.getIntExtra("currentIdx", 0);
        mProductFactory = ProductFactory.getProduct(getIntent().getStringExtra("product"));

        ClientWebView webView = new ClientWebView(this);
        webView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            @Override
            public String getLoadedJS() {
                if (thunder != null) {
                    Class[] paramArgsTypes = null;
                    if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 176)) {
                        return (String) ThunderUtil.drop(new Object[0], paramArgsTypes, this, thunder, false, 176);
                    }
                }// thunder ptlint

                return getLoadingJavascript();
            }
        });
        webView.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(this, mProductFactory.getIdentifier()));
        // The path is the product identifier, then www, then the map's file entry. For example,
        // identifier p1 and file desc.html give p1/www/desc.html.
        webView.loadFile(String.format("%s/www/%s", mProductFactory.getIdentifier(), data.get("file")), mProductFactory.getIdentifier());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(webView.getClientRootView());
    }

    public String getLoadingJavascript() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 178)) {
                return (String) ThunderUtil.drop(new Object[0], paramArgsTypes, this, thunder, false, 178);
            }
        }// thunder ptlint

        // Line breaks are stripped before escaping, so a desc of a, newline, b renders as ab. An
        // empty or missing desc is reported with the whole map, but the script is still built.
        String desc = data.get("desc");
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.replace("\n", "").replace("\r", "");
        } else {
            TrackerHelper.get().traceAppError("equip_desc_error", "" + data);
        }

        String descArg = escapeJsString(desc);
        String createTimeArg = escapeJsString(data.get("create_time"));
        // With currentIdx 2 the result ends in show_tab(2). Only a negative index drops the
        // show_tab call.
        if (currentIdx >= 0) {
            return String.format("javascript:render_desc('%s', '%s');show_tab(%s);", descArg, createTimeArg, currentIdx);
        }
        return String.format("javascript:render_desc('%s', '%s');", descArg, createTimeArg);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The extra 16 chars of capacity leave room for a few escapes before the builder has to
        // grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                case '>':
                case '%':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
