package com.netease.cbg.condition;

import android.content.Context;

import org.json.JSONObject;

/**
 * The group of special-effect and skill conditions of an equipment ("condition_group.equip_effect_skill").
 */
public class EffectSkillGroup extends ConditionGroup {

    public EffectSkillGroup(ConditionFactory conditionFactory, Context context, JSONObject config) {
        super(conditionFactory, context, config);
    }
}
