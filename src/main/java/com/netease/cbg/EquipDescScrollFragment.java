/*
 * Shows one page of a swipeable set of equipment descriptions. Each instance is built with a page
 * index and a product id, and gets that page's data map from its host activity through
 * OnGetEquipDataListener. It then loads the product's bundled HTML page in a web view. The host is
 * captured in onAttach and must implement the listener. onCreateView reads the map, and both
 * onViewCreated and getLoadingJavascript depend on that map. The page receives its data as one
 * JSON object passed to setup().
 */
package com.netease.cbg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.widget.ClientWebView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipDescScrollFragment extends BarFragmentBase {
    private ViewGroup container;
    private int index = 0;
    private OnGetEquipDataListener listener;
    private Map<String, String> equipData;
    private ProductFactory product;

    /**
     * Index and product go into the arguments Bundle so that a fragment recreated by the framework
     * gets the same values back in onCreate.
     */
    public static EquipDescScrollFragment newInstance(int index, String product) {
        EquipDescScrollFragment fragment = new EquipDescScrollFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        index = args.getInt("index");
        product = ProductFactory.getProduct(args.getString("product"));
    }

    /**
     * Builds javascript:setup({...}) from the map's create_time, desc and index entries.
     * JSONObject does the string escaping, so no manual quoting is needed, unlike the single-item
     * activity.
     */
    public String getLoadingJavascript() {
        String desc = equipData.get("desc");
        String createTime = equipData.get("create_time");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("create_time", createTime);
            jsonObject.put("desc", desc);
            // This "index" is the map's own entry, not the pager index field. JSONObject.put with
            // a null value leaves the key out, so missing entries are simply absent from the
            // object.
            jsonObject.put("index", equipData.get("index"));
        } catch (JSONException e) {
            // ignored.
        }
        // For example, desc "a" and create_time "t" give
        // javascript:setup({"create_time":"t","desc":"a"}) in some key order.
        return String.format("javascript:setup(%s);", jsonObject.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_with_title, null);
        this.container = (ViewGroup) view.findViewById(R.id.layout_con);

        // The listener is set in onAttach, which the framework calls before onCreateView, so the
        // host can supply this page's map here.
        equipData = this.listener.getEquipData(index);

        ClientWebView clientWebView = new ClientWebView(getActivity());
        clientWebView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            @Override
            public String getLoadedJS() {
                return getLoadingJavascript();
            }
        });
        // Both the JS method listener and the file path are keyed by the product identifier that
        // was resolved in onCreate.
        clientWebView.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(getActivity(), product.getIdentifier()));
        String identifier = product.getIdentifier();
        clientWebView.loadFile(String.format("%s/www/%s", identifier, equipData.get("file")), identifier);
        clientWebView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        clientWebView.setBackgroundColor(Color.TRANSPARENT);

        this.container.addView(clientWebView.getClientRootView());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up only once the view exists, and the title comes from the map that
        // onCreateView loaded.
        setupToolbar();
        setTitle(equipData.get("title"));
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnGetEquipDataListener.
        listener = (OnGetEquipDataListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment no longer refers to the activity.
        listener = null;
    }

    /**
     * Implemented by the host activity to hand out the data map for a given page index.
     */
    public interface OnGetEquipDataListener {
        Map<String, String> getEquipData(int index);
    }
}
