/*
 * Builds a search form for lingshi items from the JSON config asset and reshapes its values before
 * a search. onCreate reads the asset and passes it to loadConfig, which parses it into config,
 * seeds default level bounds, then adds the filter rows, the search button and the condition
 * views. The chosen basic attribute is collected as a name/value pair, and checkParams rewrites it
 * into a single request key named after the attribute. A read or JSON failure shows a toast, yet
 * setSearchType still runs.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.utils.AssetUtils;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.tx2cbg.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLingshiActivity extends BaseSearchActivity {

    /**
     * Stays null until loadConfig parses the asset; putSearchParams and addFilterViews both read
     * it.
     */
    private JSONObject config = null;
    /**
     * Parallel to attrKeys: index i labels key attrKeys[i], so both arrays must keep the same
     * length and order.
     */
    private String[] attrNames = new String[] {"戒指·伤害", "戒指·防御",
            "耳饰·法伤", "耳饰·法防", "手镯·封印", "手镯·抗封", "佩饰·速度"};

    private String[] attrKeys = new String[] {"damage", "defense",
            "magic_damage", "magic_defense", "fengyin", "anti_fengyin",
            "speed"};

    /**
     * putSearchParams runs only once config is set, because it reads the level range from it. Any
     * JSONException, from parsing or from a missing config key, leaves the rows added so far and
     * skips the search button.
     */
    private void loadConfig(String jsBody) {
        try {
            config = new JSONObject(jsBody);

            putSearchParams();
            addFilterViews();
            addSearchButton();
            updateConditionViews();
        } catch (JSONException exception) {
            ToastUtils.show(this, "加载数据失败");
        }
    }

    private boolean isNotEmpty(String str) {
        return str != null && !str.equals("");
    }

    private boolean isEmpty(String str) { return str == null || str.equals(""); }

    private View createHeader(String text) {
        final View view = getLayoutInflater().inflate(
                R.layout.search_header, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);

        return view;
    }

    private void addFilterViews() throws JSONException {
        View v;

        v = createLevelRangeItem(config.getJSONArray("lingshi_search_level_range"));
        v.setBackgroundResource(R.drawable.top_corner);
        container.addView(v);
        addDivider(container);

        v = createOptionItem("类　　型", "kindid", config.getJSONArray("lingshi_overall_search_kinds"));
        v.setBackgroundResource(R.drawable.bottom_corner);
        container.addView(v);
        addDivider(container);

        v = createHeader("基础属性");
        v.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(v);
        addDivider(container);

        // Turns the parallel arrays into [key, label] rows: i = 0 gives ["damage", "戒指·伤害"], so
        // picking a name stores its key under basic_attr_name.
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < attrNames.length; i++) {
            JSONArray row = new JSONArray();
            row.put(attrKeys[i]);
            row.put(attrNames[i]);
            jArray.put(row);
        }
        v = createSingleOptionItem("名称", "basic_attr_name", jArray);
        container.addView(v);
        addDivider(container);

        // The value entered in this dialog is stored under basic_attr_value, and checkParams later
        // pairs it with basic_attr_name.
        v = createValueButton();
        // the refinement button is created but not added to the form
        createRefinementButton();
        container.addView(v);
        addDivider(container);

        v = createHeader("附加属性");
        v.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(v);
        addDivider(container);

        // The and/or choices are built here as [value, label] rows rather than read from config.
        jArray = new JSONArray();
        JSONArray item = new JSONArray();
        item.put("and");
        item.put("都满足");
        jArray.put(item);

        item = new JSONArray();
        item.put("or");
        item.put("满足一种");
        jArray.put(item);

        v = createSingleOptionItem("条件", "added_attr_logic", jArray);
        container.addView(v);
        addDivider(container);

        v = createOptionItem(
                "属性", "added_attr", config.getJSONArray("lingshi_overall_added_attrs"));
        container.addView(v);
        addDivider(container);

        v = createHeader("其它");
        v.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(v);
        addDivider(container);

        v = createOptionItem("特效", "special_effect", config.getJSONArray("lingshi_overall_special_effects"));
        container.addView(v);
        addDivider(container);

        // Price bounds come from the first two entries of equip_search_price_range.
        JSONArray jPriceRange = config.getJSONArray("equip_search_price_range");
        v = createPriceRangeItem("价格", jPriceRange.getInt(0), jPriceRange.getInt(1));
        container.addView(v);
        addDivider(container);

        v = createOptionItem("开服时间", "server_type", config.getJSONArray("equip_overall_search_server_types"));
        container.addView(v);
        addDivider(container);

        v = createOptionItem("状态", "pass_fair_show", config.getJSONArray("equip_overall_search_fairshow_status"));
        v.setBackgroundResource(R.drawable.bottom_corner);
        container.addView(v);
        addDivider(container);
    }

    private View createRefinementButton() {
        final View view = createButtonItem("精炼等级");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog dialog = new FilterDialog(SearchLingshiActivity.this, view);
                dialog.addItem(new FilterItem(SearchLingshiActivity.this, "精炼等级 ≧", "jinglian_level"));
                dialog.prepare();
                dialog.show("精炼等级");
            }
        });
        return view;
    }

    private View createValueButton() {
        final View view = createButtonItem("数值");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog dialog = new FilterDialog(SearchLingshiActivity.this, view);
                dialog.addItem(new FilterItem(SearchLingshiActivity.this, "数值≧", "basic_attr_value"));
                dialog.prepare();
                dialog.show("基础属性值");
            }
        });
        return view;
    }

    @Override
    protected void putSearchParams() {
        // Level defaults are the first two entries of lingshi_search_level_range and are set only
        // when absent, so values already in searchParams stay. A JSONException is swallowed and
        // leaves the level keys unset.
        searchParams.putString("act", "search_lingshi");

        try {
            JSONArray jArray = config.getJSONArray("lingshi_search_level_range");
            if (!searchParams.containsKey("level_min")) {
                searchParams.putInt("level_min", jArray.getInt(0));
            }
            if (!searchParams.containsKey("level_max")) {
                searchParams.putInt("level_max", jArray.getInt(1));
            }
        } catch (JSONException exception) {

        }
    }

    @Override
    protected boolean checkParams() {
        // Clears all seven attribute keys left from an earlier search, then writes back only the
        // chosen one. For example, basic_attr_name "speed" with basic_attr_value "120" yields
        // speed = "120". When either part is empty, none of the seven keys is sent.
        String attrName = searchParams.getString("basic_attr_name");
        String attrValue = searchParams.getString("basic_attr_value");
        for (String key : attrKeys) {
            searchParams.remove(key);
        }
        if (isNotEmpty(attrName) && isNotEmpty(attrValue)) {
            searchParams.putString(attrName, attrValue);
        } else {
            searchParams.remove(attrName);
        }
        // Falls back to "or" when no logic was picked.
        if (isEmpty(searchParams.getString("added_attr_logic"))) {
            searchParams.putString("added_attr_logic", "or");
        }

        // Sends the level bounds again under equip_level_min and equip_level_max.
        searchParams.putInt("equip_level_min", searchParams.getInt("level_min"));
        searchParams.putInt("equip_level_max", searchParams.getInt("level_max"));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            loadConfig(AssetUtils.readAssetText(this, "overall_search_config.js"));
        } catch (IOException exception) {
            ToastUtils.show(this, "加载数据失败");
        }

        // Runs even when the asset failed to load.
        setSearchType(12);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("全服找灵饰");
    }
}
