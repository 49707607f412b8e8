/*
 * Validates a user-entered price range and turns it into query parameters. The bounds come from
 * the condition's extra configs and are read once into fields when the instance is built.
 * checkInterval rejects a pair with a toast naming the first rule it breaks, and setQueryParam
 * passes the scaled pair to the superclass. Each method first lets a registered Thunder hook take
 * over: when canDrop accepts the arguments, the value from drop is used and the body below is
 * skipped.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class PriceIntervalConditionParser extends IntervalInputConditionParser {
    public static Thunder thunder;

    private Context context = CbgApp.getContext();

    /**
     * Field initializers run after the superclass constructor returns, so these bounds are fixed
     * for the life of the instance and checkInterval does not see later changes to the condition's
     * extra configs.
     */
    private int minInterval = getIntervalMin();
    private int maxInterval = getIntervalMax();

    public PriceIntervalConditionParser(Condition condition) {
        super(condition);
    }

    @Override
    protected boolean checkInterval(int val0, int val1) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{val0, val1}, paramTypes, this, thunder, false, 1297)) {
                return (boolean) ThunderUtil.drop(new Object[]{val0, val1}, paramTypes, this, thunder, false, 1297);
            }
        }
        if (val0 < 0) {
            ToastUtils.show(context, "最低价格不能为负");
            return false;
        }

        if (val1 < 0) {
            ToastUtils.show(context, "最高价格不能为负");
            return false;
        }

        // The order of the checks matters: negatives are reported first, then a reversed pair,
        // then the bounds. Because val0 <= val1 holds from here on, val1 needs no separate check
        // against the minimum. With the defaults 0 and 300000, the pair 100, 400000 passes every
        // test until the last one.
        if (val0 > val1) {
            ToastUtils.show(context, "最低价格不能超过最高价格");
            return false;
        }

        if (val0 > maxInterval) {
            ToastUtils.show(context, "最低价不能超过" + maxInterval);
            return false;
        }

        if (val0 < minInterval) {
            ToastUtils.show(context, "最低价不能低于" + minInterval);
            return false;
        }

        if (val1 > maxInterval) {
            ToastUtils.show(context, "最高价不能超过" + maxInterval);
            return false;
        }
        return true;
    }

    @Override
    protected void setQueryParam(Map<String, String> param, int val0, int val1) {
        if (thunder != null) {
            Class[] paramTypes = {Map.class, int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{param, val0, val1}, paramTypes, this, thunder, false, 1298)) {
                ThunderUtil.dropVoid(new Object[]{param, val0, val1}, paramTypes, this, thunder, false, 1298);
                return;
            }
        }
        // 查询参数乘以100
        super.setQueryParam(param, val0 * 100, val1 * 100);
    }

    @Override
    protected int getIntervalMin() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1299)) {
            return (int) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1299);
        }
        // The minimum defaults to 0 when there are no extra configs or no price_min key, and
        // optInt also yields 0 when the value is not a number.
        JSONObject extraConfigs = mCondition.getExtraConfigs();
        int min = 0;
        if (extraConfigs != null && extraConfigs.has("price_min")) {
            min = extraConfigs.optInt("price_min");
        }
        return min;
    }

    @Override
    protected int getIntervalMax() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1300)) {
            return (int) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1300);
        }
        JSONObject extraConfigs = mCondition.getExtraConfigs();
        // The maximum falls back to 300000 when no price_max is configured.
        int max = 300000;
        if (extraConfigs != null && extraConfigs.has("price_max")) {
            max = extraConfigs.optInt("price_max");
        }
        return max;
    }
}
