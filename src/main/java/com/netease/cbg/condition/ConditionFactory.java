/*
 * Builds condition objects from JSON configs by dispatching on the config's "type" string. Before
 * building, string values that begin with "@" are replaced with values from an optional mapping
 * object. createCondition handles outer types and wrappers. createInnerCondition handles leaf and
 * group types. Any type that neither recognises goes to the first registered Creator whose type
 * matches, and to null if none matches. Creators are held in a list where at most one exists per
 * type, because addCreator replaces an existing one.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionFactory {
    private List<Creator> mCreatorList = new ArrayList<Creator>();

    public ConditionFactory() {
    }

    /**
     * 增加一个用户自定义条件的 Creator。如果已经有相同类型的 Creator 了，会覆盖旧的。
     */
    public void addCreator(Creator creator) {
        // Breaking right after the remove keeps the for-each iterator from being advanced over the
        // modified list. The new creator is then appended at the end.
        for (Creator c : mCreatorList) {
            if (TextUtils.equals(c.getType(), creator.getType())) {
                mCreatorList.remove(c);
                break;
            }
        }
        mCreatorList.add(creator);
    }

    public void removeCreator(Creator creator) {
        mCreatorList.remove(creator);
    }

    /**
     * 设置条件映射
     */
    public void setConditionValueMapping(JSONObject mappingJson) {
        mMappingJson = mappingJson;
    }

    /**
     * 条件标签要解析，目前通过前缀 @ 表示包含一个动态的值，从条件映射中取值替换。
     */
    public void fixConditionValue(JSONObject config) {
        // With no config or no mapping, the config is left exactly as it is.
        if (config == null) {
            return;
        }
        if (mMappingJson == null) {
            return;
        }

        for (Iterator<String> iterator = config.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            // optString also returns the string form of non-string values. A value is replaced
            // only when its text starts with "@" and the rest names a key in the mapping. For
            // example, {"label":"@lv"} with the mapping {"lv":"Level"} becomes {"label":"Level"}.
            // An "@" value whose field is absent from the mapping stays unchanged.
            String value = config.optString(key);
            if (value != null && value.startsWith("@")) {
                String field = value.substring(1);
                if (mMappingJson.has(field)) {
                    try {
                        config.put(key, mMappingJson.get(field));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private JSONObject mMappingJson;

    /**
     * Searches the creators in insertion order for one whose type equals conditionType and returns
     * its condition. It returns null when no creator matches.
     */
    public BaseCondition createFilterConditionFormCreator(Context context, String conditionType, JSONObject config) {
        fixConditionValue(config);
        for (Creator c : mCreatorList) {
            if (TextUtils.equals(c.type, conditionType)) {
                return c.createCondition(this, context, config);
            }
        }
        return null;
    }

    public FilterCondition createFilterCondition(Context context, JSONObject config) throws JSONException {
        fixConditionValue(config);
        // A null from createCondition means the type is unknown; in that case no FilterCondition
        // wrapper is built.
        BaseCondition condition = createCondition(context, config);
        if (condition == null) {
            return null;
        } else {
            return new FilterCondition(this, condition.mContext, condition);
        }
    }

    public BaseCondition createCondition(Context context, JSONObject config) throws JSONException {
        fixConditionValue(config);
        BaseCondition condition = null;
        // getString throws a JSONException when "type" is absent, so every config passed in needs
        // a "type" key.
        String type = config.getString("type");
        if ("range_input".equals(type)
                || "range_input_with_select".equals(type)) {
            condition = new RangeInputCondition(this, context, config);
        } else if ("range_slider".equals(type)) {
            condition = new RangeBarCondition(this, context, config);
        } else if ("multiple_select".equals(type) || "checkbox".equals(type)) {
            // These two types are built as inner conditions and then wrapped in a
            // ConditionDecorator. A null inner condition gives null rather than an empty
            // decorator.
            BaseCondition c = createInnerCondition(context, config);
            condition = (c == null) ? null : new
                    ConditionDecorator(this, context, c, config);
        } else if ("tow_level_select".equals(type)) {
            condition = new RadioGroupSelectCondition(this, context, config);
        } else if ("condition_group".equals(type) || "condition_group_input".equals(type)) {
            condition = new ConditionGroup(this, context, config);
        } else if ("condition_group.equip_effect_skill".equals(type)) {
            condition = new EffectSkillGroup(this, context, config);
        } else if ("indexer_list_check".equals(type)) {
            condition = new IndexerListCondition(this, context, config);
        } else {
            // Types not listed above fall through to the inner table and then to the registered
            // creators, so the result can still be null.
            condition = createInnerCondition(context, config);
        }
        return condition;
    }

    public BaseCondition createInnerCondition(Context context, JSONObject config) throws JSONException {
        fixConditionValue(config);
        String type = config.getString("type");
        BaseCondition condition = null;
        // An unrecognised type is looked up among the creators, and the result is null if none is
        // registered for it.
        if ("input_integer".equals(type)) {
            condition = new InputIntegerCondition(this, context, config, new Bundle());
        } else if ("input_float".equals(type)) {
            condition = new InputDecimalCondition(this, context, config);
        } else if ("multiple_select".equals(type)) {
            condition = new ButtonCheckCondition(this, context, config);
        } else if ("checkbox".equals(type)) {
            condition = new CheckBoxCondition(this, context, config);
        } else if ("logic_radio".equals(type)) {
            condition = new LogicRadioCondition(this, context, config);
        } else if ("single_select_and_input".equals(type)) {
            condition = new SingleSelectInputInnerCondition(this, context, config);
        } else if ("either_or_select".equals(type)) {
            condition = new EitherOrCondition(this, context, config);
        } else if ("option_selection".equals(type)) {
            condition = new OptionSelectCondition(this, context, config);
        } else if ("condition_group".equals(type) || "condition_group_input".equals(type)) {
            condition = new ConditionGroup(this, context, config);
        } else if ("duplicate_single_select_group".equals(type)) {
            condition = new DuplicateSingleSelectCondition(this, context, config);
        } else if ("multiple_level_single_select".equals(type)) {
            condition = new MultipleLevelSingleSelectCondition(this, context, config);
        } else {
            condition = createFilterConditionFormCreator(context, type, config);
        }

        return condition;
    }

    /**
     * 订阅式中的条件
     */
    public BaseCondition createSubscribeCondition(Context context, JSONObject config) throws JSONException {
        fixConditionValue(config);
        BaseCondition condition = null;
        // Only "condition_selection" is built here; every other type returns null.
        String type = config.getString("type");
        if ("condition_selection".equals(type)) {
            condition = new ConditionSelectionGroup(this, context, config);
        }
        return condition;
    }

    /**
     * Each subclass is keyed by a type string that createFilterConditionFormCreator compares
     * against the config's "type".
     */
    public static abstract class Creator {
        private String type;

        public Creator(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public abstract BaseCondition createCondition(ConditionFactory conditionFactory, Context context,
                                                      JSONObject config);
    }
}
