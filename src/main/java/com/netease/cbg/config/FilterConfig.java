/*
 * Turns entries of <path>/config/filter_conditions.json into FilterCondition objects through the
 * current product's ConditionFactory. The constructor registers a select_server creator on that
 * factory before init(). After the base load, loadConfig gives the factory the product's condition
 * data as its value mapping. loadFilterConditions then reads the array under conditions.<key> and
 * builds one condition per JSON object.
 */
package com.netease.cbg.config;

import android.content.Context;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.condition.BaseCondition;
import com.netease.cbg.condition.ConditionFactory;
import com.netease.cbg.condition.ConditionSelectServer;
import com.netease.cbg.condition.FilterCondition;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.staticfiles.BaseStaticConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterConfig extends BaseStaticConfig {
    /**
     * When set and ThunderUtil.canDrop accepts a call, ThunderUtil's result replaces that method's
     * body.
     */
    public static Thunder thunder;

    public FilterConfig(String path) {
        super(String.format("%s/config/filter_conditions.json", path));

        // Registers a creator keyed by select_server that builds a ConditionSelectServer; this
        // anonymous class has its own Thunder hook.
        conditionFactory.addCreator(new ConditionFactory.Creator("select_server") {
            public static Thunder thunder;

            @Override
            public BaseCondition createCondition(ConditionFactory factory, Context context, JSONObject o) {
                if (thunder != null) {
                    Class[] clsArr = new Class[]{ConditionFactory.class, Context.class, JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{factory, context, o}, clsArr, this, thunder, false, 1390)) {
                        return (BaseCondition) ThunderUtil.drop(new Object[]{factory, context, o}, clsArr, this, thunder, false, 1390);
                    }
                }
                return new ConditionSelectServer(factory, context, o);
            }
        });

        init();
    }

    @Override
    protected void loadConfig() throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1391)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1391);
        } else {
            super.loadConfig();
            // Gives the factory the product's ConditionDataConfig data once this file's own data
            // is in mData.
            conditionFactory.setConditionValueMapping(ProductFactory.getCurrent().getConditionDataConfig().getData());
        }
    }

    /**
     * A field initializer runs after super() returns and before the constructor body, so the
     * factory is already set when addCreator and init() use it.
     */
    private ConditionFactory conditionFactory = ProductFactory.getCurrent().getConditionFactory();

    public static final String DEFAULT_SEARCH_KEY = "overall_search_role";

    @Deprecated
    public List<FilterCondition> loadFilterConditions(Context context) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, clsArr, this, thunder, false, 1392)) {
                return (List) ThunderUtil.drop(new Object[]{context}, clsArr, this, thunder, false, 1392);
            }
        }
        // Same as the two-argument form with key overall_search_role.
        return loadFilterConditions(context, DEFAULT_SEARCH_KEY);
    }

    public List<FilterCondition> loadFilterConditions(Context context, String key) {
        List<FilterCondition> ret = null;

        if (thunder != null) {
            Class[] clsArr = new Class[]{Context.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, key}, clsArr, this, thunder, false, 1393)) {
                return (List) ThunderUtil.drop(new Object[]{context, key}, clsArr, this, thunder, false, 1393);
            }
        }
        // Returns null, not an empty list, when there is no data, no conditions object or no array
        // under key, so callers must check for null.
        if (mData == null) {
            return ret;
        }

        JSONObject conditions = mData.optJSONObject("conditions");
        if (conditions == null) {
            return ret;
        }

        JSONArray jsonArrayByKey = conditions.optJSONArray(key);
        if (jsonArrayByKey == null) {
            return ret;
        }

        ret = new ArrayList<>();
        // An element that is not a JSON object is printed and skipped, and a null from the factory
        // is dropped, so the list can be shorter than the array or empty. For example, [{...}, 5,
        // {...}] yields at most two conditions.
        for (int i = 0; i < jsonArrayByKey.length(); i++) {
            try {
                JSONObject jsonObject = jsonArrayByKey.getJSONObject(i);
                FilterCondition condition = conditionFactory.createFilterCondition(context, jsonObject);
                if (condition != null) {
                    ret.add(condition);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
