/*
 * Converts filter-condition data between forms. It flattens JSON array values in a subscribe
 * object into comma-joined strings, and maps lists of option labels to option values and back
 * using CheckOption lists. Both mapping methods build a HashMap from the options and look up each
 * entry in it. They then remove null or empty results and, if asked, remove duplicates through a
 * HashSet.
 */
package com.netease.cbg.condition;

import android.text.TextUtils;

import com.netease.cbg.condition.widget.GridButtonChecker.CheckOption;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionUtil {

    /**
     * subscribe的值有些是数组，有些是字符串，这里将数组统一转成逗号分隔的字符串
     */
    public static void fixSubscribeCondition(JSONObject subscribe) {
        Iterator<String> keys = subscribe.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object val = subscribe.get(key);
                if (val != null && val instanceof JSONArray) {
                    JSONArray array = (JSONArray) val;
                    // An empty array becomes an empty string rather than staying an array.
                    if (array.length() == 0) {
                        subscribe.put(key, "");
                    } else if (array.get(0) instanceof Integer || array.get(0) instanceof Number || array.get(0) instanceof String) {
                        List<String> valueList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            valueList.add(String.valueOf(array.get(i)));
                        }
                        subscribe.put(key, StringUtil.join(valueList, ","));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates without deduplication, so repeated labels in entryValues give repeated values in
     * entry order.
     */
    public static List<String> optionLabelToValues(List<CheckOption> mOptionList, List<String> entryValues) {
        return optionLabelToValues(mOptionList, entryValues, false);
    }

    /**
     * Returns null when there are no options. If two options share a label, the later one's value
     * wins. Labels with no option, or with an empty value, are dropped.
     */
    public static List<String> optionLabelToValues(List<CheckOption> mOptionList, List<String> entryValues, final boolean distinct) {
        if (CollectionUtil.isEmpty(mOptionList)) {
            return null;
        }
        final Map<String, String> map = new HashMap<>();
        for (CheckOption option : mOptionList) {
            map.put(option.label, option.value);
        }
        List<String> values= CollectionUtil.transfer(entryValues, new CollectionUtil.ItemTransfer<String, String>() {
            @Override
            public String transfer(String item) {
                // An entry that matches no label gives null here, which the emptiness filter below
                // then removes.
                return map.get(item);
            }
        });
        CollectionUtil.delete(values, new CollectionUtil.ItemFilter<String>() {
            @Override
            public boolean filter(String item) {
                return TextUtils.isEmpty(item);
            }
        });
        if (distinct) {
            //转成set去重
            HashSet set = new HashSet(values);
            values.clear();
            values.addAll(set);
        }
        return values;
    }

    public static List<String> optionValueToLabels(List<CheckOption> mOptionList, List<String> entryValues) {
        // Deduplicates by default, unlike optionLabelToValues.
        return optionValueToLabels(mOptionList, entryValues, true);
    }

    /**
     * Returns null when there are no options. Otherwise it returns the labels found for
     * entryValues, with null and empty labels removed.
     */
    public static List<String> optionValueToLabels(List<CheckOption> mOptionList, List<String> entryValues, final boolean distinct) {
        if (CollectionUtil.isEmpty(mOptionList)) {
            return null;
        }
        final Map<String, String> map = new HashMap<>();
        for (CheckOption option : mOptionList) {
            // If several options share a single value, the later option's label wins.
            if (option.value.contains(",")) {
                // 组合值，例如：value="2,3,4,5,6"，打散成单个值分别映射到label
                List<String> valuePart = Arrays.asList(option.value.split(","));
                for (String v : valuePart) {
                    map.put(v, option.label);
                }
            } else {
                map.put(option.value, option.label);
            }
        }
        // Comma-joined option values are stored only as their parts, so an entry such as "2,3"
        // finds no label and is dropped.
        List<String> labels = CollectionUtil.transfer(entryValues, new CollectionUtil.ItemTransfer<String, String>() {
            @Override
            public String transfer(String item) {
                return map.get(item);
            }
        });
        CollectionUtil.delete(labels, new CollectionUtil.ItemFilter<String>() {
            @Override
            public boolean filter(String item) {
                return TextUtils.isEmpty(item);
            }
        });
        if (distinct) {
            //去重
            HashSet set = new HashSet(labels);
            labels.clear();
            labels.addAll(set);
        }
        return labels;
    }

}
