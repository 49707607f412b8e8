package com.netease.cbg.condition;

import org.json.JSONObject;

/**
 * Holder of a set of conditions; a condition hands it the value that the conditions depending on
 * it are to receive.
 */
public interface IConditionContainer {
    void setDependOnValues(BaseCondition condition, JSONObject value);
}
