/*
 * Interval parser for levels that accepts only 0 to 200 with min not above max. It reports the
 * first broken rule in a toast and returns false.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.ToastUtils;

public class GradeIntervalConditionParser extends IntervalInputConditionParser {
    public static Thunder thunder;

    /**
     * The application context is read once per parser and used only for toasts.
     */
    private Context context = CbgApp.getContext();

    public GradeIntervalConditionParser(Condition condition) {
        super(condition);
    }

    /**
     * Checks run in order and stop at the first failure. For min=10, max=5, both are non-negative,
     * so the min > max branch fires. For min=150, max=250, the first four checks pass and the max
     * > 200 branch fires.
     */
    @Override
    protected boolean checkInterval(int min, int max) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(min), Integer.valueOf(max)}, cs, this, thunder, false, 1256)) {
                return (Boolean) ThunderUtil.drop(new Object[]{Integer.valueOf(min), Integer.valueOf(max)}, cs, this,
                        thunder, false, 1256);
            }
        }
        if (min < 0) {
            ToastUtils.show(context, "最低等级不能为负");
            return false;
        } else if (max < 0) {
            ToastUtils.show(context, "最高等级不能为负");
            return false;
        } else if (min > max) {
            ToastUtils.show(context, "最低等级不能超过最高等级");
            return false;
        } else if (min > 200) {
            ToastUtils.show(context, "最低等级不能超过200");
            return false;
        } else if (max > 200) {
            ToastUtils.show(context, "最等级不能超过200");
            return false;
        }
        return true;
    }

    /**
     * These bounds match the 0 and 200 limits enforced in checkInterval.
     */
    @Override
    protected int getIntervalMin() {
        return 0;
    }

    @Override
    protected int getIntervalMax() {
        return 200;
    }
}
