/*
 * Handles a single-choice select condition whose chosen option holds a range written as
 * "low,high". setQueryParam splits that text into two query parameters, named by the extra configs
 * "interval_min_key" and "interval_max_key". The selection handling comes from
 * SelectConditionParser. This class fixes the selector to single choice, without multi logic and
 * not on one line.
 */
package com.netease.cbg.conditionparser;

import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IntervalSelectConditionParser extends SelectConditionParser {
    public static Thunder thunder;
    private String maxKey;
    private String minKey;

    @Override
    protected void loadSelections() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1282)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1282);
            return;
        }
        super.loadSelections();
    }

    public IntervalSelectConditionParser(Condition condition) {
        super(condition);
        // With no extra configs the keys stay null, and optString gives "" for a missing entry.
        // Either way, setQueryParam then writes nothing.
        if (mCondition.getExtraConfigs() != null) {
            maxKey = mCondition.getExtraConfigs().optString("interval_max_key");
            minKey = mCondition.getExtraConfigs().optString("interval_min_key");
        }
    }

    @Override
    public boolean isMultiLogicSelector() {
        return false;
    }

    @Override
    public boolean isMultiChoice() {
        return false;
    }

    @Override
    protected boolean isSingleLine() {
        return false;
    }

    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, cs, this, thunder, false, 1283)) {
                ThunderUtil.dropVoid(new Object[]{params}, cs, this, thunder, false, 1283);
                return;
            }
        }
        // Nothing is written unless both parameter names are configured and a value is selected.
        if (TextUtils.isEmpty(maxKey) || TextUtils.isEmpty(minKey) || TextUtils.isEmpty
                (mCondition.getValue())) {
            return;
        }
        String value = mCondition.getValue();
        // Only a list with exactly one entry is used. For example, "10,20" gives min "10" and max
        // "20", and "10,20,30" uses only the first two parts. An entry of "10," splits to {"10"},
        // because split drops trailing empty strings, so nothing is written.
        List<String> valueList = parserValueList(value);
        if (valueList.size() == 1) {
            if (valueList.get(0).contains(",")) {
                String[] values = valueList.get(0).split(",");
                if (values.length > 1) {
                    params.put(minKey, values[0]);
                    params.put(maxKey, values[1]);
                }
            }
        }
    }
}
