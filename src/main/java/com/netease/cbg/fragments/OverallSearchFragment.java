/*
 * Builds its whole view in onCreate: it inflates a layout, creates a ClientWebView that loads the
 * current product's overall search page, and adds the web view's root to the layout's content
 * area. onCreateView then returns that prebuilt root instead of inflating anything. The page can
 * call the show_overall_page method with a file and a title, which opens OverallSearchActivity. As
 * elsewhere, each method hands the call to ThunderUtil when the static hook is set and accepts it,
 * using an else branch instead of an early return.
 */
package com.netease.cbg.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.activities.OverallSearchActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbgbase.utils.JsonUtil;

import org.json.JSONObject;

public class OverallSearchFragment extends BarFragmentBase {
    public static Thunder thunder;

    /**
     * Built in onCreate and returned by onCreateView, so onCreate must run first.
     */
    private LinearLayout rootView = null;
    private ViewGroup contentLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 1696)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 1696);
        } else {
            super.onCreate(savedInstanceState);
            // Uses the activity's inflater, so the fragment must already be attached when onCreate
            // runs.
            rootView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_overall_search, null);
            contentLayout = (ViewGroup) rootView.findViewById(R.id.layout_con);
            // Inherited field, also read when the page path is built below.
            mProductFactory = ProductFactory.getCurrent();
            ClientWebView webView = new ClientWebView(getActivity());
            webView.setOnJsMethodListener(new ClientWebView.OnJsMethodListener() {
                // Separate static hook for the JS listener, independent of the fragment's.
                public static Thunder thunder;

                @Override
                public void onCallMethod(String methodName, JSONObject data) {
                    Class[] types = {String.class, JSONObject.class};
                    if (thunder != null && ThunderUtil.canDrop(new Object[]{methodName, data}, types, this, thunder, false, 1695)) {
                        ThunderUtil.dropVoid(new Object[]{methodName, data}, types, this, thunder, false, 1695);
                    } else {
                        // Any other method name is ignored.
                        if ("show_overall_page".equals(methodName)) {
                            String file = JsonUtil.optString(data, "file");
                            String title = JsonUtil.optString(data, "title");
                            // An empty or missing file starts nothing; the title is passed as is,
                            // even when empty.
                            if (!TextUtils.isEmpty(file)) {
                                Intent intent = new Intent(getActivity(), OverallSearchActivity.class);
                                intent.putExtra("file", file);
                                intent.putExtra("title", title);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            });
            // The path is the product identifier, then "www", then the configured page name, for
            // example "<id>/www/<page>"; the identifier is passed again as the second argument.
            webView.loadFile(String.format("%s/www/%s", mProductFactory.getIdentifier(), mProductFactory.Config.overallSearchPage), mProductFactory.getIdentifier());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Transparent so the layout behind the page shows through.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Adds the web view's root view rather than the web view itself.
            contentLayout.addView(webView.getClientRootView());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Class[] types = {View.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1697)) {
            ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1697);
        } else {
            super.onViewCreated(view, savedInstanceState);
            setupToolbar();
            setTitle("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Class[] types = {LayoutInflater.class, ViewGroup.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1698)) {
            return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1698);
        } else {
            // The parent's returned view is discarded; the root built in onCreate is used.
            super.onCreateView(inflater, container, savedInstanceState);
            return rootView;
        }
    }
}
