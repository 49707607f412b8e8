/*
 * Shows a local HTML page from the current product's www folder in a ClientWebView and links that
 * page to native screens. onCreate reads the "file" and "title" extras and calls loadPage.
 * loadPage builds the web view, wires its JavaScript method calls, alert and confirm dialogs and
 * cookie syncing, then adds it to the layout_con container. A page call named "search" opens
 * EquipListActivity with the page's parameters. A call named "select_server" opens
 * AreaSelectActivity for a result, and onActivityResult passes the chosen servers back into the
 * page through a javascript: URL. The webView field is set only in loadPage and is read in
 * onActivityResult, so a result can only be delivered after the page has been loaded.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.cbg.R;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbgbase.utils.DialogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverallSearchActivity extends NewActivityBase {

    /**
     * When this field is non-null, each method first asks ThunderUtil.canDrop, passing its
     * arguments, their types and this instance. If canDrop returns true, the call goes to
     * ThunderUtil.drop or dropVoid and the method's own body is skipped. The anonymous listeners
     * below follow the same pattern with their own static field.
     */
    public static Thunder thunder;
    /**
     * Created in loadPage and reused by onActivityResult to run script in the page that is already
     * loaded.
     */
    private ClientWebView webView;
    private ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 483)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 483);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_title);
        setupToolbar();
        contentContainer = (ViewGroup) findViewById(R.id.layout_con);
        // The page-finished listener calls CookieSyncManager.getInstance(), which fails unless
        // createInstance has run first, so this must stay before loadPage.
        CookieSyncManager.createInstance(this);

        Intent intent = getIntent();
        String file = intent.getStringExtra("file");
        // No null check is done on file, and String.format renders a null as the text "null" in
        // the path.
        loadPage(file);
        setTitle(intent.getStringExtra("title"));
    }

    private void loadPage(String file) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{file}, argTypes, this, thunder, false, 484)) {
                ThunderUtil.dropVoid(new Object[]{file}, argTypes, this, thunder, false, 484);
                return;
            }
        }
        webView = new ClientWebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnJsMethodListener(new ClientWebView.OnJsMethodListener() {
            public static Thunder thunder;

            @Override
            public void onCallMethod(String method, JSONObject params) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class, JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{method, params}, argTypes, this, thunder, false, 477)) {
                        ThunderUtil.dropVoid(new Object[]{method, params}, argTypes, this, thunder, false, 477);
                        return;
                    }
                }
                // A null params object becomes an empty map, so the open methods always receive a
                // map.
                Map<String, String> paramsMap;
                if (params != null) {
                    paramsMap = parseParams(params);
                } else {
                    paramsMap = new HashMap<String, String>();
                }
                // Method names are matched exactly, and any other name is ignored.
                if (method.equals("search")) {
                    openEquipList(paramsMap);
                } else if (method.equals("select_server")) {
                    openAreaSelect(paramsMap);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public static Thunder thunder;

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{WebView.class, String.class, String.class, JsResult.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url, message, result}, argTypes, this, thunder, false, 480)) {
                        return (boolean) ThunderUtil.drop(new Object[]{view, url, message, result}, argTypes, this, thunder, false, 480);
                    }
                }
                // The alert is confirmed at once, so the script continues without waiting for the
                // user to dismiss the dialog.
                new CbgAlertDialog(OverallSearchActivity.this, "提示", message,
                        "确定", false).show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{WebView.class, String.class, String.class, JsResult.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url, message, result}, argTypes, this, thunder, false, 481)) {
                        return (boolean) ThunderUtil.drop(new Object[]{view, url, message, result}, argTypes, this, thunder, false, 481);
                    }
                }
                // The JsResult is left pending until a button is pressed: the first listener
                // confirms it and the second cancels it.
                DialogUtil.confirm(getContext(), message, "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            public static Thunder thunder;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (thunder != null) {
                                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, argTypes, this, thunder, false, 478)) {
                                        ThunderUtil.dropVoid(new Object[]{dialog, which}, argTypes, this, thunder, false, 478);
                                        return;
                                    }
                                }
                                result.confirm();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public static Thunder thunder;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (thunder != null) {
                                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, argTypes, this, thunder, false, 479)) {
                                        ThunderUtil.dropVoid(new Object[]{dialog, which}, argTypes, this, thunder, false, 479);
                                        return;
                                    }
                                }
                                result.cancel();
                            }
                        });
                // Returning true tells the WebView this client handles the confirm, so it waits on
                // the JsResult instead of showing its own dialog.
                return true;
            }
        });
        webView.setOnPageFinished(new ClientWebView.OnPageFinishedListener() {
            public static Thunder thunder;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{WebView.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url}, argTypes, this, thunder, false, 482)) {
                        ThunderUtil.dropVoid(new Object[]{view, url}, argTypes, this, thunder, false, 482);
                        return;
                    }
                }
                // Flushes cookies set by the page after each page load finishes.
                CookieSyncManager.getInstance().sync();
            }
        });

        // For example, with identifier "abc" and file "search.html" the path is
        // "abc/www/search.html". The identifier is also passed to loadFile as its second argument.
        String htmlPath = String.format("%s/www/%s",
                SettingData.getCurrentIdentifier(), file);
        webView.loadFile(htmlPath, SettingData.getCurrentIdentifier());
        // The client root view is added to the container, not the bare WebView.
        contentContainer.addView(webView.getClientRootView());
    }

    /**
     * Copies only the top-level keys, each read with getString, which turns a value such as 3 into
     * "3". Any key whose read throws JSONException is skipped rather than failing the whole map.
     */
    private Map<String, String> parseParams(JSONObject paramsObj) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{paramsObj}, argTypes, this, thunder, false, 485)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{paramsObj}, argTypes, this, thunder, false, 485);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> iter = paramsObj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                params.put(key, paramsObj.getString(key));
            } catch (JSONException ignored) {
            }
        }
        return params;
    }

    private void openEquipList(Map<String, String> params) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, argTypes, this, thunder, false, 486)) {
                ThunderUtil.dropVoid(new Object[]{params}, argTypes, this, thunder, false, 486);
                return;
            }
        }
        // Without an "act" key the search call does nothing. When "act" is present, every entry is
        // copied into a Bundle as a string and sent under "key_query_params".
        if (params.containsKey("act")) {
            Bundle bundle = new Bundle();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            Intent intent = new Intent(this, EquipListActivity.class);
            intent.putExtra("key_query_params", bundle);
            this.startActivity(intent);
        }
    }

    private void openAreaSelect(Map<String, String> params) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, argTypes, this, thunder, false, 487)) {
                ThunderUtil.dropVoid(new Object[]{params}, argTypes, this, thunder, false, 487);
                return;
            }
        }
        // The product identifier and the page's "servers" value go to AreaSelectActivity
        // unchanged. The "servers" value is null if the page omitted it.
        Bundle bundle = new Bundle();
        bundle.putString("product", SettingData.getCurrentIdentifier());
        bundle.putInt("server_select_type", 2);
        String servers = params.get("servers");
        bundle.putString("selected_servers", servers);
        Intent intent = new Intent(this, AreaSelectActivity.class);
        intent.putExtras(bundle);
        // Request code 0 is used. onActivityResult does not check the code, so any RESULT_OK
        // result is handled as a server selection.
        this.startActivityForResult(intent, 0);
    }

    public static final String KEY_SELECTE_SERVER_RESULT = "key_select_server_result";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, argTypes, this, thunder, false, 488)) {
                ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, argTypes, this, thunder, false, 488);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The servers string is inserted raw into the URL, so it must already be a JavaScript
        // literal. For example, "[1,2]" yields "javascript:set_select_servers([1,2])".
        if (resultCode == RESULT_OK) {
            String servers = data.getExtras().getString("selected_servers");
            String jsonStr = String.format("javascript:set_select_servers(%s)", servers);
            webView.loadUrl(jsonStr);
        }
    }
}
