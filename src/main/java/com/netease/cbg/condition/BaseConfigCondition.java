/*
 * A condition that keeps a typed config object made by the subclass's createConfig and takes its
 * label and overall-only flag from it.
 */
package com.netease.cbg.condition;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseConfigCondition<T extends BaseConfig> extends BaseCondition {

    protected T mConfig;

    public BaseConfigCondition(ConditionFactory conditionFactory, Context context, JSONObject jsonConfig) {
        super(conditionFactory, context, jsonConfig);
        // Runs before subclass field initializers, so createConfig must not rely on subclass
        // fields.
        mConfig = createConfig(jsonConfig.toString());
    }

    protected abstract T createConfig(String json);

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Deprecated
    @Override
    public boolean isOverallOnly() {
        return mConfig.overall_only;
    }
}
