/*
 * Builds the cross-server pet search form from a JSON config asset and turns its defaults into
 * request parameters. onCreate reads and parses the config, then buildConditions adds headers,
 * dividers and condition rows to the inherited container in display order. While it does so, it
 * records default values in searchParams. fillParams then copies those defaults into the inherited
 * params bundle, and cleanParams later drops listed entries whose value is the unlimited label or
 * empty. A failure in loading, parsing or building shows a toast and returns from onCreate before
 * the views, the search button and the search type are set up.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPetActivity_xy2 extends BaseSearchActivity {
    /**
     * Label for the no-filter choice; cleanParams treats a listed parameter equal to it as unset.
     */
    private String unlimitedValue = "不限";
    /**
     * Raw map of default parameter values, String keys to String values, filled while rows are
     * built and read by fillParams.
     */
    private Map searchParams = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String configText;
        try {
            // readAssetText can throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            configText = AssetUtils.readAssetText(this, "overall_search_config.js");
        } catch (IOException e) {
            ToastUtils.show(this, "加载数据失败");
            return;
        }

        JSONObject conditions;
        try {
            conditions = new JSONObject(configText);
        } catch (JSONException e) {
            ToastUtils.show(this, "解析数据失败");
            return;
        }

        try {
            buildConditions(conditions);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化失败");
            return;
        }

        // Must come after buildConditions, since that is where the defaults it copies are put into
        // searchParams.
        fillParams();
        initConditionViews();

        initSearchButton();
        setSearchType(13);
    }

    private void buildConditions(JSONObject conditions) throws JSONException {
        View header = createHeader("召唤兽类型");
        header.setBackgroundResource(R.drawable.top_corner_pressed);
        container.addView(header);
        addDivider(container);
        addKindCondition(conditions);

        header = createHeader("召唤兽技能");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);

        View logic = createSelectCondition("查找方式", "skill_logic", conditions.getJSONArray("overall_search_logic"));
        container.addView(logic);
        ((TextView) logic.findViewById(R.id.condition_value))
                .setHint(conditions.getJSONArray("overall_search_logic").getJSONArray(0).getString(1));

        // Entries of overall_search_logic are [value, label] pairs: the first pair's label became
        // the hint above and its value becomes the default skill_logic, so a first entry ["v","L"]
        // gives hint L and skill_logic v.
        searchParams.put("skill_logic", conditions.getJSONArray("overall_search_logic").getJSONArray(0).getString(0));
        addDivider(container);
        View skill = createLimitedChoiceCondition("技　　能", "skill", conditions.getJSONArray("pet_overall_search_skills"), 9);
        container.addView(skill);
        addDivider(container);

        header = createHeader("其它");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);
        View skillPlaceNum = createOptionCondition("技能格子数量", "skill_place_num", conditions.getJSONArray("pet_overall_search_skill_place_num"));
        container.addView(skillPlaceNum);
        addDivider(container);

        View hasColor = createRadioCondition("变色类型", "has_color", conditions.getJSONArray("pet_overall_search_has_color"));
        container.addView(hasColor);
        addDivider(container);
        // Price bounds are fixed here rather than taken from the config.
        View price = createPriceCondition("价　　格", 0, 300000);
        container.addView(price);
        addDivider(container);
        View status = createOptionCondition("出售状态", "pass_fair_show", conditions.getJSONArray("overall_search_fairshow_status"));
        container.addView(status);
        addDivider(container);
        View serverType = createRadioCondition("开服时间", "server_type", conditions.getJSONArray("overall_search_server_types2"));
        // The last row gets the bottom-corner background to close the card opened by the first
        // header's top-corner one.
        serverType.setBackgroundResource(R.drawable.bottom_corner);
        container.addView(serverType);
    }

    private View createHeader(String text) {
        View header = getLayoutInflater().inflate(R.layout.search_header, null);
        ((TextView) header.findViewById(R.id.text)).setText(text);
        return header;
    }

    private void addKindCondition(JSONObject conditions) throws JSONException {
        JSONArray kinds = conditions.getJSONArray("pet_overall_search_types");
        int len = kinds.length();
        // One slot longer than the config list so slot 0 can hold the unlimited choice with an
        // empty value; each config entry is a [value, name] pair, so [["3","X"]] yields names {不限,
        // X} and values {"", "3"}.
        String[] names = new String[len + 1];
        String[] values = new String[len + 1];

        names[0] = unlimitedValue;
        values[0] = "";
        for (int i = 0; i < len; ++i) {
            names[i + 1] = kinds.getJSONArray(i).getString(1);
            values[i + 1] = kinds.getJSONArray(i).getString(0);
        }
        View kind = createPickerCondition(this, "类　　型", "kindid", names, values);
        ((TextView) kind.findViewById(R.id.condition_value)).setHint(names[0]);
        // Defaults kindid to empty, which cleanParams removes before a search.
        searchParams.put("kindid", values[0]);

        container.addView(kind);
        addDivider(container);

    }

    @Override
    protected void fillParams() {
        params.putString("act", "overall_search_pet");
        // Keys already in params keep their value, so a default never overwrites a value set
        // elsewhere.
        for (Object key : searchParams.keySet()) {
            if (!params.containsKey((String) key)) {
                params.putString((String) key, (String) searchParams.get(key));
            }
        }
    }

    @Override
    protected boolean cleanParams() {
        // skill_logic is not in this list, so its default is never removed here.
        String[] keys = {"kindid", "skill", "skill_place_num", "has_color", "pass_fair_show", "server_type"};
        for (String key : keys) {
            String value = params.getString(key);
            if (value != null && (value.equals(unlimitedValue) || value.equals(""))) {
                params.remove(key);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("全服找召唤兽");
    }
}
