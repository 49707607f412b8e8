/*
 * Parser for a condition that combines two others: the constructor reads show_text_logic and two
 * keywords from the extra configs and resolves each keyword to a sibling condition of the same
 * overall search kind, while setQueryParam writes nothing.
 */
package com.netease.cbg.conditionparser;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.models.Condition;

import java.util.Map;

public class BaseCombineConditionParser extends ConditionParser {
    public static Thunder thunder;
    protected String showTextLogic;
    protected Condition condition0, condition1;

    public BaseCombineConditionParser(Condition condition) {
        super(condition);
        showTextLogic = condition.getExtraConfigs().optString("show_text_logic");
        String keyword0 = condition.getExtraConfigs().optString("keyword_0");
        String keyword1 = condition.getExtraConfigs().optString("keyword_1");
        condition0 = condition.getOverAllSearchKind().getConditionByIdentifier(keyword0);
        condition1 = condition.getOverAllSearchKind().getConditionByIdentifier(keyword1);
    }

    @Override
    public void setQueryParam(Map<String, String> params) {

    }
}
