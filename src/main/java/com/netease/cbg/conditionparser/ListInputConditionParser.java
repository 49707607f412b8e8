/*
 * Handles a condition whose selections JSON is a list of [key, label] pairs, each with its own
 * text input. The input text is stored in the condition's extra values under that pair's key. A
 * click opens ListInputConditionActivity with the condition, and the condition it returns is
 * copied back in onActivityResult. Only keys with non-empty text feed the summary text, the query
 * parameters and validation. onTextChange and getValue address inputs by their position in the
 * selections order.
 */
package com.netease.cbg.conditionparser;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.cbg.CbgApp;
import com.netease.cbg.activities.ListInputConditionActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListInputConditionParser extends BaseInputConditionParser {
    /**
     * values holds the labels and keys holds the keys, in the same order, so a position refers to
     * the same pair in both. keyNames maps each key to its label.
     */
    private List<String> values = new ArrayList<>();
    private List<String> keys = new ArrayList<>();
    private Map<String, String> keyNames = new HashMap<String, String>();
    /**
     * Read from the "suffix" extra config and placed between the label and the entered value in
     * the summary text.
     */
    private String suffix = "";

    public ListInputConditionParser(Condition condition) {
        super(condition);
        if (condition.getExtraConfigs() != null) {
            suffix = condition.getExtraConfigs().optString("suffix", "");
        }
        parseSelections();
    }

    private void parseSelections() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1284)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1284);
            return;
        }
        // Malformed JSON, or a pair with fewer than two entries, stops parsing at that point.
        // Pairs read before it are kept. A duplicate key appears twice in keys, and keyNames keeps
        // the later label.
        try {
            String config = mCondition.getSelections();
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray item = jsonArray.getJSONArray(i);
                String key = item.getString(0);
                String value = item.getString(1);
                values.add(value);
                keys.add(key);
                keyNames.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadCondition() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1285)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1285);
            return;
        }
        super.reloadCondition();
    }

    @Override
    public void onClick(IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1286)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1286);
                return;
            }
        }
        Intent intent = new Intent(activity.getActivity(), ListInputConditionActivity.class);
        intent.putExtra("EXTRA_CONDITION", mCondition);
        activity.startActivityForResult(mCondition, intent);
    }

    @Override
    public String getShowText() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1287)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1287);
        }
        // Returns a fixed text when nothing is entered. For example, with label "Level", suffix
        // ":" and value "60", an item reads "Level:60", and multiple items are joined with ",".
        List<String> selectedKeys = filterNoEmptyKeys();
        if (selectedKeys == null || selectedKeys.size() == 0) {
            return "不限";
        }
        List<String> showTextList = new ArrayList<>();
        for (String key : selectedKeys) {
            showTextList.add(keyNames.get(key) + getSuffix() + mCondition.getExtraValues().optString(key));
        }
        return StringUtil.join(showTextList, ",");
    }

    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, cs, this, thunder, false, 1288)) {
                ThunderUtil.dropVoid(new Object[]{params}, cs, this, thunder, false, 1288);
                return;
            }
        }
        // Only non-empty inputs become parameters, each holding its raw stored text.
        List<String> selectedKeys = filterNoEmptyKeys();
        if (selectedKeys == null || selectedKeys.size() == 0) {
            return;
        }
        for (String key : selectedKeys) {
            params.put(key, mCondition.getExtraValues().optString(key, ""));
        }
    }

    /**
     * Keys come back in selections order. A key whose stored text is absent or "" is skipped,
     * because optString gives "" when the key is missing.
     */
    public List<String> filterNoEmptyKeys() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1289)) {
            return (List<String>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1289);
        }
        List<String> selectedKeys = new ArrayList<>();
        for (String key : keys) {
            if (!TextUtils.isEmpty(mCondition.getExtraValues().optString(key))) {
                selectedKeys.add(key);
            }
        }
        return selectedKeys;
    }

    @Override
    public void onActivityResult(Intent data) {
        if (thunder != null) {
            Class[] cs = {Intent.class};
            if (ThunderUtil.canDrop(new Object[]{data}, cs, this, thunder, false, 1290)) {
                ThunderUtil.dropVoid(new Object[]{data}, cs, this, thunder, false, 1290);
                return;
            }
        }
        super.onActivityResult(data);
        // The result Intent must carry "EXTRA_CONDITION", and its values replace this condition's
        // values.
        Condition condition = data.getParcelableExtra("EXTRA_CONDITION");
        mCondition.setValue(condition);
    }

    /**
     * position indexes keys. An index out of range throws IndexOutOfBoundsException, which is not
     * caught here; only JSONException is caught.
     */
    public void onTextChange(int position, String value) {
        if (thunder != null) {
            Class[] cs = {int.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), value}, cs, this, thunder, false, 1291)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(position), value}, cs, this, thunder, false, 1291);
                return;
            }
        }
        try {
            mCondition.getExtraValues().put(keys.get(position), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public boolean checkValid() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1292)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1292);
        }
        // Still shows a toast on failure; the flag chooses only which message is used.
        return checkValid(false);
    }

    /**
     * Stops at the first invalid input, in selections order. If toast is true, the message names
     * that item's label; otherwise it names the whole condition.
     */
    public boolean checkValid(boolean toast) {
        if (thunder != null) {
            Class[] cs = {boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(toast)}, cs, this, thunder, false, 1293)) {
                return (Boolean) ThunderUtil.drop(new Object[]{new Boolean(toast)}, cs, this, thunder, false, 1293);
            }
        }
        List<String> selectedKeys = filterNoEmptyKeys();
        for (String key : selectedKeys) {
            if (!checkInputValid(mCondition.getExtraValues().optString(key))) {
                if (toast) {
                    ToastUtils.show(CbgApp.getContext(), keyNames.get(key) + "格式错误");
                } else {
                    ToastUtils.show(CbgApp.getContext(), mCondition.name + "格式错误，请重新编辑");
                }
                return false;
            }
        }
        return true;
    }

    public String getValue(int position) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, cs, this, thunder, false, 1294)) {
                return (String) ThunderUtil.drop(new Object[]{new Integer(position)}, cs, this, thunder, false, 1294);
            }
        }
        // Returns "" when that input has no stored text.
        return mCondition.getExtraValues().optString(keys.get(position), "");
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1295)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1295);
            return;
        }
        // Replaces all extra values with a new empty object. This clears every input, along with
        // anything else stored there, and does not call super.reset.
        mCondition.setExtraValues(new JSONObject());
    }

    public static Thunder thunder;
}
