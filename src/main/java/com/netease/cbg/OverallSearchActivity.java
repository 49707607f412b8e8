/*
 * Loads a local HTML page into a ClientWebView and turns calls from the page's JavaScript into
 * native screens. The page file and the title come from the intent extras "file" and "title", and
 * the file is looked up under the current product identifier's www folder. A "search" call opens
 * OverallSearchResultActivity with the call's parameters. A "select_server" call opens
 * AreaSelectActivity for a result, and a successful selection is handed back to the page through
 * set_select_servers. JavaScript alert and confirm are shown as the app's own dialogs, and cookies
 * are synced after each page finishes loading.
 */
package com.netease.cbg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbg.activities.AreaSelectActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverallSearchActivity extends NewActivityBase {
    public static final String KEY_SELECTE_SERVER_RESULT = "key_select_server_result";
    private ClientWebView webView;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_title);
        setupToolbar();
        container = (ViewGroup) findViewById(R.id.layout_con);
        // The CookieSyncManager instance must exist before onPageFinished calls getInstance(),
        // which throws if createInstance was never called.
        CookieSyncManager.createInstance(this);
        Intent intent = getIntent();
        // This must run after container is found, because loadPage adds the web view's root view
        // to it.
        loadPage(intent.getStringExtra("file"));
        setTitle(intent.getStringExtra("title"));
    }

    /**
     * Builds and configures the web view, wires JavaScript calls, dialogs and page-finish
     * handling, then loads the file and attaches the view.
     */
    private void loadPage(String file) {
        webView = new ClientWebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnJsMethodListener(new ClientWebView.OnJsMethodListener() {
            @Override
            public void onCallMethod(String functionName, JSONObject params) {
                Map<String, String> paramsMap;
                // A call without parameters gets an empty map, so both handlers can use
                // containsKey and get without null checks.
                if (params != null) {
                    paramsMap = parseParams(params);
                } else {
                    paramsMap = new HashMap<>();
                }
                // Function names other than these two are ignored.
                if (functionName.equals("search")) {
                    openSearchResult(paramsMap);
                } else if (functionName.equals("select_server")) {
                    openServerSelect(paramsMap);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The page's alert() is confirmed at once, so its script goes on without waiting
                // for the dialog to be dismissed.
                new CbgAlertDialog(OverallSearchActivity.this, "提示", message, "确定", false).show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page's confirm() stays blocked until result is resolved: the left button
                // "取消" cancels it (false) and the right button "确定" confirms it (true).
                CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        result.cancel();
                    }

                    @Override
                    public void onRightButtonClick() {
                        result.confirm();
                    }
                };
                CbgConfirmDialog confirmDialog = new CbgConfirmDialog(OverallSearchActivity.this, "提示", message, "取消", "确定", false);
                confirmDialog.setClickListener(listener);
                // The back key also cancels, so closing the dialog this way still resolves the
                // pending confirm().
                confirmDialog.setBackKeyClickListener(new CbgConfirmDialog.CbgConfirmDialogBackKeyListener() {
                    @Override
                    public void onBackKeyClick() {
                        result.cancel();
                    }
                });
                confirmDialog.show();
                // Returning true tells the WebView that this client shows the dialog itself.
                return true;
            }
        });
        webView.setOnPageFinished(new ClientWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
            }
        });

        // For example, identifier "abc" and file "search.html" give "abc/www/search.html".
        String fileUrl = String.format("%s/www/%s", SettingData.getCurrentIdentifier(), file);
        webView.loadFile(fileUrl, SettingData.getCurrentIdentifier());
        container.addView(webView.getClientRootView());
    }

    /**
     * Copies every key that getString can read into a String map, and skips any key that throws
     * JSONException.
     */
    private Map<String, String> parseParams(JSONObject jsonObject) {
        Map<String, String> params = new HashMap<>();
        Iterator<String> keysIterator = jsonObject.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            try {
                String value = jsonObject.getString(key);
                params.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return params;
    }

    /**
     * Calls without an "act" parameter do nothing. The map is always a HashMap here, so the
     * Serializable cast holds.
     */
    private void openSearchResult(Map<String, String> params) {
        if (!params.containsKey("act")) {
            return;
        }
        Bundle bundle = new Bundle();
        // The key "params" matches OverallSearchResultActivity.EXTRA_PARAMS.
        bundle.putSerializable("params", (Serializable) params);
        Intent intent = new Intent(this, OverallSearchResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openServerSelect(Map<String, String> paramsMap) {
        Bundle bundle = new Bundle();
        bundle.putString("product", SettingData.getCurrentIdentifier());
        bundle.putInt("server_select_type", 2);
        // If the page sent no "servers" value, this extra is null.
        bundle.putString("selected_servers", paramsMap.get("servers"));
        Intent intent = new Intent(this, AreaSelectActivity.class);
        intent.putExtras(bundle);
        // onActivityResult does not check the request code, so any RESULT_OK result is treated as
        // a server selection.
        startActivityForResult(intent, 0x0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String selectedServers = bundle.getString("selected_servers");
            // The string is inserted unquoted as the function's argument, so it must already be a
            // JavaScript literal that set_select_servers accepts.
            String url = String.format("javascript:set_select_servers(%s)", selectedServers);
            webView.loadUrl(url);
        }
    }
}
