/*
 * Builds the cross-server role search form and presets its act parameter before any rows exist.
 * buildRoleConditions adds rows to the inherited container in display order, most of them read
 * from a JSON config asset, with headers and dividers between them. The first header and the
 * server-type row get corner backgrounds so the rows form one card. buildServerConditions reads a
 * separate server-list asset and builds a two-level area and server picker, ordering both levels
 * with sortByName. A failing step shows a toast and stops adding rows, but onCreate still runs its
 * remaining setup on whatever rows exist.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

public class SearchRoleActivity extends BaseSearchActivity {
    /**
     * Bubble sort keyed on the first array, swapping the same positions in the other two so all
     * three stay aligned by index; they must be the same length. Only a strictly greater key
     * swaps, so equal keys keep their order, and an empty string compares lower than any other.
     * With fewer than two entries no pass runs.
     */
    private void sortByName(String[] names, String[] values, String[] keys) {
        int len = names.length;
        for (int i = 0; i < len - 1; ++i) {
            for (int j = 0; j < len - 1 - i; ++j) {
                if (names[j].compareTo(names[j + 1]) > 0) {
                    String tmp = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = tmp;

                    tmp = values[j];
                    values[j] = values[j + 1];
                    values[j + 1] = tmp;

                    tmp = keys[j];
                    keys[j] = keys[j + 1];
                    keys[j+1] = tmp;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillParams();
        buildRoleConditions();
        // Runs even if buildRoleConditions stopped early, so a partly built form is still
        // initialised.
        initConditionViews();
        initSearchButton();
        setSearchType(11);
    }

    private View createHeader(String text) {
        View header = getLayoutInflater().inflate(R.layout.search_header, null);
        ((TextView) header.findViewById(R.id.text)).setText(text);
        return header;
    }

    private void buildRoleConditions() {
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

        View header = createHeader("基本信息");
        header.setBackgroundResource(R.drawable.top_corner_pressed);
        container.addView(header);
        addDivider(container);

        // Each config-backed row has its own try so the toast names the row that failed; returning
        // skips every later row.
        try {
            View school = createJoinedChoiceCondition("门　　派", "school", conditions.getJSONArray("role_overall_search_schools"), " | ");
            container.addView(school);
            addDivider(container);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化门派失败");
            return;
        }

        try {
            View race = createJoinedChoiceCondition("角　　色", "race", conditions.getJSONArray("role_overall_search_models"), " | ");
            container.addView(race);
            addDivider(container);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化角色失败");
            return;
        }
        View level = createRangeCondition("等　　级", "level_min", "level_max", 1, 175);
        container.addView(level);
        addDivider(container);

        try {
            JSONArray price = conditions.getJSONArray("equip_search_price_range");
            // The config range is a two-element array whose index 0 and index 1 are passed as the
            // two price bounds.
            View priceView = createPriceCondition("价　　格", price.getInt(0), price.getInt(1));
            container.addView(priceView);
            addDivider(container);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化价格信息失败");
            return;
        }

        try {
            View zhuang = createRadioCondition("是否飞升", "zhuang_zhi", conditions.getJSONArray("role_overall_search_zhuanzhi"));
            container.addView(zhuang);
            addDivider(container);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化飞升信息失败");
            return;
        }


        header = createHeader("人物属性");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);
        LinearLayout qianNeng = createMinValueCondition("潜能果数 ≧", "qian_neng_guo", 200, 1);
        container.addView(qianNeng);
        addDivider(container);

        header = createHeader("人物修炼");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);

        LinearLayout gongji = createMinValueCondition("攻击修炼 ≧", "expt_gongji", 25, 1);
        container.addView(gongji);
        addDivider(container);

        LinearLayout fangyu = createMinValueCondition("防御修炼 ≧", "expt_fangyu", 25, 1);
        container.addView(fangyu);
        addDivider(container);

        LinearLayout fashu = createMinValueCondition("法术修炼 ≧", "expt_fashu", 25, 1);
        container.addView(fashu);
        addDivider(container);


        LinearLayout kangfa = createMinValueCondition("抗法修炼 ≧", "expt_kangfa", 25, 1);
        container.addView(kangfa);
        addDivider(container);

        LinearLayout sixtraining = createMinValueCondition("四修总和 ≧", "expt_total", 100, 1);
        container.addView(sixtraining);
        addDivider(container);

        LinearLayout lieshu = createMinValueCondition("猎术修炼 ≧", "expt_lieshu", 25, 1);
        container.addView(lieshu);
        addDivider(container);

        header = createHeader("召唤兽控制修炼");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);

        LinearLayout bb_gongji = createMinValueCondition("攻击控制 ≧", "bb_expt_gongji", 25, 1);
        container.addView(bb_gongji);
        addDivider(container);

        LinearLayout bb_fangyu = createMinValueCondition("防御控制 ≧", "bb_expt_fangyu", 25, 1);
        container.addView(bb_fangyu);
        addDivider(container);

        LinearLayout bb_fashu = createMinValueCondition("法术控制 ≧", "bb_expt_fashu", 25, 1);
        container.addView(bb_fashu);
        addDivider(container);


        LinearLayout bb_kangfa = createMinValueCondition("抗法控制 ≧", "bb_expt_kangfa", 25, 1);
        container.addView(bb_kangfa);

        LinearLayout bb_sixtraining = createMinValueCondition("四修总和 ≧", "bb_expt_total", 100, 1);
        container.addView(bb_sixtraining);
        addDivider(container);

        header = createHeader("服务器");
        header.setBackgroundResource(R.drawable.list_item_pressed);
        container.addView(header);
        addDivider(container);
        try {
            // Catches any Exception, including IOException from the server-list asset, so a bad
            // server list ends the form before the server-type row.
            buildServerConditions();
        } catch (Exception e) {
            ToastUtils.show(this, "初始化服务器列表失败");
            return;
        }

        try {
            // Last row, so its failure only toasts and does not need to return.
            View type = createJoinedChoiceCondition("开服时间", "server_type", conditions.getJSONArray("equip_overall_search_server_types"), " | ");
            type.setBackgroundResource(R.drawable.bottom_corner);
            container.addView(type);
            addDivider(container);
        } catch (JSONException e) {
            ToastUtils.show(this, "初始化服务器类型失败");
        }
    }

    private void buildServerConditions() throws JSONException, IOException {
        // The server list is a JSON object keyed by area id; each value's element 0 describes the
        // area (name at 0, sort key at 3), and element 1 lists servers, each with id at 0, name at
        // 1 and sort key at 3.
        String config = AssetUtils.readAssetText(this, "app_server_list.js");
        JSONObject areaList = new JSONObject(config);
        int len = areaList.length();

        // length() counts area keys; the extra slot 0 holds the unlimited entry.
        String[] areaNames = new String[len + 1];
        String[] areaKeys = new String[len + 1];
        String[] areaIds = new String[len + 1];


        Map names = new HashMap();
        Map ids = new HashMap();
        // Slot 0 is the unlimited choice with empty key and id, and it gets a one-element server
        // list under the empty key, like every real area.
        areaNames[0] = "不限";
        areaKeys[0] = areaIds[0] = "";
        names.put("", new String[]{""});
        ids.put("", new String[]{""});

        Iterator<String> serverIter = areaList.keys();
        int index = 1;
        while (serverIter.hasNext()) {
            String areaId = serverIter.next();
            JSONArray area = areaList.getJSONArray(areaId);

            String areaName = area.getJSONArray(0).getString(0);
            String areaKey = area.getJSONArray(0).getString(3);

            // areaIds holds the sort key, not the id; the area id goes into areaKeys, which is
            // passed as the picker values and matches the keys of names and ids.
            areaIds[index] = areaKey;
            // A non-empty key puts its first character before the label, so key "abc" with name
            // "X" gives "a X"; an empty key leaves the name bare.
            if( areaKey.length() > 0)
                areaNames[index] = areaKey.charAt(0) + " " + areaName;
            else
                areaNames[index] = areaName;
            areaKeys[index] = areaId;

            JSONArray servers = area.getJSONArray(1);
            int serverLen = servers.length();
            String[] serverNames = new String[serverLen];
            String[] serverIds = new String[serverLen];
            String[] serverKeys = new String[serverLen];

            for (int i = 0; i < serverLen; ++i) {
                JSONArray server = servers.getJSONArray(i);
                serverKeys[i] = server.getString(3);
                serverIds[i] = String.valueOf(server.getInt(0));
                if( serverKeys[i].length() > 0)
                    serverNames[i] = serverKeys[i].charAt(0) + " " + server.getString(1);
                else
                    serverNames[i] = server.getString(1);
            }
            // Orders servers within the area by key, keeping names and ids paired.
            sortByName(serverKeys, serverNames, serverIds);
            names.put(areaId, serverNames);
            ids.put(areaId, serverIds);
            ++index;
        }

        // Orders areas by key; slot 0's empty key compares lowest, and equal keys never swap, so
        // the unlimited entry stays first and its label can serve as the hint.
        sortByName(areaIds, areaNames, areaKeys);
        View area = createLinkedPickerCondition(this, "可转至", "switchto_areaid", areaNames, areaKeys, "switchto_serverid", names, ids);
        ((TextView) area.findViewById(R.id.condition_value)).setHint(areaNames[0]);
        container.addView(area);
        addDivider(container);
    }


    @Override
    protected void fillParams() {
        params.putString("act", "search_role");
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("全服找角色");
    }
}
