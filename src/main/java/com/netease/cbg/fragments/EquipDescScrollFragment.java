/*
 * Shows one equipment description page in a ClientWebView under a toolbar. newInstance stores an
 * index and a product string, onAttach takes the host as OnGetEquipDataListener, and onCreate
 * reads the index and resolves the product. onCreateView asks the host for that index's data map,
 * loads the page file named by the map's file entry from the product's www folder, and gives the
 * web view a JavaScript setup call built from the same map. onViewCreated then uses the map's
 * title for the toolbar. equipData is shared state set in onCreateView and read by the later
 * steps, so those steps rely on this order.
 */
package com.netease.cbg.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.ClientWebView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 放虚拟装备Fragment
 *
 */
public class EquipDescScrollFragment extends BarFragmentBase {
    public static Thunder thunder;

    /**
     * Tells which entry to ask the host for; read from the arguments in onCreate.
     */
    private int index = 0;
    private OnGetEquipDataListener equipDataListener;
    /**
     * Host-supplied map read for the keys desc, create_time, index, file and title; null until
     * onCreateView runs.
     */
    private Map<String, String> equipData;
    private ViewGroup container;

    public static EquipDescScrollFragment newInstance(int index, String productStr) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, String.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(index), productStr}, argTypes, null, thunder, true, 1514)) {
                return (EquipDescScrollFragment) ThunderUtil.drop(new Object[]{new Integer(index), productStr}, argTypes, null, thunder, true, 1514);
            }
        }
        EquipDescScrollFragment equipDescScrollFragment = new EquipDescScrollFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("product", productStr);
        equipDescScrollFragment.setArguments(bundle);
        return equipDescScrollFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1515)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1515);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needs the arguments bundle that newInstance sets.
        index = bundle.getInt("index");
        // Replaces the current product chosen in the superclass onCreate with the product named in
        // the arguments.
        mProductFactory = ProductFactory.getProduct(bundle.getString("product"));
    }

    /**
     * Builds a javascript: URL that calls setup with a JSON object of the page data. For example,
     * desc a, create_time t and index 0 give a call like
     * javascript:setup({"create_time":"t","desc":"a","index":"0"}); with keys possibly in another
     * order. A missing map entry leaves its key out of the object.
     */
    public String getLoadingJavascript() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1516)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1516);
        } else {
            String desc = equipData.get("desc");
            String createTime = equipData.get("create_time");
            JSONObject data = new JSONObject();
            try {
                data.put("create_time", createTime);
                data.put("desc", desc);
                data.put("index", equipData.get("index"));
            } catch (JSONException ignored) {
            }
            return String.format("javascript:setup(%s);", data.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1517)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1517);
            }
        }
        // Inflated with a null root, so layout params on the XML root are not applied.
        final View rootView = inflater.inflate(R.layout.fragment_container_with_title, null);
        this.container = (ViewGroup) rootView.findViewById(R.id.layout_con);
        // Requires onAttach to have set the listener; the map is fetched again each time the view
        // is created.
        equipData = equipDataListener.getEquipData(index);
        ClientWebView clientWebView = new ClientWebView(getActivity());
        // The web view pulls its setup script through this getter, so it sees equipData as it is
        // when the getter is called.
        clientWebView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            public static Thunder thunder;

            @Override
            public String getLoadedJS() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1513)) {
                    return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1513);
                }
                return getLoadingJavascript();
            }
        });
        clientWebView.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(getActivity(), mProductFactory.getIdentifier()));
        // The path is the product identifier, then www, then the file entry; for example,
        // identifier xy and file a.html give xy/www/a.html.
        clientWebView.loadFile(String.format("%s/www/%s", mProductFactory.getIdentifier(), equipData.get("file")), mProductFactory.getIdentifier());
        clientWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        clientWebView.setBackgroundColor(Color.TRANSPARENT);
        // The web view's own root view is what gets added into the layout_con container.
        this.container.addView(clientWebView.getClientRootView());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1518)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1518);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so equipData is already set when the title is read.
        setupToolbar();
        setTitle(equipData.get("title"));
        // In CbgBaseFragment, setDisplayHomeAsUpEnabled(true) already sets the black back icon,
        // and setNavigationIcon sets the same icon again when mToolbar is not null.
        setDisplayHomeAsUpEnabled(true);
        setNavigationIcon();
    }


    @Override
    public void onAttach(Activity activity) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, argTypes, this, thunder, false, 1519)) {
                ThunderUtil.dropVoid(new Object[]{activity}, argTypes, this, thunder, false, 1519);
                return;
            }
        }
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement OnGetEquipDataListener.
        equipDataListener = (OnGetEquipDataListener) activity;
    }

    @Override
    public void onDetach() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1520)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1520);
            return;
        }
        super.onDetach();
        equipDataListener = null;
    }

    /**
     * Implemented by the host to supply the string map for a given page index.
     */
    public interface OnGetEquipDataListener {
        Map<String, String> getEquipData(int index);
    }
}
