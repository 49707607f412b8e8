/*
 * Combines one selector condition, built from the "option" JSON, with a list of value conditions
 * built from the "values" array. Their views are stacked in one vertical container, and view type,
 * reset, set-args and fold-state calls are forwarded to the children. A change in any child is
 * re-broadcast as a change of this composite. Arguments are emitted only when this condition's
 * value description list is non-empty; the selector's args are merged first, then each value
 * child's args, with repeated string keys joined by commas.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 选择器
public class OptionSelectCondition extends BaseConfigCondition {

    // 全部的limitCondition
    private List<BaseCondition> mValueConditionList = new ArrayList<BaseCondition>();

    /**
     * Holds the parsed "option" object and the raw "values" entries; the constructor fills it, and
     * createConfig hands back this same instance.
     */
    public static class Config extends BaseConfig {
        public JSONObject optionObj;
        public List<JSONObject> valueObjs;
    }

    private BaseCondition mEitherOrCondition;
    private LinearLayout mViewContainer;
    private Config mOptionSelectConfig = new Config();

    /**
     * Shared by the selector and every created value child, so a change in any of them marks this
     * composite as changed.
     */
    private BaseCondition.OnValueChangedListener mOnValueChangedListener = new BaseCondition.OnValueChangedListener() {
        @Override
        public void onValueChanged(BaseCondition condition) {
            notifyValueChanged();
        }
    };

    public OptionSelectCondition(ConditionFactory factory, Context context, JSONObject argJson) {
        super(factory, context, argJson);

        mOptionSelectConfig.label = argJson.optString("label");
        mOptionSelectConfig.optionObj = argJson.optJSONObject("option");
        List<JSONObject> valueConditionJsons = new ArrayList<>();
        JSONArray valueArrayJson = argJson.optJSONArray("values");
        // Expects "values" to be a JSON array; each element is kept as given, and optJSONObject
        // yields null for entries that are not objects.
        for (int i = 0; i < valueArrayJson.length(); ++i) {
            valueConditionJsons.add(valueArrayJson.optJSONObject(i));
        }
        mOptionSelectConfig.valueObjs = valueConditionJsons;
        try {
            mEitherOrCondition = mConditionFactory.createInnerCondition(mContext, mOptionSelectConfig.optionObj);
            mEitherOrCondition.setOnValueChangedListener(mOnValueChangedListener);
            for (JSONObject curArgJson : mOptionSelectConfig.valueObjs) {
                // Children the factory returns as null are skipped, so mValueConditionList can be
                // shorter than valueObjs.
                BaseCondition baseCondition = mConditionFactory.createInnerCondition(mContext, curArgJson);
                if (baseCondition != null) {
                    mValueConditionList.add(baseCondition);
                    baseCondition.setOnValueChangedListener(mOnValueChangedListener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseConfig createConfig(String argJsonString) {
        return mOptionSelectConfig;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mViewContainer = new LinearLayout(mContext);
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        // Without a selector only an empty container is returned and no value child views are
        // created.
        if (mEitherOrCondition == null) {
            return mViewContainer;
        }

        mEitherOrCondition.dispatchCreateView(parent);
        // Each child builds its view against the outer parent, and the view goes through
        // Utils.removeFromParent before it is added to this container.
        mViewContainer.addView(Utils.removeFromParent(mEitherOrCondition.getView()));

        for (BaseCondition condition : mValueConditionList) {
            condition.dispatchCreateView(parent);
            mViewContainer.addView(Utils.removeFromParent(condition.getView()));
        }
        return mViewContainer;
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        mEitherOrCondition.setViewType(type);
        for (BaseCondition condition : mValueConditionList) {
            condition.setViewType(type);
        }
    }

    @Override
    public JSONObject getArgs() {
        JSONObject bundle = new JSONObject();
        List<String> valueDesc = getValueDescList();
        // An empty description list yields an empty object, so the selector's args are never
        // emitted on their own.
        if (valueDesc == null || valueDesc.size() <= 0) {
            return bundle;
        }

        // The selector goes through JsonUtil.merge; value children go through mergeBundle so
        // duplicate keys are combined rather than replaced.
        JsonUtil.merge(bundle, mEitherOrCondition.getArgs());
        for (BaseCondition subCondition : mValueConditionList) {
            JSONObject subBundle = subCondition.getArgs();
            if (subBundle != null) {
                mergeBundle(bundle, subBundle);
            }
        }
        return bundle;
    }

    /**
     * New keys are copied as-is; for a key already present, a string incoming value is appended,
     * e.g. out {"lv":"10"} and in {"lv":"20"} gives "10,20", while non-string duplicates leave the
     * existing value. A JSONException on one key is logged and the loop continues with the next.
     */
    private void mergeBundle(JSONObject outBundle, JSONObject inBundle) {
        Iterator<String> it = inBundle.keys();
        String key = null;
        Object value = null;
        while (it.hasNext()) {
            try {
                key = it.next();
                if (!outBundle.has(key)) {
                    value = inBundle.opt(key);
                    outBundle.put(key, value);
                } else {
                    value = inBundle.get(key);
                    if (value instanceof String) {
                        String outValue = outBundle.getString(key);
                        outBundle.put(key, outValue + "," + value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resetArgs() {
        mEitherOrCondition.resetArgs();
        for (BaseCondition condition : mValueConditionList) {
            condition.resetArgs();
        }
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        // Selector keys come first, then each child's in list order; duplicates are kept.
        keys.addAll(mEitherOrCondition.getArgKeys());
        for (BaseCondition condition : mValueConditionList) {
            keys.addAll(condition.getArgKeys());
        }
        return keys;
    }

    @Override
    public void setArgs(JSONObject bundle) {
        // The same bundle goes to every child; each reads only its own keys.
        mEitherOrCondition.setArgs(bundle);
        for (BaseCondition condition : mValueConditionList) {
            condition.setArgs(bundle);
        }
    }

    @Override
    public String getLabel() {
        return mOptionSelectConfig.label;
    }

    @Override
    public String getValueDesc() {
        // Only value children are counted, so a selector with no child values yields "".
        List<String> valueDescList = new ArrayList<>();
        for (BaseCondition condition : mValueConditionList) {
            List<String> subValueDescList = condition.getValueDescList();
            if (subValueDescList != null) {
                valueDescList.addAll(subValueDescList);
            }
        }
        StringBuffer valueDesc = new StringBuffer();
        if (valueDescList != null && valueDescList.size() > 0) {
            // Builds "selector:desc1,desc2"; the last character is then dropped, e.g. "A:x,"
            // becomes "A:x", and if no child description is non-empty the colon itself is removed.
            valueDesc.append(mEitherOrCondition.getValueDesc()).append(":");
            int len = mValueConditionList.size();
            for (int i = 0; i < len; ++i) {
                String desc = mValueConditionList.get(i).getValueDesc();
                if (!TextUtils.isEmpty(desc)) {
                    valueDesc.append(desc).append(",");
                }
            }
            valueDesc.deleteCharAt(valueDesc.length() - 1);
        }
        return valueDesc.toString();
    }

    @Override
    protected void onFoldStateChanged(String state) {
        // Fold state goes only to the value children, not to the selector.
        for (BaseCondition condition : mValueConditionList) {
            if (condition != null) {
                condition.onFoldStateChanged(state);
            }
        }
    }
}
