/*
 * Supplies the options of a select condition whose choices depend on the value of another, related
 * condition. The selections JSON is parsed once into a map from each related value to its keys,
 * display texts and key-to-text map. loadSelections then copies the entry that matches the related
 * condition's current parsed value into the inherited selection fields, or falls back to a list
 * holding at most the not-limit entry. getSelectTexts lets other code read an entry's texts by
 * related value, and a change in the related condition clears this condition's value.
 */
package com.netease.cbg.conditionparser;

import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedSelectConditionParser extends SelectConditionParser {
    public static Thunder thunder;

    /**
     * Cache keyed by related value; it stays null until buildRelateInfos first runs.
     */
    private Map<String, RelateSelectInfo> infos;

    public RelatedSelectConditionParser(Condition condition) {
        super(condition);
    }

    /**
     * Each top-level key of the selections object becomes one map entry. For {"a":["x",["y","Y"]]}
     * the entry for a gets keys [x, y], texts [x, Y] and textMap {x=x, y=Y}, and the not-limit key
     * and text go in front of both lists when showNotLimit is true.
     */
    private void buildRelateInfos() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1301)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1301);
            return;
        }
        infos = new HashMap<>();
        JSONObject selections = new JSONObject(mCondition.getSelections());
        Iterator<String> it = selections.keys();
        while (it.hasNext()) {
            String key = it.next();
            String textVal;
            // 数据选项形式：['key1', 'key2']或者[['key1', 'text1'], ['key2', 'text2']]
            // 使用key1,key2作为查询参数的值（value）
            // 使用text1,text2作为显示给用户的文本
            // 兼容两种格式
            JSONArray values = selections.getJSONArray(key);
            Map<String, String> textMap = new HashMap<>();
            List<String> texts = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < values.length(); ++i) {
                Object o = values.get(i);
                String key1Val;
                if (o instanceof String) {
                    textVal = values.getString(i);
                    key1Val = textVal;
                } else if (o instanceof JSONArray) {
                    JSONArray values1 = values.getJSONArray(i);
                    if (values1 != null) {
                        key1Val = values1.optString(0);
                        // optString gives an empty string when the inner array has only one
                        // element, so ["k"] yields key k with an empty text.
                        textVal = values1.optString(1);
                    } else {
                        key1Val = null;
                        textVal = null;
                    }
                } else {
                    // Any other element, such as the number 5, serves as both key and text through
                    // toString, giving "5".
                    key1Val = textVal = o.toString();
                }
                // A repeated key overwrites its text in textMap but still appears twice in both
                // lists. The not-limit entry added below goes into the lists only, not into
                // textMap.
                textMap.put(key1Val, textVal);
                texts.add(textVal);
                keys.add(key1Val);
            }
            if (showNotLimit()) {
                keys.add(0, KEY_NOT_LIMIT);
                texts.add(0, "不限");
            }
            RelateSelectInfo info = new RelateSelectInfo();
            info.textMap = textMap;
            info.selectionKeys = keys;
            info.selectionTexts = texts;
            infos.put(key, info);
        }
    }

    @Override
    protected void loadSelections() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1302)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1302);
            return;
        }
        // The cache is built on first use and rebuilt whenever it is empty, so a selections object
        // with no keys is parsed again on every load.
        if (infos == null || infos.isEmpty()) {
            buildRelateInfos();
        }
        String relateValue = getRelateValue();
        if (TextUtils.isEmpty(relateValue)) {
            setDefaultSelections();
            return;
        }
        RelateSelectInfo info = infos.get(relateValue);
        if (info != null) {
            // Copies are taken so that edits to the parser's selection fields leave the cached
            // entry unchanged.
            textMap = new HashMap<>(info.textMap);
            selectionTexts = new ArrayList<>(info.selectionTexts);
            selectionKeys = new ArrayList<>(info.selectionKeys);
        } else {
            setDefaultSelections();
        }
    }

    /**
     * Leaves an option list that holds only the not-limit entry when showNotLimit is true, and no
     * option at all otherwise.
     */
    public void setDefaultSelections() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1303)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1303);
            return;
        }
        selectionTexts = new ArrayList<>();
        selectionKeys = new ArrayList<>();
        if (showNotLimit()) {
            selectionKeys.add(0, KEY_NOT_LIMIT);
            selectionTexts.add(0, "不限");
        }
    }

    public List<String> getSelectTexts(String key) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, paramTypes, this, thunder, false, 1304)) {
                return (List<String>) ThunderUtil.drop(new Object[]{key}, paramTypes, this, thunder, false, 1304);
            }
        }
        // For a known key this returns the cached list itself, not a copy, so changes made by the
        // caller alter the cache. An unknown key gets a fresh list holding at most the not-limit
        // text.
        RelateSelectInfo info = infos.get(key);
        if (info == null) {
            List<String> text = new ArrayList<>();
            if (showNotLimit()) {
                text.add("不限");
            }
            return text;
        }
        return info.selectionTexts;
    }

    private String getRelateValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1305)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1305);
        }
        // Without a related condition the value is empty, which makes loadSelections fall back to
        // the default options.
        return mCondition.getRelateCondition() != null ? mCondition.getRelateCondition().parseValue() : "";
    }

    @Override
    public void onRelateChange(Condition condition) {
        if (thunder != null) {
            Class[] paramTypes = {Condition.class};
            if (ThunderUtil.canDrop(new Object[]{condition}, paramTypes, this, thunder, false, 1306)) {
                ThunderUtil.dropVoid(new Object[]{condition}, paramTypes, this, thunder, false, 1306);
                return;
            }
        }
        // The value is cleared after the superclass handling, so a key chosen under the previous
        // related value does not stay selected.
        super.onRelateChange(condition);
        //联动清空原值
        mCondition.setValue("");
    }

    /**
     * Holds the option data for one related value. Its private constructor means only the
     * enclosing parser creates instances.
     */
    public class RelateSelectInfo {

        Map<String, String> textMap;

        List<String> selectionTexts;
        List<String> selectionKeys;

        private RelateSelectInfo() {}
    }
}
