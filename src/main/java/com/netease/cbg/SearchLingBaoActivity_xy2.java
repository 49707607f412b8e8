/*
 * Builds a search form for lingbao items from the JSON config asset and turns the user's choices
 * into request parameters. onCreate reads and parses the asset, then addFilterViews stacks option,
 * range, button and header rows into the inherited container in display order. While rows are
 * built, createSearchItem and addStoneLevelItem record default values in selectedValues, so
 * putSearchParams must run after the form exists. It merges those defaults into searchParams
 * without overwriting keys already set. A load, parse or build failure shows a toast and stops
 * setup before the search button is added.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.utils.AssetUtils;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.tx2cbg.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLingBaoActivity_xy2 extends BaseSearchActivity {
    /**
     * Holds a default value for each request key, filled while the form is built; it is a raw map
     * of Strings, read back with casts in putSearchParams.
     */
    private Map selectedValues = new HashMap();

    /**
     * Each row of typeInfos is read as [value, label]: a first row ["v", "t"] shows t as the hint
     * and records searchKey -> "v". An empty typeInfos makes getJSONArray(0) throw JSONException,
     * which aborts form setup in onCreate.
     */
    private View createSearchItem(String searchKey, JSONArray typeInfos) throws JSONException {
        View view = createSelectItem(
                "查找方式",
                searchKey,
                typeInfos);
        TextView textView = (TextView) view.findViewById(R.id.condition_value);
        textView.setHint(typeInfos.getJSONArray(0).getString(1));
        selectedValues.put(searchKey, typeInfos.getJSONArray(0).getString(0));
        return view;
    }

    /**
     * Rows are added in on-screen order: the first row gets the top-corner background, the last
     * row the bottom-corner one, and each section header the pressed-item background. A missing
     * config key throws JSONException partway through, leaving the rows added so far in the
     * container.
     */
    private void addFilterViews(JSONObject config) throws JSONException {
        View filterView;

        filterView = createOptionItem("灵宝种类", "equip_type", config.getJSONArray("lingbao_overall_search_kind_info"));
        filterView.setBackgroundResource(R.drawable.top_corner);
        container.addView(filterView);
        addDivider(container);

        // Level bounds here are fixed at 0 to 200, and price bounds further down at 0 to 300000,
        // rather than read from config.
        filterView = createRangeItem(
                "灵宝等级", "equip_level_min", "equip_level_max", 0, 200);
        container.addView(filterView);
        addDivider(container);

        filterView = createAttributeButton();
        container.addView(filterView);
        addDivider(container);

        filterView = createHeader("镶嵌符石");
        filterView.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(filterView);
        addDivider(container);

        // The same overall_search_logic list feeds all three logic selectors, and each one stores
        // its own default under its own key.
        filterView = createSearchItem("stone_logic", config.getJSONArray("overall_search_logic"));
        container.addView(filterView);
        addDivider(container);

        // Adds its own row and divider, so it must be called here to sit between the stone logic
        // selector and the stone picker.
        addStoneLevelItem();
        filterView = createOptionItem("符　　石", "stone", config.getJSONArray("lingbao_overall_search_stones"));
        container.addView(filterView);
        addDivider(container);

        filterView = createHeader("天赋技能");
        filterView.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(filterView);
        addDivider(container);

        filterView = createSearchItem("talent_skill_logic", config.getJSONArray("overall_search_logic"));
        container.addView(filterView);
        addDivider(container);

        filterView = createOptionItem(
                "天赋技能", "talent_skill", config.getJSONArray("lingbao_overall_search_talent_skill"));
        container.addView(filterView);
        addDivider(container);

        filterView = createHeader("技　　能");
        filterView.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(filterView);
        addDivider(container);

        filterView = createSearchItem("skill_logic", config.getJSONArray("overall_search_logic"));
        container.addView(filterView);
        addDivider(container);

        filterView = createOptionItem("技　　能", "skill", config.getJSONArray("lingbao_overall_search_skill"));
        container.addView(filterView);
        addDivider(container);

        filterView = createHeader("其它");
        filterView.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(filterView);
        addDivider(container);

        filterView = createPriceRangeItem("价　　格", 0, 300000);
        container.addView(filterView);
        addDivider(container);

        filterView = createOptionItem("出售状态", "pass_fair_show", config.getJSONArray("overall_search_fairshow_status"));
        container.addView(filterView);
        addDivider(container);

        filterView = createSingleOptionItem("开服时间", "server_type", config.getJSONArray("overall_search_server_types2"));
        filterView.setBackgroundResource(R.drawable.bottom_corner);
        container.addView(filterView);
    }

    private View createHeader(String text) {
        final View view = getLayoutInflater().inflate(
                R.layout.search_header, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);

        return view;
    }

    /**
     * A new dialog is built on every click and anchored to the button view; each item's key names
     * the request parameter for that attribute.
     */
    private View createAttributeButton() {
        final View view = createButtonItem("灵宝属性");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog dialog = new FilterDialog(SearchLingBaoActivity_xy2.this, view);
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "伤害 ≧", "damage"));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "速度 ≧", "speed"));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "援助 ≧", "assist", true));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "回复 ≧", "restore", true));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "落宝几率 ≧", "boss_drop", true));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "抗落宝几率 ≧", "anti_boss_drop", true));
                dialog.addItem(new FilterItem(SearchLingBaoActivity_xy2.this, "活跃度 ≧", "activeness"));
                dialog.prepare();
                dialog.show("灵宝属性");
            }
        });
        return view;
    }

    /**
     * Builds five choices in parallel arrays: i = 0 gives label ≧1级 and value "1", and so on up to
     * i = 4, which gives ≧5级 and "5".
     */
    private void addStoneLevelItem() {
        String[] names = new String[5];
        String[] values = new String[5];
        for (int i = 0; i < 5; i++) {
            names[i] = "≧" + (i + 1) + "级";
            values[i] = "" + (i + 1);
        }
        View stoneLevelItem = createValueListItem(SearchLingBaoActivity_xy2.this, "符石等级", "stone_level", names, values);
        TextView tv = (TextView) stoneLevelItem.findViewById(R.id.condition_value);
        tv.setHint("≧1级");
        container.addView(stoneLevelItem);
        addDivider(container);

        // Matches the hint set above, so a selector the user never touches still sends stone_level
        // = "1".
        selectedValues.put("stone_level", "1");
    }

    /**
     * Copies each default only where searchParams lacks that key, so a value the user already
     * chose is never replaced.
     */
    @Override
    protected void putSearchParams() {
        searchParams.putString("act", "overall_search_lingbao");
        Iterator iter = selectedValues.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (!searchParams.containsKey(key))
                searchParams.putString(key, (String) selectedValues.get(key));
        }
    }

    /**
     * No cross-field checks for this form, so every search goes ahead.
     */
    @Override
    protected boolean checkParams() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsBody;
        try {
            jsBody = AssetUtils.readAssetText(this, "overall_search_config.js");
        } catch (IOException exception) {
            ToastUtils.show(this, "加载数据失败");
            return;
        }

        JSONObject searchConfig;
        try {
            searchConfig = new JSONObject(jsBody);

        } catch (JSONException exception) {
            ToastUtils.show(this, "解析数据失败");
            return;
        }

        try {
            addFilterViews(searchConfig);
        } catch (JSONException exception) {
            ToastUtils.show(this, "初始化失败");
            return;
        }

        // Must follow addFilterViews, because selectedValues is empty until the rows are built.
        putSearchParams();

        updateConditionViews();
        addSearchButton();
        // Reached only when all three setup stages succeed.
        setSearchType(12);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("全服找灵宝");
    }
}
