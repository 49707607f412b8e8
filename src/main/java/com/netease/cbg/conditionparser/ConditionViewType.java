/*
 * Kinds of view a parser reports through getViewType; InputConditionParser reports INPUT.
 */
package com.netease.cbg.conditionparser;

import com.netease.cbg.kylin.Thunder;

public enum ConditionViewType {
    DEFAULT,
    TEXT_ONLY,
    INTERVAL_INPUT,
    INPUT,
    CHOICE,
    EMPTY;

    public static Thunder thunder;
}
