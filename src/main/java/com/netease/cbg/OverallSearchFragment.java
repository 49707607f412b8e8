/*
 * Hosts the current product's search page in a web view and opens native screens when the page
 * asks. onCreate does all the view work: it inflates the layout, loads the page and adds the web
 * view to the container. onCreateView then only returns the finished rootLayout, and onViewCreated
 * sets the toolbar and title. The product is read once, from ProductFactory.getCurrent, when the
 * fragment is created.
 */
package com.netease.cbg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbgbase.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Whole-server search tab. Its page opens OverallSearchActivity through the show_overall_page
 * call.
 */
public class OverallSearchFragment extends BarFragmentBase {
    /**
     * Stays null until onCreate runs, and onCreateView returns it as is.
     */
    private LinearLayout rootLayout = null;
    private ViewGroup container;
    private ProductFactory productFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view and web view are built in onCreate, so the page loads once per fragment
        // instance and onCreateView returns this same rootLayout.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_container_with_title, null);
        container = (ViewGroup) rootLayout.findViewById(R.id.layout_con);
        // Read only here, so switching the current product later does not change the page already
        // loaded.
        productFactory = ProductFactory.getCurrent();
        ClientWebView webView = new ClientWebView(getActivity());
        webView.setOnJsMethodListener(new ClientWebView.OnJsMethodListener() {
            @Override
            public void onCallMethod(String functionName, JSONObject params) {
                if ("show_overall_page".equals(functionName)) {
                    String file = JsonUtil.optString(params, "file");
                    String title = JsonUtil.optString(params, "title");
                    // An empty or missing file opens nothing. The title is not checked.
                    if (!TextUtils.isEmpty(file)) {
                        Intent intent = new Intent(getActivity(), OverallSearchActivity.class);
                        intent.putExtra("file", file);
                        // OverallSearchActivity reads these exact extra keys and builds its page
                        // path from the file under the current product's www folder.
                        intent.putExtra("title", title);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        // For example, identifier "p" and page "s.html" give "p/www/s.html".
        String html = String.format("%s/www/%s", productFactory.getIdentifier(), productFactory.Config.overallSearchPage);
        webView.loadFile(html, productFactory.getIdentifier());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(webView.getClientRootView());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setTitle("全服搜索");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of super is ignored, and the inflater and container passed here are not used.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootLayout;
    }
}
