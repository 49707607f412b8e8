/*
 * Shows one level of an item-kind tree as a vertical list of rows, and sends a tap either to a
 * deeper level or to an item list. onCreate takes this level's JSON from the fragment arguments
 * or, when none is given, from the current product config. loadKindData parses that JSON through
 * getKindListFromJson into kindList and puts a "全部" row for the current kindId at the front.
 * onCreateView then has EquipKindGenerator build one row per kindList entry, with dividers. Each
 * row's _OnItemClickListener opens another EquipKindActivity when the entry has non-empty
 * "childs", and an EquipListActivity otherwise. kindList, kindId, kindName and fairShow are shared
 * by all these steps, so onCreate must run before the view is built or any row is tapped.
 */
package com.netease.cbg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipKindActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class EquipKindFragment extends BarFragmentBase {

    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    /**
     * When this is non-null, every method of the outer class first asks ThunderUtil.canDrop
     * whether to hand the call to ThunderUtil.drop or dropVoid. If so, the method returns that
     * result without running its own body. The nested classes check their own static hooks in the
     * same way.
     */
    public static Thunder thunder;
    /**
     * Kind id of this level, 0 when the arguments give none. It becomes the id of the "全部" row.
     * Rows whose id equals it reuse kindName as their title and show no kind icon.
     */
    private int kindId = 0;
    /**
     * Title of this level as passed in the arguments. It may be null; buildTitle then falls back
     * to "全部物品" for rows that reuse it.
     */
    private String kindName = null;
    /**
     * Raw JSON array of this level's kinds. Each element's "childs" text becomes the kind_data of
     * the next level.
     */
    private String kindData;

    /**
     * Rows in display order, each a flat string map of one JSON object, with the "全部" row at index
     * 0 once loadKindData succeeds. It stays null when parsing fails or the array is empty, and
     * the view then gets no rows.
     */
    List<Map<String, String>> kindList = null;

    private ViewGroup container;
    /**
     * Read from "is_fair_show". When true, only kinds with a nonzero "fair_show_time" are kept and
     * titles get the "公示期-" prefix. The flag is also forwarded to every screen opened from here.
     */
    private boolean fairShow = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1571)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1571);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // mProductFactory must be set before loadKindData and before any click, because icons, the
        // server id and the filter config are all read from it.
        mProductFactory = ProductFactory.getCurrent();

        Bundle bundle = getArguments();
        if (bundle != null) {
            fairShow = bundle.getBoolean("is_fair_show");
            kindId = bundle.getInt("kindid", 0);
            kindName = bundle.getString("kind_name");
            kindData = bundle.getString("kind_data");
        }

        // Arguments take priority over the config, so a child level shows only the childs array
        // its parent passed. The top level reads the whole tree from mProductFactory.Config.
        if (kindData != null) {
            loadKindData(kindData);
        } else {
            try {
                kindData = mProductFactory.Config.getKindData();
                loadKindData(kindData);
            } catch (IOException e) {
                e.printStackTrace();
                // If the config read fails, kindList stays null and the screen shows no rows, only
                // this toast.
                ToastUtils.show(getActivity(), "加载商品分类列表失败");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, parent, savedInstanceState}, argTypes, this, thunder, false, 1572)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, parent, savedInstanceState}, argTypes, this, thunder, false, 1572);
            }
        }
        super.onCreateView(inflater, parent, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_equip_kind, parent, false);

        container = (ViewGroup) view.findViewById(R.id.layout_con);
        new EquipKindGenerator().addItems(container);
        return view;
    }


    /**
     * Parses json into kindList and puts a row for kindId at index 0. A JSONException shows a
     * toast and returns before the assignment, so kindList keeps its previous value.
     */
    private void loadKindData(String json) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{json}, argTypes, this, thunder, false, 1573)) {
                ThunderUtil.dropVoid(new Object[]{json}, argTypes, this, thunder, false, 1573);
                return;
            }
        }
        try {
            kindList = getKindListFromJson(json, fairShow);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(getActivity(), "加载商品分类列表失败");
            return;
        }
        // an empty JSON array yields no list
        if (kindList == null) {
            return;
        }

        // The synthetic row has only kindid and kind_name; for example, with kindId 5 and two
        // parsed kinds A and B, kindList becomes ["全部"(5), A, B]. Having no "childs" key, it
        // always opens the item list.
        Map<String, String> item = new HashMap<>();
        item.put("kindid", String.valueOf(kindId));
        item.put("kind_name", "全部");
        kindList.add(0, item);
    }

    /**
     * Builds the row views from kindList into a parent. It reads the outer fragment's state
     * directly, so it is only used after onCreate has filled kindList.
     */
    public class EquipKindGenerator {
        public static Thunder thunder;

        private EquipKindGenerator() {
        }

        /**
         * Adds rows in kindList order. A grey strip one pixel high sits between the "全部" row and
         * the first real kind, and a drawable divider sits between later rows. For three entries
         * the children are row0, strip, row1, divider, row2.
         */
        private void addItems(ViewGroup parent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{parent}, argTypes, this, thunder, false, 1566)) {
                    ThunderUtil.dropVoid(new Object[]{parent}, argTypes, this, thunder, false, 1566);
                    return;
                }
            }
            if (kindList != null) {
                for (int i = 0; i < kindList.size(); i++) {
                    // 全部 特殊处理
                    if (i == 1) {
                        View divider = createDivider(1);
                        divider.setBackgroundColor(getResources().getColor(R.color.pre_grey2));
                        parent.addView(divider);
                    }
                    if (i > 1) {
                        parent.addView(getLineView());
                    }
                    parent.addView(getView(i, parent));
                }
            }
        }

        /**
         * Inflates a new row for index i on every call. A non-empty "kind_desc" shows the
         * description and hides the arrow; otherwise only the arrow shows. The click listener
         * keeps the index, so kindList must not be reordered after the rows are built.
         */
        public View getView(int i, ViewGroup parent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{int.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{i, parent}, argTypes, this, thunder, false, 1567)) {
                    return (View) ThunderUtil.drop(new Object[]{i, parent}, argTypes, this, thunder, false, 1567);
                }
            }
            View v = getActivity().getLayoutInflater().inflate(R.layout.equip_kind_item, parent, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageview_icon);
            TextView txtName = (TextView) v.findViewById(R.id.txt_name);
            TextView txtDesc = (TextView) v.findViewById(R.id.txt_desc);
            ImageView imageViewArrow = (ImageView) v.findViewById(R.id.imageview_arrow);
            Map<String, String> item = kindList.get(i);
            bindIcon(imageView, item);
            txtName.setText(item.get("kind_name"));
            if (item.get("kind_desc") != null && !"".equals(item.get("kind_desc"))) {
                txtDesc.setText(item.get("kind_desc"));
                txtDesc.setVisibility(View.VISIBLE);
                imageViewArrow.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.GONE);
                imageViewArrow.setVisibility(View.VISIBLE);
            }
            v.setOnClickListener(new _OnItemClickListener(i));
            return v;
        }

        /**
         * One-pixel divider drawn with equip_kind_divider, used between rows after the first real
         * kind.
         */
        public View getLineView() {
            if (thunder != null) {
                Class[] argTypes = null;
                if (ThunderUtil.canDrop(new Object[0], argTypes, this, thunder, false, 1568)) {
                    return (View) ThunderUtil.drop(new Object[0], argTypes, this, thunder, false, 1568);
                }
            }
            View divider = createDivider(1);
            divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.equip_kind_divider));
            return divider;
        }

        /**
         * An entry with "equip_type" gets its icon from the equip-type URL. Otherwise, a kind
         * whose id differs from this level's kindId uses the kind icon URL. Rows with no kindid,
         * or with an id equal to kindId such as the "全部" row, hide the icon.
         */
        private void bindIcon(ImageView imageView, Map<String, String> item) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{ImageView.class, Map.class};
                if (ThunderUtil.canDrop(new Object[]{imageView, item}, argTypes, this, thunder, false, 1569)) {
                    ThunderUtil.dropVoid(new Object[]{imageView, item}, argTypes, this, thunder, false, 1569);
                    return;
                }
            }
            if (item.get("equip_type") != null) {
                String url = mProductFactory.Config.getEquipTypeIconUrl(item.get("equip_type"));
                ImageHelper.getInstance().display(imageView, url);
            } else {
                // 只有当 kindId 不等时才去下载图标
                if (item.get("kindid") != null && Integer.valueOf(item.get("kindid")) != kindId) {
                    String url = mProductFactory.Config.getKindIconUrl(item.get("kindid"));
                    ImageHelper.getInstance().display(imageView, url);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the row index given at build time and looks the entry up again in kindList on every
     * click.
     */
    public class _OnItemClickListener implements View.OnClickListener {
        public static Thunder thunder;
        private int position;

        public _OnItemClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1570)) {
                    ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1570);
                    return;
                }
            }
            Map<String, String> item = kindList.get(position);

            // -1 marks an entry without "kindid". Both open methods then leave "kindid" out of
            // what they pass on.
            int subKindId = -1;
            if (item.get("kindid") != null) {
                subKindId = Integer.parseInt(item.get("kindid"));
            }

            String subKindData = item.get("childs");
            // A missing or literal "[]" childs value counts as a leaf kind and opens the item
            // list. Any other string, such as a non-empty JSON array, is handed to the next level
            // as its kind_data.
            if ("[]".equals(subKindData) || subKindData == null) {
                openEquipList(item, subKindId);
            } else {
                openSubKind(item, subKindId, subKindData);
            }
        }
    }

    /**
     * 下级分类列表
     */
    private void openSubKind(Map<String, String> item, int subKindId, String subKindData) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Map.class, int.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{item, subKindId, subKindData}, argTypes, this, thunder, false, 1575)) {
                ThunderUtil.dropVoid(new Object[]{item, subKindId, subKindData}, argTypes, this, thunder, false, 1575);
                return;
            }
        }
        // Fills the same argument keys that onCreate reads (kindid, kind_data, is_fair_show,
        // kind_name), so the next level rebuilds its rows from subKindData.
        String kindName = item.get("kind_name");
        Bundle params = new Bundle();
        if (subKindId >= 0) {
            params.putInt("kindid", subKindId);
        }

        Intent intent = new Intent(getContext(), EquipKindActivity.class);
        params.putString("kind_data", subKindData);
        params.putBoolean("is_fair_show", fairShow);
        // A child whose id equals this level's kindId keeps this level's title instead of its own
        // label.
        if (subKindId == this.kindId) {
            params.putString("kind_name", this.kindName);
        } else {
            params.putString("kind_name", kindName);
        }
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * 物品列表
     */
    private void openEquipList(Map<String, String> item, int subKindId) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Map.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{item, subKindId}, argTypes, this, thunder, false, 1574)) {
                ThunderUtil.dropVoid(new Object[]{item, subKindId}, argTypes, this, thunder, false, 1574);
                return;
            }
        }
        // bundle holds the opened screen's own extras, while params is the query sent as
        // "key_query_params". "kindid" goes into both when it is known.
        Bundle bundle = new Bundle();
        Bundle params = new Bundle();
        // "pass_fair_show" is "0" on a fair-show screen and "1" otherwise.
        params.putString("pass_fair_show", fairShow ? "0" : "1");
        if (subKindId >= 0) {
            params.putInt("kindid", subKindId);
            bundle.putInt("kindid", subKindId);
        }
        // The title's name and prefix, as openSubKind passes them to a child kind screen.
        bundle.putString("kind_name", subKindId == kindId ? kindName : item.get("kind_name"));
        bundle.putBoolean("is_fair_show", fairShow);
        // The server id is sent only when the session holds one other than -1 or 0.
        if (mProductFactory.Session.getServerId() != -1 && mProductFactory.Session.getServerId() != 0) {
            params.putInt("serverid", mProductFactory.Session.getServerId());
        }
        String equipType = item.get("equip_type");
        Intent intent = new Intent(getContext(), EquipListActivity.class);
        if (!TextUtils.isEmpty(equipType)) {
            params.putString("equip_type", equipType);
        }
        intent.putExtra("key_title", buildTitle(bundle));
        intent.putExtra("key_show_select_server", true);
        intent.putExtra("key_query_params", params);
        // The filter is offered only when EquipFilterConfig returns a non-null entry for this kind
        // id.
        intent.putExtra("key_show_filter", null != mProductFactory.EquipFilterConfig.get(subKindId));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses "kind_name", prefixed with "公示期-" when "is_fair_show" is set, and falls back to "全部物品"
     * when the name is null. For example, fair show with the name "Y" gives "公示期-Y". A null bundle
     * is replaced by an empty one and gives "全部物品".
     */
    private String buildTitle(Bundle bundle) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{bundle}, argTypes, this, thunder, false, 1576)) {
                return (String) ThunderUtil.drop(new Object[]{bundle}, argTypes, this, thunder, false, 1576);
            }
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        String preTitle = "";
        if (bundle.getBoolean("is_fair_show")) {
            preTitle = "公示期-";
        }
        return null != bundle && null != bundle.getString("kind_name") ? preTitle + bundle.getString("kind_name") : preTitle + "全部物品";
    }


    /**
     * Turns each JSON object into a map from its keys to their getString values, so nested arrays
     * such as "childs" stay as JSON text. It returns null for an empty array, but an empty list
     * when fairshowOnly filters out every element. With fairshowOnly set, an element that lacks
     * "fair_show_time" throws JSONException.
     */
    public static List<Map<String, String>> getKindListFromJson(String json, boolean fairshowOnly) throws JSONException {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{json, fairshowOnly}, argTypes, null, thunder, true, 1577)) {
                return (List<Map<String, String>>) ThunderUtil.drop(new Object[]{json, fairshowOnly}, argTypes, null, thunder, true, 1577);
            }
        }
        List<Map<String, String>> kindList = new ArrayList<Map<String, String>>();
        JSONArray array = new JSONArray(json);
        int size = array.length();
        if (size == 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            JSONObject item = array.getJSONObject(i);
            if (fairshowOnly && item.getInt("fair_show_time") == 0) {
                continue;
            }

            Map<String, String> itemMap = new HashMap<>();
            Iterator<String> iterator = item.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                itemMap.put(key, item.getString(key));
            }
            // Makes "kindid" and "equip_type" present as keys even when the JSON omits them;
            // lookups on them still return null.
            if (itemMap.get("kindid") == null) {
                itemMap.put("kindid", null);
            }

            if (itemMap.get("equip_type") == null) {
                itemMap.put("equip_type", null);
            }
            kindList.add(itemMap);
        }
        return kindList;
    }

    /**
     * Full-width strip of the given height in pixels. It has no background until the caller sets
     * one.
     */
    private FrameLayout createDivider(int height) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{height}, argTypes, this, thunder, false, 1578)) {
                return (FrameLayout) ThunderUtil.drop(new Object[]{height}, argTypes, this, thunder, false, 1578);
            }
        }
        FrameLayout divider = new FrameLayout(getActivity());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return divider;
    }
}
