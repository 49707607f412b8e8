/*
 * Maps condition type strings to parser classes and builds one parser per Condition by reflection.
 * A single instance, obtained through getInstance, fills the map in its private constructor. parse
 * looks up condition.type, calls that class's public constructor taking a Condition, and falls
 * back to NotSupportConditionParser when the type is unknown or construction throws. Each method
 * first consults the static thunder hook, which can supply the result instead of the method body.
 */
package com.netease.cbg.conditionparser;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.Singleton;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ConditionParserHelper {
    /**
     * When this hook is set and ThunderUtil.canDrop accepts a call, the method hands its arguments
     * to ThunderUtil.drop and returns that value without running its own code.
     */
    public static Thunder thunder;
    /**
     * Keys are Condition.type values. Each mapped class needs a public constructor taking a
     * Condition, because getConstructor only finds public ones.
     */
    public Map<String, Class<? extends ConditionParser>> parserMap = new HashMap<>();
    private static Singleton<ConditionParserHelper> instanceHolder = new Singleton<ConditionParserHelper>() {
        public static Thunder thunder;

        @Override
        protected ConditionParserHelper init() {
            return thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1250)
                    ? (ConditionParserHelper) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1250)
                    : new ConditionParserHelper();
        }
    };

    /**
     * Returns whatever the holder's get() yields, which comes from init, unless the hook supplies
     * the instance.
     */
    public static ConditionParserHelper getInstance() {
        return thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1251)
                ? (ConditionParserHelper) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1251)
                : instanceHolder.get();
    }

    private ConditionParserHelper() {
        registerParsers();
    }

    /**
     * HashMap.put replaces an existing key, so a later registration for the same type wins. Two
     * server keys deliberately share ServerTypeSelectConditionParser.
     */
    private void registerParsers() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1252)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1252);
            return;
        }
        parserMap.put("condition_type_text_only", TextOnlyConditionParser.class);
        parserMap.put("condition_type_select_list", SelectConditionParser.class);
        parserMap.put("condition_type_relate_select_list", RelatedSelectConditionParser.class);
        parserMap.put("condition_type_price_select_interval", PriceIntervalConditionParser.class);
        parserMap.put("condition_type_select_interval", IntervalSelectConditionParser.class);
        parserMap.put("condition_type_grade_select_interval", GradeIntervalConditionParser.class);
        parserMap.put("condition_type_input", InputConditionParser.class);
        parserMap.put("condition_type_choice", ChoiceConditionParser.class);
        parserMap.put("condition_type_list_input", ListInputConditionParser.class);
        parserMap.put("condition_type_zhuan_grade_select", ZhuanGradeConditionParser.class);
        parserMap.put("condition_type_group_select_list", SelectCombineConditionParser.class);
        parserMap.put("condition_type_group_select_input", SelectInputConditionParser.class);
        parserMap.put("condition_type_zhuan_rank_select", ZhuanRankConditionParser.class);

        parserMap.put("condition_type_select_server_list", ServerTypeSelectConditionParser.class);
        parserMap.put("condition_type_select_server_type", ServerTypeSelectConditionParser.class);
        parserMap.put("condition_type_server_select", ServerSelectConditionParser.class);
    }

    /**
     * A null condition throws at the map lookup unless the hook handles the call. A null or
     * unregistered type yields NotSupportConditionParser.
     */
    public ConditionParser parse(Condition condition) {
        if (thunder != null) {
            Class[] cs = {Condition.class};
            if (ThunderUtil.canDrop(new Object[]{condition}, cs, this, thunder, false, 1253)) {
                return (ConditionParser) ThunderUtil.drop(new Object[]{condition}, cs, this, thunder, false, 1253);
            }
        }
        // For example, type "condition_type_input" resolves to InputConditionParser, which is then
        // built with this same condition.
        Class<? extends ConditionParser> parserClass = parserMap.get(condition.type);
        if (parserClass != null) {
            try {
                Constructor<? extends ConditionParser> constructor = parserClass.getConstructor(Condition.class);
                return constructor.newInstance(condition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new NotSupportConditionParser(condition);
    }
}
